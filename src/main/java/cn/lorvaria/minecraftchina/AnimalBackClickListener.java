package cn.lorvaria.minecraftchina;

import android.view.View;

/** Back button of AnimalPage: closes the page. */
class AnimalBackClickListener implements View.OnClickListener {
	private final AnimalPage page;

	AnimalBackClickListener(AnimalPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.finish();
	}
}

package cn.lorvaria.minecraftchina;

import android.view.View;

/** Back button of PiFuZhanPage: closes the page. */
class PiFuZhanBackListener implements View.OnClickListener {
	private final PiFuZhanPage page;

	PiFuZhanBackListener(PiFuZhanPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.finish();
	}
}

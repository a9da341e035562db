package cn.lorvaria.minecraftchina;

import android.view.View;

/** Back button of GongLuPage: closes the page. */
class GongLuBackClickListener implements View.OnClickListener {
	private final GongLuPage page;

	GongLuBackClickListener(GongLuPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.finish();
	}
}

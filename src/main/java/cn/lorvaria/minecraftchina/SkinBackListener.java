package cn.lorvaria.minecraftchina;

import android.view.View;

/** Back button of SkinPage: closes the page. */
class SkinBackListener implements View.OnClickListener {
	private final SkinPage page;

	SkinBackListener(SkinPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.finish();
	}
}

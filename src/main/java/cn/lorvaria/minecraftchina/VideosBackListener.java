package cn.lorvaria.minecraftchina;

import android.view.View;

/** Back button of VideosPage: closes the page. */
class VideosBackListener implements View.OnClickListener {
	private final VideosPage page;

	VideosBackListener(VideosPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.finish();
	}
}

package cn.lorvaria.minecraftchina;

import android.view.View;

/** Back button of HotCollectActivity: closes the page. */
class HotCollectBackListener implements View.OnClickListener {
	private final HotCollectActivity activity;

	HotCollectBackListener(HotCollectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

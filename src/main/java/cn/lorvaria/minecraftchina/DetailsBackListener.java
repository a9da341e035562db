package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.view.View;

/** Back button of TerraariaComDetails. */
class DetailsBackListener implements View.OnClickListener {
	private final Activity activity;

	DetailsBackListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

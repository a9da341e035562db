package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.view.View;

/** Back button of TerraariaComPage. */
class TerraariaBackListener implements View.OnClickListener {
	private final Activity activity;

	TerraariaBackListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.view.View;

/** Back button of FuWuQiPage. */
class FuWuQiBackClickListener implements View.OnClickListener {
	private final Activity activity;

	FuWuQiBackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.view.View;

/** Back button of HeChenglist. */
class HeChengBackListener implements View.OnClickListener {
	private final Activity activity;

	HeChengBackListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

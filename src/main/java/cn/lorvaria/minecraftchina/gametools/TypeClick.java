package cn.lorvaria.minecraftchina.gametools;

import android.app.Activity;
import android.view.View;

/**
 * Back button of a page: closes it.
 */
public class TypeClick implements View.OnClickListener {
	private Activity activity;

	public TypeClick(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is ignored, so one instance can serve several views.
		activity.finish();
	}
}

package cn.lorvaria.minecraftchina;

import android.view.View;

/** Back button of FeedBackActivity: closes the page. */
class FeedBackBackClickListener implements View.OnClickListener {
	private final FeedBackActivity activity;

	FeedBackBackClickListener(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

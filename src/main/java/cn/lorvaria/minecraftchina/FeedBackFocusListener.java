package cn.lorvaria.minecraftchina;

import android.view.View;
import android.widget.ListView;

/** Scrolls FeedBackActivity's conversation to its last message when the input takes focus. */
class FeedBackFocusListener implements View.OnFocusChangeListener {
	private final FeedBackActivity activity;

	FeedBackFocusListener(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			ListView list = (ListView) activity.findViewById(R.id.umeng_fb_reply_list);
			// Selects the last message, at index getCount() - 1, so the newest one sits above the
			// input.
			list.setSelection(list.getCount() - 1);
		}
	}
}

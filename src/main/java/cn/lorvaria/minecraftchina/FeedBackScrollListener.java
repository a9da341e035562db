/*
 * Hides the soft keyboard as soon as the user starts dragging the conversation.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

/** Hides the keyboard while FeedBackActivity's conversation is scrolled. */
class FeedBackScrollListener implements AbsListView.OnScrollListener {
	private final FeedBackActivity activity;

	FeedBackScrollListener(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a touch-driven scroll counts; flings and the return to idle leave the keyboard
		// alone. The window token comes from the reply box.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.replyContent.getWindowToken(), 0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}

/*
 * Sends the trimmed text of the reply box: blank input is ignored; otherwise the text joins the
 * conversation, the box is cleared, the keyboard hidden and syncConversation runs.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Send button of FeedBackActivity: adds the typed message to the conversation and syncs it. */
class FeedBackSendClickListener implements View.OnClickListener {
	private final FeedBackActivity activity;

	FeedBackSendClickListener(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String content = activity.replyContent.getText().toString().trim();
		if (content.length() > 0) {
			// The reply is added locally before the sync so the sync has it to send.
			activity.feedbackConversation.addUserReply(content);
			activity.replyContent.setText("");
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.replyContent.getWindowToken(), 0);
			activity.syncConversation();
		}
	}
}

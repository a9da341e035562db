/*
 * Both sync events ignore the lists they receive and only notify the adapter, which reads the
 * conversation itself, so a redraw is all that is needed.
 */
package cn.lorvaria.minecraftchina;

import com.umeng.fb.a.a_2;

import java.util.List;

/** Redraws FeedBackActivity's conversation when a sync sends or receives messages. */
class FeedBackSyncCallback implements a_2.SyncListener {
	private final FeedBackActivity activity;

	FeedBackSyncCallback(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceiveDevReply(List<a_2.Reply> replies) {
		activity.replyAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSendUserReply(List<a_2.Reply> replies) {
		activity.replyAdapter.notifyDataSetChanged();
	}
}

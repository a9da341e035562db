/*
 * Adapts the feedback conversation to rows: count and items are read from
 * activity.feedbackConversation on each call instead of a copy, so notifyDataSetChanged alone
 * picks up new replies.
 */
package cn.lorvaria.minecraftchina;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.fb.a.a_2;

/**
 * Messages of FeedBackActivity's conversation, oldest first: the user's on the right, the
 * developer's replies on the left.
 */
class FeedBackReplyAdapter extends BaseAdapter {
	private final FeedBackActivity activity;
	private final Context context;

	FeedBackReplyAdapter(FeedBackActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public int getCount() {
		return activity.feedbackConversation.getReplyList().size();
	}

	@Override
	public Object getItem(int position) {
		return activity.feedbackConversation.getReplyList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.fb_reply_item, null);
		}
		a_2.Reply reply = (a_2.Reply) getItem(position);
		// Constant-first equals: a reply whose type is null or anything but the user type is drawn
		// as a developer reply.
		boolean mine = a_2.Reply.TYPE_USER_REPLY.equals(reply.type);
		TextView content = (TextView) convertView.findViewById(R.id.fb_reply_content);
		content.setText(reply.content);
		// Colour and gravity are set on every bind because a recycled row may carry the other
		// side's styling; the cast needs fb_reply_item's root to be a LinearLayout.
		content.setBackgroundColor(context.getResources().getColor(mine ? R.color.video_me : R.color.video_dev));
		((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
		return convertView;
	}
}

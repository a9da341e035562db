/*
 * Shows a feedback conversation: a reply list driven by FeedBackReplyAdapter, a reply text box,
 * and back and send buttons wired to listener classes that hold this activity. onCreate builds a
 * com.umeng.fb.m from this activity, keeps the object its a() returns in feedbackConversation, and
 * then calls syncConversation. The activity registers with ActivityStats in onCreate and
 * unregisters in onDestroy, and reports page start and end to MobclickAgent.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import cn.lorvaria.minecraftchina.util.ActivityStats;

import com.umeng.analytics.MobclickAgent;

/**
 * 反馈Activity
 */
public class FeedBackActivity extends Activity {
	private static final String TAG = FeedBackActivity.class.getName();
	FeedBackReplyAdapter replyAdapter;
	com.umeng.fb.a.a_2 feedbackConversation;
	private com.umeng.fb.m feedbackAgent;
	private ListView replyList;
	EditText replyContent;

	/**
	 * Hands a fresh FeedBackSyncCallback bound to this activity to feedbackConversation;
	 * feedbackConversation must be assigned first, or this throws a NullPointerException.
	 */
	final void syncConversation() {
		FeedBackSyncCallback replyListener = new FeedBackSyncCallback(this);

		this.feedbackConversation.a(replyListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fb_activity_conversation);

		this.replyList = ((ListView) findViewById(R.id.umeng_fb_reply_list));

		this.replyContent = ((EditText) findViewById(R.id.umeng_fb_reply_content));
		this.replyContent.setOnFocusChangeListener(new FeedBackFocusListener(
				this));

		// 返回
		findViewById(R.id.umeng_fb_back).setOnClickListener(
				new FeedBackBackClickListener(this));

		// 发送
		findViewById(R.id.umeng_fb_send).setOnClickListener(
				new FeedBackSendClickListener(this));

		this.replyList.setOnScrollListener(new FeedBackScrollListener(this));
		this.feedbackAgent = new com.umeng.fb.m(this);
		this.feedbackConversation = this.feedbackAgent.a();
		this.replyAdapter = new FeedBackReplyAdapter(this, this);
		this.replyList.setAdapter(this.replyAdapter);

		// Called only after feedbackConversation and replyAdapter are both set.
		syncConversation();
		ActivityStats.getInstance();
		ActivityStats.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStats.getInstance();
		ActivityStats.removeActivity(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedBackActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedBackActivity");
		MobclickAgent.onResume(this);
	}

}

/*
 * onCreateView reads aid, binds the adapter to the comments list and calls loadComments.
 * loadComments asks the Changyan SDK for the topic and, on a reply, refills that list and notifies
 * the adapter. The empty text shows whenever the list is empty after a reply or a failure.
 */
package cn.lorvaria.minecraftchina.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.adapter.CommentAdapter;
import cn.lorvaria.minecraftchina.util.NetAddress;

import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.util.ArrayList;
import java.util.List;

/**
 * 点评: the Changyan comments of the resource whose aid comes in the arguments.
 */
public class ResCommentFragment extends Fragment {

	private String aid;
	private ListView listView;
	private TextView emptyView;
	/**
	 * Filled in place by loadComments; the adapter is built on this list and notified after each
	 * change.
	 */
	private final List<Comment> comments = new ArrayList<Comment>();
	private final CommentAdapter commentAdapter = new CommentAdapter(comments);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.res_comment_fragment, container, false);
		// getArguments() must not be null, and a missing key leaves aid null.
		aid = getArguments().getString("aid");
		listView = (ListView) view.findViewById(R.id.lv_res_comment);
		emptyView = (TextView) view.findViewById(R.id.tv_res_comment_empty);
		listView.setAdapter(commentAdapter);
		loadComments();
		return view;
	}

	/**
	 * Loads the topic's comments again, e.g. after the page posted one.
	 */
	public void loadComments() {
		// The SDK is obtained from the activity, so a call while the fragment is not attached does
		// nothing.
		if (getActivity() == null) {
			return;
		}
		// aid serves both as the topic id and as the aid pair given to NetAddress.getComment.
		CyanSdk.getInstance(getActivity()).loadTopic(aid,
				NetAddress.getComment(new String[][]{new String[]{"aid", aid}}), null,
				null, 50, 1, null, "", 1, 5, new CyanRequestListener<TopicLoadResp>() {

					@Override
					public void onRequestSucceeded(TopicLoadResp resp) {
						// Each reply replaces the whole list rather than appending, so reloading
						// after a post does not duplicate comments. A reply with null comments
						// leaves the list empty.
						comments.clear();
						if (resp.comments != null) {
							comments.addAll(resp.comments);
						}
						commentAdapter.notifyDataSetChanged();
						emptyView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
					}

					@Override
					public void onRequestFailed(CyanException exception) {
						// On failure the list keeps what an earlier load showed, and the empty
						// text appears only if nothing was loaded.
						emptyView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
	}
}

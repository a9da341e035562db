/*
 * Adapts a list of Changyan Comment entities to rows showing a formatted time and the comment
 * text. A row is inflated only when none is offered for recycling, and its children are looked up
 * through ViewHolder.get.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.R;

import com.sohu.cyan.android.sdk.entity.Comment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Changyan comments, each with its time and text: the article comment page and the resource
 * pages' comment tab.
 */
public class CommentAdapter extends BaseAdapter {

	private final List<Comment> comments;
	/**
	 * One formatter is shared by all rows of this adapter.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public CommentAdapter(List<Comment> comments) {
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids; the ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.comment_list_item, null);
		}
		// create_time goes to new Date, which reads it as milliseconds since the epoch, and is
		// shown as yyyy-MM-dd HH:mm in the device's time zone.
		Comment comment = comments.get(position);
		((TextView) ViewHolder.get(convertView, R.id.tv_comment_time))
				.setText(format.format(new Date(comment.create_time)));
		((TextView) ViewHolder.get(convertView, R.id.tv_comment_content)).setText(comment.content);
		return convertView;
	}
}

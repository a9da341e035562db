/*
 * Adapts a list of SearchItem rows to a ListView, showing each name in the platform's one-line
 * text row and using the item's index as the row id, so a click listener's id argument is that
 * index rather than the position.
 */
package cn.lorvaria.minecraftchina.gametools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the prefix picker: the prefix name.
 */
public class ListItemAdapter extends BaseAdapter {
	private Context context;
	private List<SearchItem> items;

	public ListItemAdapter(Context context, List<SearchItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getIndex();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the list passes one, and only a null convertView inflates
		// a new one; the cast to TextView holds because simple_list_item_1 is a bare TextView.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(items.get(position).getName());
		return convertView;
	}
}

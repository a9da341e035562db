/*
 * Turns the picker's list of id-to-Item entries into text rows. It keeps the caller's list itself,
 * so filtering that list changes what is shown once the adapter is notified.
 */
package cn.lorvaria.minecraftchina.gametools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Rows of the item picker: id and name.
 */
public class ItemAdapter2 extends BaseAdapter {
	private Context context;
	private List<Map.Entry<Short, Item>> items;

	public ItemAdapter2(Context context, List<Map.Entry<Short, Item>> items) {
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
		// The row id is the game's item id, widened from short to long, so click listeners receive
		// it in their id parameter.
		return items.get(position).getKey();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		// For example, key 5 with the name "Apple" shows as "5  Apple".
		Map.Entry<Short, Item> entry = items.get(position);
		((TextView) convertView).setText(entry.getKey() + "  " + entry.getValue().name);
		return convertView;
	}
}

/*
 * Turns the list of ItemSlot objects into one-line text rows for the inventory list. It keeps the
 * caller's list itself, so changes to that list appear after notifyDataSetChanged or a new
 * setAdapter.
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
 * The loaded save's inventory slots: item name, count and prefix.
 */
public class ItemAdapter extends BaseAdapter {
	private Context context;
	private List<ItemSlot> slots;

	public ItemAdapter(Context context, List<ItemSlot> slots) {
		this.context = context;
		this.slots = slots;
	}

	@Override
	public int getCount() {
		return slots.size();
	}

	@Override
	public Object getItem(int position) {
		return slots.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given, so the layout is inflated only for new rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		// For example, a slot named "Sword" with count 1 and prefix Legendary shows as "Sword x1
		// Legendary".
		ItemSlot slot = slots.get(position);
		((TextView) convertView).setText(slot.item.name + " x" + slot.count + "  "
				+ slot.prefix.name());
		return convertView;
	}
}

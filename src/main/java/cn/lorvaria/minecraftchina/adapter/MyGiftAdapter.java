/*
 * Binds GiftData items to rows inflated from my_gift_item. Each row shows the gift's icon, its
 * short title, and its card number after a label.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.MyGiftActivity;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.data.GiftData;
import cn.lorvaria.minecraftchina.view.DropDownListView;

import java.util.List;

/**
 * Rows of MyGiftActivity: the gift's icon and name and the code the user claimed. The list view
 * handles taps (copy / delete).
 */
public class MyGiftAdapter extends BaseAdapter {

	private MyGiftActivity context;
	private List<GiftData> list;
	private DropDownListView listView;

	public MyGiftAdapter(MyGiftActivity context, List<GiftData> list, DropDownListView listView) {
		this.context = context;
		this.list = list;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the gift's own id instead of the position, so AdapterView click listeners
		// receive the id of the tapped gift.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent with attachToRoot false, so the row keeps its XML layout
			// params while the list does the attaching.
			convertView = context.getLayoutInflater().inflate(R.layout.my_gift_item, parent, false);
		}
		GiftData gift = list.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.my_gift_icon);
		// The default icon goes in first, so a recycled row does not show the previous gift's
		// picture while this one loads.
		icon.setImageResource(R.drawable.icon);
		MainApplication.IMAGE_CACHE.get(gift.getIcon(), icon);
		((TextView) convertView.findViewById(R.id.my_gift_title)).setText(gift.getShortTitle());
		((TextView) convertView.findViewById(R.id.my_gift_number)).setText("卡号：" + gift.getCardNo());
		return convertView;
	}
}

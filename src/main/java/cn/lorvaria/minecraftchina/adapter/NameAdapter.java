/*
 * Shows NameData names as rows from name_item. The row whose index equals the stored position is
 * highlighted by selected state, text color and background.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.data.NameData;

import java.util.List;

/**
 * Class list of HCBData; the row at setPosition is highlighted.
 */
public class NameAdapter extends BaseAdapter {
	private Context context;
	private List<NameData> list;
	/**
	 * Defaults to 0, so the first row is highlighted until setPosition is called.
	 */
	private int position;

	public NameAdapter(Context context, List<NameData> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only stores the index; the caller must call notifyDataSetChanged for the rows to redraw.
	 */
	public void setPosition(int position) {
		this.position = position;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.name_item, null);
		}
		TextView name = ViewHolder.get(convertView, R.id.tv_name);
		name.setText(list.get(position).getName());
		// Both branches always set the color and the background, so a recycled row never keeps
		// another row's highlight.
		boolean selected = position == this.position;
		name.setSelected(selected);
		name.setTextColor(selected ? Color.parseColor("#ff56BA22") : Color.parseColor("#ff333333"));
		convertView.setBackgroundColor(selected ? Color.WHITE : Color.parseColor("#ffeeeeee"));
		return convertView;
	}
}

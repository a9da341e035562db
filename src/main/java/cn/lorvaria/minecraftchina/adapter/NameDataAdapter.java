/*
 * Lists NameDatas names in rows from name_data_item. The row at the stored position gets selected
 * state and the video_category_selected background color; every other row gets video_category_bg.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.data.NameDatas;

import java.util.List;

/**
 * Left-hand category list; the row at the set position is drawn highlighted.
 */
public class NameDataAdapter extends BaseAdapter {

	private Context context;
	private List<NameDatas> list;
	/**
	 * Starts at -1, which matches no row, so nothing is highlighted until setPosition is called.
	 */
	private int position = -1;

	public NameDataAdapter(Context context, List<NameDatas> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * A following notifyDataSetChanged is needed for the highlight to move.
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
			convertView = View.inflate(context, R.layout.name_data_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_category);
		name.setText(list.get(position).getName());
		boolean selected = position == this.position;
		name.setSelected(selected);
		// Resources.getColor resolves the color resource to an ARGB value. Both states are set
		// each time, so recycled rows are reset.
		convertView.setBackgroundColor(context.getResources().getColor(
				selected ? R.color.video_category_selected : R.color.video_category_bg));
		return convertView;
	}
}

/*
 * Shows NewsRaiders items as rows inflated from hcb_data_item, filling an icon, a title and a desc
 * line for each position.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.data.NewsRaiders;

import java.util.List;

/**
 * Item rows of HCBData and HCBSearchPage: icon (litpic), name (title) and quality (desc). The list
 * is held by reference.
 */
public class HCBDataAdapter extends BaseAdapter {
	private Context context;
	private List<NewsRaiders> list;

	public HCBDataAdapter(Context context, List<NewsRaiders> list) {
		this.context = context;
		this.list = list;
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
			// Inflated without a parent, so the root's XML layout params are not applied and the
			// list view supplies its own.
			convertView = View.inflate(context, R.layout.hcb_data_item, null);
		}
		NewsRaiders item = list.get(position);
		// ViewHolder keeps the three child lookups in the row's tag, so a recycled row skips
		// findViewById.
		ImageView icon = ViewHolder.get(convertView, R.id.iv_icon);
		TextView title = ViewHolder.get(convertView, R.id.tv_title);
		TextView quality = ViewHolder.get(convertView, R.id.tv_quality);
		// Only a non-null, non-empty litpic is passed to the image cache; otherwise the icon view
		// is left untouched.
		if (item.getLitpic() != null && !item.getLitpic().equals("")) {
			MainApplication.IMAGE_CACHE.get(item.getLitpic(), icon);
		}
		title.setText(item.getTitle());
		quality.setText(item.getDesc());
		return convertView;
	}
}

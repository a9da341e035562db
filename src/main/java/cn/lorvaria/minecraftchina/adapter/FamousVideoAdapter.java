/*
 * Binds NewsRaiders entries to video rows showing title, publish date and a thumbnail loaded
 * through the app's image cache. A row is inflated only when no view is offered for recycling.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.app.Activity;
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
 * Article rows of the video pages: picture, title and date. The list is held by reference, so
 * pages added to it show after notifyDataSetChanged.
 */
public class FamousVideoAdapter extends BaseAdapter {

	private Activity context;
	private List<NewsRaiders> list;

	public FamousVideoAdapter(Activity context, List<NewsRaiders> list) {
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
			// Only new rows are inflated; the child lookups below run on every call.
			convertView = View.inflate(context, R.layout.famous_video_item, null);
		}
		NewsRaiders news = list.get(position);
		ImageView pic = (ImageView) convertView.findViewById(R.id.iv_litpic);
		((TextView) convertView.findViewById(R.id.tv_video_title)).setText(news.getTitle());
		((TextView) convertView.findViewById(R.id.tv_video_date)).setText(news.getPubdate());
		// The picture is reset to the default first, so a recycled row whose entry has no picture
		// does not keep the previous row's thumbnail.
		pic.setImageResource(R.drawable.video_pic_default);
		// A null or empty picture URL skips the cache lookup and keeps the default picture.
		if (news.getLitpic() != null && !news.getLitpic().equals("")) {
			MainApplication.IMAGE_CACHE.get(news.getLitpic(), pic);
		}
		return convertView;
	}
}

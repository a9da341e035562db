/*
 * Turns an array of screenshot URLs into fixed-size ImageViews filled through the app's image
 * cache. Each view is sized from the screen width given when the adapter is created.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.lorvaria.minecraftchina.MainApplication;

/**
 * The screenshot strip of an advertised app: each shot is two fifths of the screen wide.
 */
public class GGImageAdapter extends BaseAdapter {

	private Context context;
	private String[] urls;
	private int width;

	public GGImageAdapter(Context context, String[] urls, int screenWidth) {
		this.context = context;
		this.urls = urls;
		// Integer arithmetic: a 1080 px screen gives 1080 × 2 / 5 = 432 px.
		this.width = screenWidth * 2 / 5;
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes each recycled view is one that this adapter created.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(4, 0, 4, 0);
			// The height is five thirds of the width, so 432 px wide gives 720 px tall. Size,
			// padding and scale type are set only on new views; recycled views keep them.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(width, width * 5 / 3));
		}
		MainApplication.IMAGE_CACHE.get(urls[position], imageView);
		return imageView;
	}
}

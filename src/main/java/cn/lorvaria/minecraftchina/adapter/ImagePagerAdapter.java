/*
 * Feeds a ViewPager one ImageView per BannerData: the view is built on demand in instantiateItem
 * and removed in destroyItem. Tapping a page opens NewsDetailActivity with that article's aid,
 * title and litpic. setInfiniteLoop switches getCount to Integer.MAX_VALUE and maps each pager
 * position back into the list with a modulo, so paging never reaches an end.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.NewsDetailActivity;
import cn.lorvaria.minecraftchina.data.BannerData;
import cn.trinea.android.common.util.ListUtils;

import java.util.List;

/**
 * The home banner pages: each shows an article's picture and opens the article when tapped. With
 * an infinite loop the positions run on and wrap around the list.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private List<BannerData> imageList;
	/**
	 * False unless setInfiniteLoop is called; when true, positions are taken modulo the list size.
	 */
	private boolean isInfiniteLoop;

	public ImagePagerAdapter(Context context, List<BannerData> imageList) {
		this.context = context;
		this.imageList = imageList;
	}

	/**
	 * Returns this so the call can be chained onto the constructor.
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	/**
	 * Example: with 3 banners and the loop on, position 7 maps to 7 % 3 = 1, the second banner.
	 * With the loop off, positions pass through unchanged.
	 */
	private int getPosition(int position) {
		return isInfiniteLoop ? position % ListUtils.getSize(imageList) : position;
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE gives practically endless pages; the real list size is used only
		// without the loop.
		return isInfiniteLoop ? Integer.MAX_VALUE : ListUtils.getSize(imageList);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final BannerData data = imageList.get(getPosition(position));
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setContentDescription(data.getTitle());
		MainApplication.IMAGE_CACHE.get(data.getLitpic(), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewsDetailActivity.class);
				intent.putExtra("aid", data.getAid());
				intent.putExtra("title", data.getTitle());
				intent.putExtra("litpic", data.getLitpic());
				context.startActivity(intent);
			}
		});
		// The pager does not add the page itself; this view is also the returned object that
		// destroyItem later removes.
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the view itself, so an identity comparison is enough.
		return view == object;
	}
}

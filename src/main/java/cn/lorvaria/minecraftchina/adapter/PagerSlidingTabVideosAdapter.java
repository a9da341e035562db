/*
 * Supplies a pager with five fixed tabs, each showing a VideosFragment that receives its own
 * integer under the "typeid" argument key. The pager asks getCount for the tab count, getPageTitle
 * for labels and getItem for pages. getItem builds each fragment on its first request and keeps it
 * in a field, so later requests return that same instance.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.minecraftchina.fragment.VideosFragment;

public class PagerSlidingTabVideosAdapter extends FragmentPagerAdapter{
	/**
	 * Index i labels the page built in case i, and the array length is the tab count, so a new tab
	 * needs a title, a field and a case together.
	 */
	private final String[] titles = { "视频解说","动画专题","多人实况","作品展示","新手生存"};
	private VideosFragment videosFragment0;
	private VideosFragment videosFragment1;
	private VideosFragment videosFragment2;
	private VideosFragment videosFragment3;
	private VideosFragment videosFragment4;
	public PagerSlidingTabVideosAdapter(FragmentManager fm) {
		super(fm);
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return titles.length;
	}
	@Override
	public Fragment getItem(int position) {
		// Positions outside 0 to 4 match no case and fall through to return null.
		switch (position) {
		case 0:
			if (null == videosFragment0) {
				videosFragment0 = new VideosFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("typeid", 30152);
				videosFragment0.setArguments(bundle);
			}
			return videosFragment0;
		case 1:
			if (null == videosFragment1) {
				videosFragment1 = new VideosFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("typeid", 30154);
				videosFragment1.setArguments(bundle);
			}
			return videosFragment1;
		case 2:
			if (null == videosFragment2) {
				videosFragment2 = new VideosFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("typeid", 30156);
				videosFragment2.setArguments(bundle);
			}
			return videosFragment2;
		case 3:
			if (null == videosFragment3) {
				videosFragment3 = new VideosFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("typeid", 30158);
				videosFragment3.setArguments(bundle);
			}
			return videosFragment3;
		case 4:
			if (null == videosFragment4) {
				videosFragment4 = new VideosFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("typeid", 33346);
				videosFragment4.setArguments(bundle);
			}
			return videosFragment4;
		}
		return null;
	}

}

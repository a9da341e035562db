/*
 * Feeds a pager seven tabs, each a VideosLiveFragment created with its own "typeid" integer
 * argument. Titles come from the titles array by position, and the array length is the page count.
 * getItem creates a fragment lazily per position and caches it in the matching field, so one
 * adapter instance never builds two fragments for the same tab.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.minecraftchina.fragment.VideosLiveFragment;

public class PagerSlidingTabVideosLiveAdapter extends FragmentPagerAdapter{
	/**
	 * The order must match the switch in getItem: the title at index i labels the fragment built
	 * in case i, and seven entries here mean positions 0 to 6 are requested.
	 */
	private final String[] titles = { "粉鱼","籽岷","大橙子","我是扁桃","大海解说","五之歌","小本解说"};
	private VideosLiveFragment videosLiveFragment0;
	private VideosLiveFragment videosLiveFragment1;
	private VideosLiveFragment videosLiveFragment2;
	private VideosLiveFragment videosLiveFragment3;
	private VideosLiveFragment videosLiveFragment4;
	private VideosLiveFragment videosLiveFragment5;
	private VideosLiveFragment videosLiveFragment6;
	public PagerSlidingTabVideosLiveAdapter(FragmentManager fm) {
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
		// For example, the first call with position 5 finds the field null, creates the fragment
		// and sets typeid to 30648 in a new Bundle. A second call with position 5 skips the block
		// and returns that same object, so the arguments are set only once, before the fragment is
		// ever handed out.
		switch (position) {
		case 0:
			if (null == videosLiveFragment0) {
				videosLiveFragment0 = new VideosLiveFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("typeid", 30224);
				videosLiveFragment0.setArguments(bundle);
			}
			return videosLiveFragment0;
		case 1:
			if (null == videosLiveFragment1) {
				videosLiveFragment1 = new VideosLiveFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("typeid", 30226);
				videosLiveFragment1.setArguments(bundle);
			}
			return videosLiveFragment1;
		case 2:
			if (null == videosLiveFragment2) {
				videosLiveFragment2 = new VideosLiveFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("typeid", 30228);
				videosLiveFragment2.setArguments(bundle);
			}
			return videosLiveFragment2;
		case 3:
			if (null == videosLiveFragment3) {
				videosLiveFragment3 = new VideosLiveFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("typeid", 30230);
				videosLiveFragment3.setArguments(bundle);
			}
			return videosLiveFragment3;
		case 4:
			if (null == videosLiveFragment4) {
				videosLiveFragment4 = new VideosLiveFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("typeid", 30232);
				videosLiveFragment4.setArguments(bundle);
			}
			return videosLiveFragment4;
		case 5:
			if (null == videosLiveFragment5) {
				videosLiveFragment5 = new VideosLiveFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("typeid", 30648);
				videosLiveFragment5.setArguments(bundle);
			}
			return videosLiveFragment5;
		case 6:
			if (null == videosLiveFragment6) {
				videosLiveFragment6 = new VideosLiveFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("typeid", 34686);
				videosLiveFragment6.setArguments(bundle);
			}
			return videosLiveFragment6;
		}
		// Reached only when the position has no case, such as 7 or -1.
		return null;
	}

}

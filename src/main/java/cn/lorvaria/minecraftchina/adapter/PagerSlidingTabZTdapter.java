/*
 * Provides six pager tabs, each backed by a MapFragment given a distinct "typeid" integer in its
 * arguments. The tab count and labels come from the titles array, while getItem maps each position
 * to one lazily created and cached fragment.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.minecraftchina.fragment.MapFragment;

public class PagerSlidingTabZTdapter extends FragmentPagerAdapter{
	/**
	 * Six labels give six pages, matching cases 0 to 5 in getItem. getPageTitle indexes this array
	 * directly, so an out-of-range position throws instead of returning a default label.
	 */
	private final String[] titles = { "故事版","虚无世界","服务器", "红石专题", "命令方块", "暮色森林"};
	private MapFragment mapFragment0;
	private MapFragment mapFragment1;
	private MapFragment mapFragment2;
	private MapFragment mapFragment3;
	private MapFragment mapFragment4;
	private MapFragment mapFragment5;

	public PagerSlidingTabZTdapter(FragmentManager fm) {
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
		// Each case checks its own field, builds the fragment and sets arguments only when it is
		// still null. The cached instance is returned on every later call, so its typeid stays the
		// value set at creation.
		switch (position) {
		case 0:
			if (null == mapFragment0) {
				mapFragment0 = new MapFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("typeid", 32934);
				mapFragment0.setArguments(bundle);
			}
			return mapFragment0;
		case 1:
			if (null == mapFragment1) {
				mapFragment1 = new MapFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("typeid", 33076);
				mapFragment1.setArguments(bundle);
			}
			return mapFragment1;
		case 2:
			if (null == mapFragment2) {
				mapFragment2 = new MapFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("typeid", 33994);
				mapFragment2.setArguments(bundle);
			}
			return mapFragment2;
		case 3:
			if (null == mapFragment3) {
				mapFragment3 = new MapFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("typeid", 34008);
				mapFragment3.setArguments(bundle);
			}
			return mapFragment3;
		case 4:
			if (null == mapFragment4) {
				mapFragment4 = new MapFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("typeid", 34024);
				mapFragment4.setArguments(bundle);
			}
			return mapFragment4;
		case 5:
			if (null == mapFragment5) {
				mapFragment5 = new MapFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("typeid", 37198);
				mapFragment5.setArguments(bundle);
			}
			return mapFragment5;
		}
		// Returned for any position other than 0 to 5.
		return null;
	}

}

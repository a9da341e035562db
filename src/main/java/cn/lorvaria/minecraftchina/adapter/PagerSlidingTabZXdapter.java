/*
 * Gives a pager two tabs, each a cached MapFragment whose arguments carry a distinct "typeid"
 * value. Labels and page count come from the titles array.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.minecraftchina.fragment.MapFragment;

public class PagerSlidingTabZXdapter extends FragmentPagerAdapter{
    private MapFragment mapFragment0;
    private MapFragment mapFragment1;
    /**
     * Two entries here mean only positions 0 and 1 are requested, matching the two cases in
     * getItem.
     */
    private final String[] titles = { "近期更新","版本讯息"};
	public PagerSlidingTabZXdapter(FragmentManager fm) {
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
		switch (position) {
		case 0:
			if (null == mapFragment0) {
				mapFragment0 = new MapFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("typeid", 725);
				mapFragment0.setArguments(bundle);
			}
			return mapFragment0;
		case 1:
			if (null == mapFragment1) {
				mapFragment1 = new MapFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("typeid", 31742);
				mapFragment1.setArguments(bundle);
			}
			return mapFragment1;
		}
		return null;
	}

}

/*
 * Reads the map type, picks the matching tab adapter, and wires the pager to the tab strip before
 * styling it. The pages are held by the child fragment manager, so they belong to this fragment's
 * lifecycle.
 */
package cn.lorvaria.minecraftchina.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.adapter.PagerSlidingTabMap1Adapter;
import cn.lorvaria.minecraftchina.adapter.PagerSlidingTabMap2Adapter;
import cn.lorvaria.minecraftchina.view.PagerSlidingTabStrip;

/**
 * One creature map set, picked by the "maptype" argument: 0 = the original game's creatures
 * (PagerSlidingTabMap1Adapter: 友好/敌对/中立生物), 1 = 虚无世界2 (PagerSlidingTabMap2Adapter:
 * BOSS/召唤生物/NPC), each category an SPFragment tab.
 */
public class BioMapFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bio_map_fragment, container, false);
		// getArguments() must not be null, so the fragment has to be created with a Bundle. A
		// missing key reads as 0, and any value other than 1, such as 2, selects the first
		// adapter.
		int maptype = getArguments().getInt("maptype", 0);
		FragmentPagerAdapter adapter = maptype == 1
				? new PagerSlidingTabMap2Adapter(getChildFragmentManager())
				: new PagerSlidingTabMap1Adapter(getChildFragmentManager());
		ViewPager pager = (ViewPager) view.findViewById(R.id.bio_pager);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.bio_tabs);
		pager.setAdapter(adapter);
		// Keeps every tab's page alive, not just the ViewPager default of one either side, so
		// switching tabs does not rebuild the pages.
		pager.setOffscreenPageLimit(adapter.getCount());
		tabs.setViewPager(pager);
		tabs.setShouldExpand(true);
		tabs.setTextColor(Color.BLACK);
		// With zero underline and indicator heights, the selected tab is marked only by its text
		// colour.
		tabs.setUnderlineHeight(0);
		tabs.setIndicatorHeight(0);
		// The strip takes a pixel size, so 14sp is converted first. At a scaled density of 2.0
		// that gives 28 pixels.
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
		tabs.setSelectedTextColor(Color.parseColor("#ff56BA22"));
		tabs.setTabBackground(0);
		return view;
	}
}

/*
 * Shows a titled, tabbed pager. onCreate hands its title and crafting-table adapter to setupTabs.
 * setupTabs is static and takes the activity, so any BaseActivity whose layout has the same view
 * ids can reuse it.
 */
package cn.lorvaria.minecraftchina;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.adapter.PagerSlidingTabHCAdapter;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import cn.lorvaria.minecraftchina.view.PagerSlidingTabStrip;

/**
 * 合成表: PC and PE crafting tables as tabs (PagerSlidingTabHCAdapter).
 */
public class HCSlidePage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_hcb);
		// This must run after setContentView, because setupTabs looks up the layout's views by id.
		setupTabs(this, "合成表", new PagerSlidingTabHCAdapter(getSupportFragmentManager()));
	}

	/**
	 * Binds the news_hcb layout: title, back button, pager with the adapter and its tab strip,
	 * styled as the other tab pages (KZTJPage).
	 */
	static void setupTabs(final BaseActivity activity, String title, FragmentPagerAdapter adapter) {
		((TextView) activity.findViewById(R.id.tv_title)).setText(title);
		((ImageView) activity.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		JazzyViewPager viewPager = (JazzyViewPager) activity.findViewById(R.id.pager);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPager.setAdapter(adapter);
		// The strip is bound only after the pager has its adapter, so the strip sees the pager's
		// pages.
		tabs.setViewPager(viewPager);
		viewPager.setCurrentItem(0);
		// The limit equals the page count, so every tab stays alive off screen. With two tabs the
		// limit is 2, and switching never rebuilds a page.
		viewPager.setOffscreenPageLimit(adapter.getCount());
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.parseColor("#ffffffff"));
		tabs.setTextColor(Color.BLACK);
		// With zero underline and indicator height, the selected text colour is the only marker of
		// the current tab.
		tabs.setUnderlineHeight(0);
		tabs.setIndicatorHeight(0);
		// 16 sp is converted to pixels for this screen's density before it is handed to the strip.
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setSelectedTextColor(Color.parseColor("#ff56BA22"));
		tabs.setTabBackground(0);
	}
}

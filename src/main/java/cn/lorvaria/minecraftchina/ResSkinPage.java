/*
 * Hosts the skin site's pages in a JazzyViewPager under a PagerSlidingTabStrip, with a back button
 * that closes the activity. onCreate builds the adapter, gives it to the pager, binds the strip to
 * the pager and then styles the strip. Pause and resume report this page to Umeng analytics.
 */
package cn.lorvaria.minecraftchina;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import cn.lorvaria.minecraftchina.adapter.SlidingTabResSkinAdapter;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import cn.lorvaria.minecraftchina.view.PagerSlidingTabStrip;

import com.umeng.analytics.MobclickAgent;

/**
 * 皮肤站: the tabs of SlidingTabResSkinAdapter (推荐, 排行, 分类, 专题, 教程) under one title bar,
 * since the hosted lists hide their own.
 */
public class ResSkinPage extends BaseActivity {

	private PagerSlidingTabStrip tabs;
	private JazzyViewPager viewPager;
	private SlidingTabResSkinAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resskin_page);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new SlidingTabResSkinAdapter(getSupportFragmentManager());
		viewPager = (JazzyViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPager.setAdapter(adapter);
		// With the five tabs the class comment lists, a limit of 4 keeps every tab's page alive
		// while the user swipes between them.
		viewPager.setOffscreenPageLimit(4);
		// The strip takes its tab titles from the pager's adapter, so the adapter is set on the
		// pager before binding.
		tabs.setViewPager(viewPager);
		viewPager.setCurrentItem(0);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		tabs.setShouldExpand(true);
		// A fully transparent divider hides the lines between tabs; the green indicator and green
		// selected text mark the current tab.
		tabs.setDividerColor(Color.parseColor("#00000000"));
		tabs.setTextColor(Color.BLACK);
		tabs.setUnderlineHeight(0);
		// 16sp is converted to pixels for this screen's density, because the strip's text size is
		// given in pixels.
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setIndicatorColor(Color.parseColor("#ff56ba22"));
		tabs.setSelectedTextColor(Color.parseColor("#ff56ba22"));
		// The indicator height is in raw pixels, not scaled by density.
		tabs.setIndicatorHeight(5);
		tabs.setTabBackground(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page end is recorded before the session pause, mirroring the start-then-resume order
		// in onResume.
		MobclickAgent.onPageEnd("ResSkinPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ResSkinPage");
		MobclickAgent.onResume(this);
	}
}

/*
 * Shows the skin site as a tabbed pager over SlidingTabResSkinAdapter, using the skin_page layout
 * and no title text. onCreate binds the adapter to the pager and the pager to the tab strip, and
 * wires the search and back listeners before styling the strip. The analytics calls in onResume
 * and onPause open and close the page record under one name.
 */
package cn.lorvaria.minecraftchina;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import cn.lorvaria.minecraftchina.adapter.SlidingTabResSkinAdapter;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import cn.lorvaria.minecraftchina.view.PagerSlidingTabStrip;
import cn.lorvaria.minecraftchina.view.JazzyViewPager.TransitionEffect;

import com.umeng.analytics.MobclickAgent;

/**
 * 皮肤站主界面类
 */
public class SkinPage extends BaseActivity {

	private PagerSlidingTabStrip tabStrip;
	private SlidingTabResSkinAdapter pagerAdapter;
	private DisplayMetrics metrics;
	/**
	 * Package-private, unlike the other views, so same-package classes can reach the pager.
	 */
	JazzyViewPager viewPager;
	private ImageView backButton;
	private ImageView searchButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.skin_page);

		pagerAdapter = new SlidingTabResSkinAdapter(getSupportFragmentManager());
		searchButton = (ImageView) findViewById(R.id.btn_search);

		metrics = getResources().getDisplayMetrics();
		viewPager = (JazzyViewPager) findViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		backButton = (ImageView) findViewById(R.id.btn_back);

		viewPager.setTransitionEffect(TransitionEffect.Tablet);
		viewPager.setAdapter(pagerAdapter);

		tabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(0);
        // Keeps up to six pages on each side of the current one in memory.
        viewPager.setOffscreenPageLimit(6);

		searchButton.setOnClickListener(new SkinSearchListener(this));
		backButton.setOnClickListener(new SkinBackListener(this));
		tabStrip.expandTabs();
		tabStrip.setDividerColor(Color.parseColor("#fffafafa"));
		tabStrip.setUnderlineColor(Color.WHITE);
		// Both this height and the indicator height are 0 dp, which is 0 px at any density, so
		// neither line takes space and the indicator color set below applies to a zero-height bar.
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, metrics));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, metrics));
		tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics));
		tabStrip.setIndicatorColor(Color.parseColor("#ffffb2c6"));
		tabStrip.setSelectedTextColor(Color.parseColor("#ffffffff"));
		tabStrip.clearTabBackground();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShaonvPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShaonvPage");
		MobclickAgent.onResume(this);
	}
}

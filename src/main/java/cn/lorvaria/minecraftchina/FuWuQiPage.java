/*
 * Sets up a tabbed screen on the map_page layout: a PagerSlidingTabKZAdapter feeds a
 * JazzyViewPager with a tablet-style transition, and the tab strip is bound to that pager and then
 * restyled. The screen title is read from the intent's "title" extra, and back and search clicks
 * go to listener objects holding this activity. Analytics page timing opens in onResume and closes
 * in onPause under one fixed name.
 */
package cn.lorvaria.minecraftchina;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.adapter.PagerSlidingTabKZAdapter;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import cn.lorvaria.minecraftchina.view.PagerSlidingTabStrip;
import cn.lorvaria.minecraftchina.view.JazzyViewPager.TransitionEffect;

import com.umeng.analytics.MobclickAgent;

/**
 * 服务器主Activity
 *
 */
public class FuWuQiPage extends BaseActivity {

	/**
	 * Same tab setup as the other pager pages, but with PagerSlidingTabKZAdapter and the map_page layout.
	 */
	JazzyViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private TextView titleView;
	private DisplayMetrics displayMetrics;
	private ImageView backButton;
	/**
	 * Kept as a plain View, so the btn_search element in map_page need not be an ImageView.
	 */
	private View searchButton;
	private PagerSlidingTabKZAdapter pagerAdapter;
	private String title;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_page);
		pagerAdapter = new PagerSlidingTabKZAdapter(getSupportFragmentManager());
		title = getIntent().getStringExtra("title");
		searchButton = findViewById(R.id.btn_search);
		displayMetrics = this.getResources().getDisplayMetrics();
		viewPager = (JazzyViewPager) findViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		backButton = (ImageView) findViewById(R.id.btn_back);

		
		viewPager.setTransitionEffect(TransitionEffect.Tablet);
		viewPager.setAdapter(pagerAdapter);
		// Binding happens after setAdapter, so the strip is linked to a pager that already has its
		// adapter.
		tabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(0);
		viewPager.setOffscreenPageLimit(6);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(title);
		searchButton.setOnClickListener(new FuWuQiSearchClickListener(this));
		backButton.setOnClickListener(new FuWuQiBackClickListener(this));

		tabStrip.expandTabs();
		
		tabStrip.setDividerColor(Color.parseColor("#FFfafafa"));
		tabStrip.setUnderlineColor(Color.WHITE);
		// Zero dip is zero pixels at every density, which leaves the underline and indicator with
		// no height.
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, displayMetrics));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, displayMetrics));
		// Text size is in scaled pixels: at a scaled density of 3.0, 16 sp becomes 48 px after the
		// int cast.
		tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, displayMetrics));
		tabStrip.setIndicatorColor(Color.parseColor("#FFffb2c6"));
		tabStrip.setSelectedTextColor(Color.parseColor("#ffffffff"));
		// The layout's white strip would hide the white selected label.
		tabStrip.setBackgroundResource(R.color.srv_bar);

		// 取消点击Tab时的背景色
		tabStrip.clearTabBackground();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The name passed here matches the one in onResume, keeping the page start and end paired.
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

/*
 * Shows a tabbed screen on the video_page layout, where a PagerSlidingTabGLdapter supplies the
 * pages of a JazzyViewPager and the tab strip mirrors them. onCreate binds adapter, pager and
 * strip, sets the title from the "title" intent extra, attaches back and search listeners holding
 * this activity, and styles the strip. onResume and onPause report page start and end to
 * MobclickAgent under one name.
 */
package cn.lorvaria.minecraftchina;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.adapter.PagerSlidingTabGLdapter;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import cn.lorvaria.minecraftchina.view.PagerSlidingTabStrip;
import cn.lorvaria.minecraftchina.view.JazzyViewPager.TransitionEffect;

import com.umeng.analytics.MobclickAgent;

/**
 * 攻略主Activity
 *
 */
public class GongLuPage extends BaseActivity {

	/**
	 * Same tab setup as the other pager pages, but with PagerSlidingTabGLdapter and the video_page
	 * layout.
	 */
	JazzyViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private TextView titleView;
	private DisplayMetrics displayMetrics;
	private ImageView backButton, searchButton;
	private PagerSlidingTabGLdapter pagerAdapter;
	private String title;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_page);
		pagerAdapter = new PagerSlidingTabGLdapter(getSupportFragmentManager());
		title = getIntent().getStringExtra("title");
		displayMetrics = this.getResources().getDisplayMetrics();
		viewPager = (JazzyViewPager) findViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		backButton = (ImageView) findViewById(R.id.btn_back);

		viewPager.setTransitionEffect(TransitionEffect.Tablet);
		// setAdapter comes before tabStrip.setViewPager, so the strip is linked to a pager that
		// already has its pages.
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(0);
		// This screen passes nine as the offscreen page limit, where the other tab screens here
		// pass six.
		viewPager.setOffscreenPageLimit(9);
		searchButton = (ImageView) findViewById(R.id.btn_search);
		titleView = (TextView) findViewById(R.id.tv_title);
		// A missing "title" extra makes getStringExtra return null, and that null is what reaches
		// setText.
		titleView.setText(title);
		searchButton.setOnClickListener(new GongLuSearchClickListener(this));
		backButton.setOnClickListener(new GongLuBackClickListener(this));

		tabStrip.expandTabs();
		
		tabStrip.setDividerColor(Color.parseColor("#FFfafafa"));
		tabStrip.setUnderlineColor(Color.WHITE);
		// 0 dip maps to 0 px at any density, so the underline and indicator have no height.
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, displayMetrics));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, displayMetrics));
		// At a scaled density of 1.5, 16 sp gives 24 px.
		tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, displayMetrics));
		tabStrip.setIndicatorColor(Color.parseColor("#FFffb2c6"));
		tabStrip.setSelectedTextColor(Color.parseColor("#ffffffff"));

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
		MobclickAgent.onPageEnd("TerraariaComPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TerraariaComPage");
		MobclickAgent.onResume(this);
	}
	
}

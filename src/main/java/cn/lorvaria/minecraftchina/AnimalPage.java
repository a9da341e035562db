/*
 * Builds a tabbed screen: onCreate inflates skin_page, binds a PagerSlidingTabMap1Adapter to the
 * JazzyViewPager, links the tab strip to that pager, and then styles the strip. The title comes
 * from the launching intent, and the back and search buttons get listener objects that hold this
 * activity. onResume and onPause bracket the visible period with matching MobclickAgent page-start
 * and page-end calls.
 */
package cn.lorvaria.minecraftchina;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.adapter.PagerSlidingTabMap1Adapter;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import cn.lorvaria.minecraftchina.view.PagerSlidingTabStrip;
import cn.lorvaria.minecraftchina.view.JazzyViewPager.TransitionEffect;

import com.umeng.analytics.MobclickAgent;

/**
 * Tabbed screen that shows PagerSlidingTabMap1Adapter pages in a JazzyViewPager, with a
 * PagerSlidingTabStrip header above them.
 */
public class AnimalPage extends BaseActivity {

	JazzyViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private TextView titleView;
	private DisplayMetrics displayMetrics;
	private ImageView backButton, searchButton;
	private PagerSlidingTabMap1Adapter pagerAdapter;
	private String title;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skin_page);
		pagerAdapter = new PagerSlidingTabMap1Adapter(getSupportFragmentManager());
		// getStringExtra returns null when the launching intent has no "title" extra, and that
		// null is what reaches titleView.setText below.
		title = getIntent().getStringExtra("title");
		searchButton = (ImageView) findViewById(R.id.btn_search);
		displayMetrics = this.getResources().getDisplayMetrics();
		viewPager = (JazzyViewPager) findViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		backButton = (ImageView) findViewById(R.id.btn_back);

		viewPager.setTransitionEffect(TransitionEffect.Tablet);	
		// The adapter is attached before tabStrip.setViewPager, so the strip is bound to a pager
		// that already has its pages.
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(0);
		viewPager.setOffscreenPageLimit(6);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(title);
		searchButton.setOnClickListener(new AnimalSearchClickListener(this));
		backButton.setOnClickListener(new AnimalBackClickListener(this));

		tabStrip.expandTabs();
		
		tabStrip.setDividerColor(Color.parseColor("#FFfafafa"));
		tabStrip.setUnderlineColor(Color.WHITE);
		// A size of 0 dip converts to 0 pixels at any density, so the underline and indicator get
		// zero height.
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, displayMetrics));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, displayMetrics));
		// Sp units scale with the user's font setting: 16 sp at a scaled density of 2.0 gives
		// 32.0, cast to 32 px.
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
		// Uses the same page name as onResume so the analytics start and end calls pair up.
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

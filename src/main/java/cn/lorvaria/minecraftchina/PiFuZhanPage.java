/*
 * Shows a tabbed pager of skin pages from SlidingTabResSkinAdapter, under a title passed in the
 * intent extra "title". onCreate inflates video_page, binds the pager to the adapter and the tab
 * strip to the pager, and wires the search and back listeners before styling the strip. onResume
 * and onPause report the page to MobclickAgent under a fixed page name.
 */
package cn.lorvaria.minecraftchina;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.adapter.SlidingTabResSkinAdapter;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import cn.lorvaria.minecraftchina.view.PagerSlidingTabStrip;
import cn.lorvaria.minecraftchina.view.JazzyViewPager.TransitionEffect;

import com.umeng.analytics.MobclickAgent;

/**
 * 皮肤站主界面类
 */
public class PiFuZhanPage extends BaseActivity {

	private PagerSlidingTabStrip tabStrip;
	private DisplayMetrics metrics;
	private JazzyViewPager viewPager;
	private ImageView backButton;
	private ImageView searchButton;
	private SlidingTabResSkinAdapter pagerAdapter;
	private TextView titleView;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.video_page);
		pagerAdapter = new SlidingTabResSkinAdapter(getSupportFragmentManager());
		
		title = getIntent().getStringExtra("title");
		metrics = getResources().getDisplayMetrics();
		viewPager = (JazzyViewPager) findViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		backButton = (ImageView) findViewById(R.id.btn_back);

		viewPager.setTransitionEffect(TransitionEffect.Tablet);
		// The adapter is set before setViewPager, so the strip is bound to a pager that already
		// has its pages.
		viewPager.setAdapter(pagerAdapter);

		tabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(0);
        // Keeps up to nine pages on each side of the current one alive, so their fragments are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(9);
		searchButton = (ImageView) findViewById(R.id.btn_search);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(title);

		searchButton.setOnClickListener(new PiFuZhanSearchListener(this));
		backButton.setOnClickListener(new PiFuZhanBackListener(this));
		tabStrip.expandTabs();
		tabStrip.setDividerColor(Color.parseColor("#008AFF"));
		tabStrip.setUnderlineColor(Color.WHITE);
		// 0 dp converts to 0 px at any density, so the selection indicator is drawn with no
		// height.
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, metrics));
		// 16 sp follows the user's font scale; at a scaled density of 2.0 it becomes 32 px, and
		// the cast drops any fraction.
		tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics));
		tabStrip.setUnderlineColor(Color.parseColor("#ffffffff"));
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

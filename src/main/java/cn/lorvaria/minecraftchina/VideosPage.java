/*
 * Shows video guides as a tabbed pager over PagerSlidingTabVideosAdapter, using the video_page
 * layout and titled by the intent extra "title". onCreate binds the adapter, pager and tab strip
 * in that order, and wires the search and back listeners before styling the strip. onResume and
 * onPause open and close the MobclickAgent page record under the same name.
 */
package cn.lorvaria.minecraftchina;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.adapter.PagerSlidingTabVideosAdapter;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import cn.lorvaria.minecraftchina.view.PagerSlidingTabStrip;
import cn.lorvaria.minecraftchina.view.JazzyViewPager.TransitionEffect;

import com.umeng.analytics.MobclickAgent;

/**
 * 视频攻略主界面类
 */
public class VideosPage extends BaseActivity {

	private PagerSlidingTabStrip tabStrip;
	private PagerSlidingTabVideosAdapter pagerAdapter;
	private DisplayMetrics metrics;
	JazzyViewPager viewPager;
	private ImageView backButton;
	private ImageView searchButton;
	private TextView titleView;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.video_page);
		// Tabs come from PagerSlidingTabVideosAdapter through the support fragment manager, so its
		// fragments are tied to this activity.
		pagerAdapter = new PagerSlidingTabVideosAdapter(getSupportFragmentManager());
		
		// A missing extra gives null, which the title view shows as empty text.
		title = getIntent().getStringExtra("title");
		metrics = getResources().getDisplayMetrics();
		viewPager = (JazzyViewPager) findViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		backButton = (ImageView) findViewById(R.id.btn_back);

		viewPager.setTransitionEffect(TransitionEffect.Tablet);
		viewPager.setAdapter(pagerAdapter);

		tabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(0);
        // Up to nine pages on each side stay alive, so switching back to a nearby tab does not
        // recreate its fragment.
        viewPager.setOffscreenPageLimit(9);
		searchButton = (ImageView) findViewById(R.id.btn_search);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(title);

		searchButton.setOnClickListener(new VideosSearchListener(this));
		backButton.setOnClickListener(new VideosBackListener(this));
		tabStrip.expandTabs();
		tabStrip.setDividerColor(Color.parseColor("#fffafafa"));
		tabStrip.setUnderlineColor(Color.WHITE);
		// The underline and indicator are both 0 dp, which is 0 px at any density, so neither line
		// takes space and the indicator color below applies to a zero-height bar.
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, metrics));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, metrics));
		// 16 sp becomes 32 px at a scaled density of 2.0, and the cast drops any fraction.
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

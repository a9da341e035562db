/*
 * Shows a tabbed pager over NewsPagerAdapter in the news_hcb layout, with only a back button.
 * onCreate sets the adapter before binding the tab strip to the pager, then styles the strip.
 * onResume and onPause report the page to MobclickAgent under one name.
 */
package cn.lorvaria.minecraftchina;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import cn.lorvaria.minecraftchina.adapter.NewsPagerAdapter;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import cn.lorvaria.minecraftchina.view.PagerSlidingTabStrip;
import cn.lorvaria.minecraftchina.view.JazzyViewPager.TransitionEffect;

import com.umeng.analytics.MobclickAgent;

public class TerraariaComPage extends BaseActivity {

	private PagerSlidingTabStrip tabStrip;
	private NewsPagerAdapter pagerAdapter;
	private DisplayMetrics metrics;
	private JazzyViewPager viewPager;
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_hcb);
		pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
		metrics = getResources().getDisplayMetrics();
		viewPager = (JazzyViewPager) findViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		backButton = (ImageView) findViewById(R.id.btn_back);

		viewPager.setTransitionEffect(TransitionEffect.Tablet);
		viewPager.setAdapter(pagerAdapter);

		tabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(0);
        // Keeps up to nine pages on either side of the current one, so nearby fragments stay alive
        // while the user swipes between tabs.
        viewPager.setOffscreenPageLimit(9);
		backButton.setOnClickListener(new TerraariaBackListener(this));
		tabStrip.expandTabs();
		tabStrip.setDividerColor(Color.parseColor("#008AFF"));
		tabStrip.setUnderlineColor(Color.WHITE);
		// 0 dp is 0 px at any density, so the indicator has no height and the selected tab is
		// marked only by its white label.
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, metrics));
		// 16 sp becomes 32 px at a scaled density of 2.0, and the cast drops any fraction.
		tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics));
		tabStrip.setUnderlineColor(Color.parseColor("#ffffffff"));
		tabStrip.setSelectedTextColor(Color.parseColor("#ffffffff"));
		// The layout's white strip would hide the white selected label.
		tabStrip.setBackgroundResource(R.color.srv_bar);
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

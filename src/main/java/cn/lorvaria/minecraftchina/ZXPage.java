/*
 * Shows a two-tab swipeable pager from PagerSlidingTabZXdapter with a search box, a clear icon and
 * a back button. onCreate builds the adapter before initView attaches it to the JazzyViewPager and
 * binds the tab strip. setTabsValue then styles the strip using dm, which initView fills. The
 * search button, a tap on the box and focusing the box each open SearchPage with a typeid taken
 * from the current tab. onResume and onPause report the page to the two analytics services.
 */
package cn.lorvaria.minecraftchina;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.lorvaria.minecraftchina.adapter.PagerSlidingTabZXdapter;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import cn.lorvaria.minecraftchina.view.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class ZXPage extends BaseActivity {
	private JazzyViewPager viewPaper;
	private PagerSlidingTabStrip tabs;
	private PagerSlidingTabZXdapter adapter;
	/**
	 * Filled in initView; setTabsValue needs it to convert dp and sp sizes, so it must run after
	 * initView.
	 */
	private DisplayMetrics dm;
	private EditText searched;
	private Button btn_search;
	private ImageView cancle;
	private ImageView ivBack;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_page);
		// Created before initView, which hands it to the pager.
		adapter = new PagerSlidingTabZXdapter(
				getSupportFragmentManager());
		initView();
		initClick();
		setTabsValue();
	}

	/*
	 * 初始化视图
	 */
	private void initView() {
		dm = getResources().getDisplayMetrics();
		viewPaper = (JazzyViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		ivBack = (ImageView) findViewById(R.id.btn_back);
		viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPaper.setAdapter(adapter);
		// The strip is bound after the pager has its adapter, so both reflect the same pages.
		tabs.setViewPager(viewPaper);
		viewPaper.setCurrentItem(0);
		viewPaper.setOffscreenPageLimit(6);
		searched = (EditText) findViewById(R.id.searched);
		btn_search = (Button) findViewById(R.id.btn_search);
		cancle = (ImageView) findViewById(R.id.cancle);
	}

	/*
	 * 监听
	 */
	private void initClick() {
		// Only empties the box; no search is started.
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searched.setText("");
			}
		});
		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZXPage.this,
						SearchPage.class);
				// Tab 0 sends 725 and tab 1 sends 31742. Any other index adds no typeid, while
				// "type" is still set below.
				switch (viewPaper.getCurrentItem()) {
				case 0:
					intent.putExtra("typeid", 725);
					break;
				case 1:
					intent.putExtra("typeid", 31742);
					break;
				}
				intent.putExtra("type", "typeid");
				startActivity(intent);
			}
		});
		// The box is made unfocusable first so focus cannot return and reopen SearchPage when this
		// screen comes back. The tab mapping matches the button's.
		searched.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					searched.setFocusable(false);
					searched.setFocusableInTouchMode(false);
					Intent intent = new Intent(ZXPage.this,
							SearchPage.class);
					switch (viewPaper.getCurrentItem()) {
					case 0:
						intent.putExtra("typeid", 725);
						break;
					case 1:
						intent.putExtra("typeid", 31742);
						break;
					}
					intent.putExtra("type", "typeid");
					startActivity(intent);
				}
			}
		});
		// Taps still reach this listener after focusability is dropped, so tapping the box keeps
		// opening search.
		searched.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZXPage.this,
						SearchPage.class);
				switch (viewPaper.getCurrentItem()) {
				case 0:
					intent.putExtra("typeid", 725);
					break;
				case 1:
					intent.putExtra("typeid", 31742);
					break;
				}
				intent.putExtra("type", "typeid");
				startActivity(intent);
			}
		});
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}



	/**
	 * 设定tabs的属性
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线为白色
		tabs.setDividerColor(Color.parseColor("#ffffffff"));
		// 设置Tab文字的颜色
		tabs.setTextColor(Color.BLACK);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(Color.parseColor("#ff56BA22"));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Logged under the page name "MapPage". onPageEnd runs before MobclickAgent.onPause, as in the
	 * other pages.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPageEnd("MapPage");
		MobclickAgent.onPause(this);
	}

	/**
	 * Mirrors onPause, starting the same "MapPage" page record.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("MapPage");
		MobclickAgent.onResume(this);
	}
}

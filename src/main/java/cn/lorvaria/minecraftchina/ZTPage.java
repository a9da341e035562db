/*
 * Shows a tabbed, swipeable set of pages from PagerSlidingTabZTdapter, with a search box, a clear
 * icon and a back button above it. onCreate builds the adapter before initView, which attaches it
 * to the JazzyViewPager and binds the tab strip to that pager. setTabsValue runs last because it
 * uses dm, which initView fills. Tapping the search button, tapping the box or focusing it each
 * open SearchPage with a typeid chosen from the current tab index. onResume and onPause report
 * page start and end to the two analytics services.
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

import cn.lorvaria.minecraftchina.adapter.PagerSlidingTabZTdapter;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import cn.lorvaria.minecraftchina.view.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class ZTPage extends BaseActivity {
	private JazzyViewPager viewPaper;
	private PagerSlidingTabStrip tabs;
	private PagerSlidingTabZTdapter adapter;
	/**
	 * Screen metrics that setTabsValue uses to turn dp and sp sizes into pixels; null until
	 * initView runs.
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
		// Built before initView, because initView hands it straight to the pager.
		adapter = new PagerSlidingTabZTdapter(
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
		// The adapter is set on the pager first, then the strip is bound to that pager so both
		// show the same pages.
		tabs.setViewPager(viewPaper);
		viewPaper.setCurrentItem(0);
		// Asks the pager to keep up to six pages on each side of the current one, so switching
		// tabs does not rebuild them.
		viewPaper.setOffscreenPageLimit(6);
		searched = (EditText) findViewById(R.id.searched);
		btn_search = (Button) findViewById(R.id.btn_search);
		cancle = (ImageView) findViewById(R.id.cancle);
	}

	/*
	 * 监听
	 */
	private void initClick() {
		// The clear icon only empties the box; it starts no search.
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searched.setText("");
			}
		});
		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZTPage.this,
						SearchPage.class);
				// Tab index 0 to 5 picks one of six fixed typeid values, e.g. index 2 sends 33994.
				// For any other index no typeid extra is added, but "type" is still set.
				switch (viewPaper.getCurrentItem()) {
				case 0:
					intent.putExtra("typeid", 32934);
					break;
				case 1:
					intent.putExtra("typeid", 33076);
					break;
				case 2:
					intent.putExtra("typeid", 33994);
					break;
				case 3:
					intent.putExtra("typeid", 34008);
					break;
				case 4:
					intent.putExtra("typeid", 34024);
					break;
				case 5:
					intent.putExtra("typeid", 37198);
					break;
				}
				// "type" carries the key name "typeid", the extra just filled in above.
				intent.putExtra("type", "typeid");
				startActivity(intent);
			}
		});
		// The box is made unfocusable before SearchPage opens. Focus then cannot come back to it
		// and fire this listener again when the user returns. The tab-to-typeid mapping is the
		// same as the button's.
		searched.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					searched.setFocusable(false);
					searched.setFocusableInTouchMode(false);
					Intent intent = new Intent(ZTPage.this,
							SearchPage.class);
					switch (viewPaper.getCurrentItem()) {
					case 0:
						intent.putExtra("typeid", 32934);
						break;
					case 1:
						intent.putExtra("typeid", 33076);
						break;
					case 2:
						intent.putExtra("typeid", 33994);
						break;
					case 3:
						intent.putExtra("typeid", 34008);
						break;
					case 4:
						intent.putExtra("typeid", 34024);
						break;
					case 5:
						intent.putExtra("typeid", 37198);
						break;
					}
					intent.putExtra("type", "typeid");
					startActivity(intent);
				}
			}
		});
		// Once focusability is gone, taps no longer focus the box but still reach this click
		// listener, so it opens the same search.
		searched.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZTPage.this,
						SearchPage.class);
				switch (viewPaper.getCurrentItem()) {
				case 0:
					intent.putExtra("typeid", 32934);
					break;
				case 1:
					intent.putExtra("typeid", 33076);
					break;
				case 2:
					intent.putExtra("typeid", 33994);
					break;
				case 3:
					intent.putExtra("typeid", 34008);
					break;
				case 4:
					intent.putExtra("typeid", 34024);
					break;
				case 5:
					intent.putExtra("typeid", 37198);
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
	 * Reports under the page name "MapPage". onPageEnd is called before MobclickAgent.onPause, so
	 * the page's end is logged before the session pauses.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPageEnd("MapPage");
		MobclickAgent.onPause(this);
	}

	/**
	 * Mirrors onPause: the page start is logged after MobclickAgent.onResume's partner StatService
	 * resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("MapPage");
		MobclickAgent.onResume(this);
	}
}

/*
 * Shows a tabbed pager of category pages and opens the search list for whichever tab is current.
 * onCreate builds the fragment adapter, then initView looks up the views and binds the pager and
 * tab strip, initClick attaches the listeners, and setTabsValue styles the strip using the display
 * metrics that initView stored, so that order must hold. The search button, a tap on the search
 * field and the field first taking focus each start the search list with a type taken from the
 * current page index.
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

import cn.lorvaria.minecraftchina.adapter.PagerSlidingTabKZAdapter;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import cn.lorvaria.minecraftchina.view.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

/** 《我的世界》 **/
public class KZTJPage extends BaseActivity {

	private JazzyViewPager viewPaper;
	private PagerSlidingTabStrip tabs;// 自定义导航条
	private PagerSlidingTabKZAdapter adapter;// viewpager适配器
	private ImageView ivBack;
	private DisplayMetrics dm;
	private EditText searched;
	private Button btn_search;
	private ImageView cancle;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_page);
		// Created before initView, because initView gives it to the pager before the tab strip is
		// bound to that pager.
		adapter = new PagerSlidingTabKZAdapter(getSupportFragmentManager());
		title = getIntent().getStringExtra("title");
		initView();
		initClick();
		setTabsValue();

	}

	private void initView() {
		dm = getResources().getDisplayMetrics();
		viewPaper = (JazzyViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		ivBack = (ImageView) findViewById(R.id.btn_back);
		viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPaper.setAdapter(adapter);
		// 为自定义导航条配备viewpager
		tabs.setViewPager(viewPaper);
		viewPaper.setCurrentItem(0);
		// Keeps up to four pages on each side of the current one alive instead of rebuilding them
		// when they are swiped away; with pages 0 to 3 every page stays loaded.
		viewPaper.setOffscreenPageLimit(4);
		searched = (EditText) findViewById(R.id.searched);
		btn_search = (Button) findViewById(R.id.btn_search);
		cancle = (ImageView) findViewById(R.id.cancle);

	}

	private void initClick() {
		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KZTJPage.this, SearchOnlineClassListPage.class);
				// The page index picks the type extra: 0 gives zh, 1 pvp, 2 xyx and 3 sc. Any
				// other index starts the search page with no type extra at all.
				switch (viewPaper.getCurrentItem()) {
					case 0:
						intent.putExtra("type", "zh");
						break;
					case 1:
						intent.putExtra("type", "pvp");
						break;
					case 2:
						intent.putExtra("type", "xyx");
						break;
					case 3:
						intent.putExtra("type", "sc");
						break;
					default:
						break;
				}
				startActivity(intent);
			}
		});

		searched.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Acts only when focus arrives; losing focus does nothing.
				if (hasFocus) {
					// Dropping focusability at once stops the field from taking focus and opening
					// the search page again; later taps reach the click listener.
					searched.setFocusable(false);
					searched.setFocusableInTouchMode(false);
					Intent intent = new Intent(KZTJPage.this, SearchOnlineClassListPage.class);
					// Same index-to-type mapping as the search button, so both entry points open
					// the same search.
					switch (viewPaper.getCurrentItem()) {
						case 0:
							intent.putExtra("type", "zh");
							break;
						case 1:
							intent.putExtra("type", "pvp");
							break;
						case 2:
							intent.putExtra("type", "xyx");
							break;
						case 3:
							intent.putExtra("type", "sc");
							break;
						default:
							break;
					}
					startActivity(intent);
				}
			}
		});

		searched.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KZTJPage.this, SearchOnlineClassListPage.class);
				// Same mapping again; a change to the types must be made in all three listeners.
				switch (viewPaper.getCurrentItem()) {
					case 0:
						intent.putExtra("type", "zh");
						break;
					case 1:
						intent.putExtra("type", "pvp");
						break;
					case 2:
						intent.putExtra("type", "xyx");
						break;
					case 3:
						intent.putExtra("type", "sc");
						break;
					default:
						break;
				}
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
	 * 设置Tabs的样式
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线为白色
		tabs.setDividerColor(Color.parseColor("#ffffffff"));
		// 设置Tab文字颜色
		tabs.setTextColor(Color.BLACK);

		// 设置Tab底部线的高度
		int underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm);
		// Zero dp converts to zero pixels at any density, so the underline gets zero height; the
		// indicator height below is zero for the same reason.
		tabs.setUnderlineHeight(underlineHeight);
		// 设置Tab Indicator的高度
		int indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm);
		tabs.setIndicatorHeight(indicatorHeight);

		// 设置Tab标题文字的大小
		int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm);
		// 16 sp is scaled by the user's font scale, so a scaled density of 2.0 gives 32 pixels;
		// the cast drops any fraction.
		tabs.setTextSize(textSize);
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#ff56BA22"));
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
	 * The page name given to onPageEnd here must equal the one given to onPageStart in onResume
	 * for the two analytics calls to pair up.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		//百度统计
		StatService.onPause(this);
		//友盟统计
		MobclickAgent.onPageEnd("KZTJPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//百度统计
		StatService.onResume(this);
		//友盟统计
		MobclickAgent.onPageStart("KZTJPage");
		MobclickAgent.onResume(this);
	}

}

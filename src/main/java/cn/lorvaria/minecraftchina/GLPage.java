/*
 * Hosts a tabbed pager of pages supplied by PagerSlidingTabGLdapter, plus a search box that
 * forwards to SearchPage instead of searching in place. onCreate builds the adapter, then initView
 * binds it to the JazzyViewPager and the tab strip. initClick then wires the listeners, and
 * setTabsValue styles the tabs using the display metrics that initView stored. Tapping the search
 * button, focusing the field or clicking it each open SearchPage with a "typeid" chosen from the
 * current tab and "type" set to "typeid". onResume and onPause report "MapPage" to two analytics
 * SDKs.
 */
package cn.lorvaria.minecraftchina;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.lorvaria.minecraftchina.adapter.PagerSlidingTabGLdapter;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import cn.lorvaria.minecraftchina.view.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class GLPage extends BaseActivity {

	private JazzyViewPager viewPaper;
	private PagerSlidingTabStrip tabs;
	private PagerSlidingTabGLdapter adapter;
	private ImageView ivBack,cancle;
	private Button btn_search;
	private EditText searched;
	/**
	 * Stored in initView and used by setTabsValue to convert dp and sp sizes to pixels.
	 */
	private DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_page);
		// Must exist before initView calls setAdapter on the pager.
		adapter = new PagerSlidingTabGLdapter(getSupportFragmentManager());
		initView();
		initClick();
		setTabsValue();
	}

	/**
	 * 初始化页面控件
	 */
	private void initView() {
		dm = getResources().getDisplayMetrics();
		viewPaper = (JazzyViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		ivBack = (ImageView) findViewById(R.id.btn_back);
		viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPaper.setAdapter(adapter);
		tabs.setViewPager(viewPaper);
		viewPaper.setCurrentItem(0);
		// Keeps up to six pages on each side of the current one alive, so switching tabs does not
		// rebuild them.
		viewPaper.setOffscreenPageLimit(6);
		searched=(EditText) findViewById(R.id.searched);
		btn_search=(Button) findViewById(R.id.btn_search);
		cancle=(ImageView) findViewById(R.id.cancle);
	}

	private void initClick() {
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only clears the text; it does not start a search.
				searched.setText("");
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GLPage.this, SearchPage.class);
				// Tab indices 0 to 3 each map to a fixed typeid; any other index adds no "typeid",
				// so SearchPage receives only "type".
				switch (viewPaper.getCurrentItem()) {
					case 0:
						intent.putExtra("typeid", 726);
						break;
					case 1:
						intent.putExtra("typeid", 33988);
						break;
					case 2:
						intent.putExtra("typeid", 33990);
						break;
					case 3:
						intent.putExtra("typeid", 33992);

						break;

					default:
						break;
				}
				intent.putExtra("type", "typeid");
				startActivity(intent);
			}
		});
		searched.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// After the first focus the field stops taking focus, so this listener fires
					// once. Later taps then reach the click listener below on the first touch.
					searched.setFocusable(false);

					searched.setFocusableInTouchMode(false);

					Intent intent = new Intent(GLPage.this,SearchPage.class);
					switch (viewPaper.getCurrentItem()) {
						case 0:
							intent.putExtra("typeid", 726);
							break;
						case 1:
							intent.putExtra("typeid", 33988);
							break;
						case 2:
							intent.putExtra("typeid", 33990);
							break;
						case 3:
							intent.putExtra("typeid", 33992);

							break;
						default:
							break;
					}
					intent.putExtra("type", "typeid");
					startActivity(intent);
				}
			}
		});

		// Uses the same tab-to-typeid mapping as the search button.
		searched.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GLPage.this, SearchPage.class);
				switch (viewPaper.getCurrentItem()) {
				case 0:
					intent.putExtra("typeid", 726);
					break;
				case 1:
					intent.putExtra("typeid", 33988);
					break;
				case 2:
					intent.putExtra("typeid", 33990);
					break;
				case 3:
					intent.putExtra("typeid", 33992);
					break;

				default:
					break;
				}
				intent.putExtra("type", "typeid");
				startActivity(intent);
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Zero-dp underline and indicator heights hide both lines, leaving text color as the only mark
	 * of the selected tab. The 16sp text size is converted to pixels first; for example, with a
	 * scaled density of 2 it becomes 32px.
	 */
	private void setTabsValue() {
		// 设置Tab平分整个宽度
		tabs.setShouldExpand(true);
		// 设置Tab分割线的颜色
		tabs.setDividerColor(Color.parseColor("#ffffffff"));
		// 设置Tab标题文字的颜色
		tabs.setTextColor(Color.BLACK);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置选中Tab的字体颜色
		tabs.setSelectedTextColor(Color.parseColor("#ff56BA22"));
		tabs.setTabBackground(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// "MapPage" must match the name started in onResume for the analytics SDK to pair them.
		MobclickAgent.onPageEnd("MapPage");
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("MapPage");
		MobclickAgent.onResume(this);

	}

}

/*
 * Shows a crafting menu of twelve tappable layouts and sends every tap on them through one click
 * handler. onCreate inflates hecheng_list, looks up the views and gives all twelve layouts this
 * activity as listener, while the back and search buttons get their own listener objects built
 * with this activity. onResume and onPause report the page to MobclickAgent under one name, and
 * onDestroy clears the shared image loader's IMAGE_CACHE.
 */
package cn.lorvaria.minecraftchina;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lorvaria.minecraftchina.net.AppRequestQueue;
import cn.lorvaria.minecraftchina.util.ClickUtil;
import cn.lorvaria.minecraftchina.util.MainThreadHandler;

import com.umeng.analytics.MobclickAgent;

/**
 * 合成列表
 */
public class HeChenglist extends BaseActivity implements View.OnClickListener {
	private ImageView backButton;
	private ImageView searchButton;
	LinearLayout layout1;
	LinearLayout layout2;
	LinearLayout layout3;
	LinearLayout layout4;
	LinearLayout layout5;
	LinearLayout layout6;
	LinearLayout layout7;
	LinearLayout layout8;
	LinearLayout layout9;
	LinearLayout layout10;
	LinearLayout layout11;
	LinearLayout layout12;
	private CraftController listController;
	private Handler handler;
	private AppRequestQueue requestQueue ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hecheng_list);
		// Bound to the main looper, so whatever this handler processes runs on the UI thread.
		handler = new MainThreadHandler(Looper.getMainLooper());
		listController = new CraftController(this);
		requestQueue = MainApplication.requestQueue;


		 backButton = (ImageView) findViewById(R.id.bar_back);
		 searchButton = (ImageView) findViewById(R.id.btn_search);
		 layout1 = (LinearLayout) findViewById(R.id.layout_1);
		 layout2 = (LinearLayout) findViewById(R.id.layout_2);
		 layout3 = (LinearLayout) findViewById(R.id.layout_3);
		 layout4 = (LinearLayout) findViewById(R.id.layout_4);
		 layout5 = (LinearLayout) findViewById(R.id.layout_5);
		 layout6 = (LinearLayout) findViewById(R.id.layout_6);
		 layout7 = (LinearLayout) findViewById(R.id.layout_7);
		 layout8 = (LinearLayout) findViewById(R.id.layout_8);
		 layout9 = (LinearLayout) findViewById(R.id.layout_9);
		 layout10 = (LinearLayout) findViewById(R.id.layout_10);
		 layout11 = (LinearLayout) findViewById(R.id.layout_11);
		 layout12 = (LinearLayout) findViewById(R.id.layout_12);
		 
		 // All twelve layouts share this activity as their listener, so onClick receives every tap
		 // and only the view passed in tells them apart.
		 layout1.setOnClickListener(this);
		 layout2.setOnClickListener(this);
		 layout3.setOnClickListener(this);
		 layout4.setOnClickListener(this);
		 layout5.setOnClickListener(this);
		 layout6.setOnClickListener(this);
		 layout7.setOnClickListener(this);
		 layout8.setOnClickListener(this);
		 layout9.setOnClickListener(this);
		 layout10.setOnClickListener(this);
		 layout11.setOnClickListener(this);
		 layout12.setOnClickListener(this);
		 backButton.setOnClickListener(new HeChengBackListener(this));
		 searchButton.setOnClickListener(new HeChengSearchListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and clears the cache named IMAGE_CACHE on the image loader
		// held in a static field of MainApplication.
		MainApplication.imageLoader.clearCache(this, "IMAGE_CACHE");
	}

	@Override
	public void onClick(View v) {
		// On each tap, ClickUtil.handleClick gets the tapped view and a new CraftClickListener
		// built for this activity.
		ClickUtil.handleClick(v,
				new CraftClickListener(this));

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page end goes out before onPause, mirroring onResume, where page start follows onResume,
		// so each record is opened and closed under the same name.
		MobclickAgent.onPageEnd("HeChenglist");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HeChenglist");
		MobclickAgent.onResume(this);
	}
}

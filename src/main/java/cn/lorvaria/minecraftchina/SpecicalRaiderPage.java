/*
 * Shows a searchable grid of articles for one type id and title taken from the intent extras.
 * onCreate wires the views and calls search("") for the unfiltered first page. It then attaches
 * back, item-click, text-change and scroll listeners, each built with this activity. search sends
 * a cached Volley request whose success and error listeners receive the result. postToUi hands a
 * SpecicalRaiderUiTask to a main-thread handler, and the activity registers with ActivityStats in
 * onCreate and unregisters in onDestroy.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.adapter.RaiderGridAdapter;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.net.AppRequestQueue;
import cn.lorvaria.minecraftchina.util.ActivityStats;
import cn.lorvaria.minecraftchina.util.MainThreadHandler;
import cn.lorvaria.minecraftchina.util.UrlConfig;
import com.android.volley.toolbox.JsonObjectRequest;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SpecicalRaiderPage extends Activity {

	GridView gridView;
	List<NewsRaiders> items;
	/**
	 * Paging state starts with hasNext and isLoading true and page at 1, the page the first search
	 * asks for. These fields are package-private, so same-package listener classes can change
	 * them.
	 */
	boolean hasNext = true;
	boolean isLoading = true;
	int page = 1;
	RaiderGridAdapter adapter;
	AppRequestQueue requestQueue;
	RelativeLayout loadingLayout;
	int typeId;
	EditText searchInput;
	RelativeLayout noResultLayout;
	String keyword = "";
	View loadingView;
	Handler handler;
	private ImageView backButton;
	private TextView titleView;
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specical_list);
		handler = new MainThreadHandler(Looper.getMainLooper());
		requestQueue = MainApplication.requestQueue;
		items = new ArrayList<NewsRaiders>();
		Bundle mBundle = getIntent().getExtras();
		// Without extras, typeId stays 0 and title stays null.
		if (mBundle != null) {
			typeId = mBundle.getInt("sid");
			title = mBundle.getString("title");
		}
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
		gridView = (GridView) findViewById(R.id.grid_tongyong);
		noResultLayout = (RelativeLayout) findViewById(R.id.tongyong_none_result_layout);
		loadingView = findViewById(R.id.loading_tishi);
		backButton = (ImageView) findViewById(R.id.btn_back_tongyong);

		titleView = (TextView) findViewById(R.id.tv_title);
		searchInput = (EditText) findViewById(R.id.et_search);
		titleView.setText(title);
		searchInput.setHint("请输入" + title + "关键字搜索");
		// Runs before the text watcher is attached, so the first load comes from this call and not
		// from a text change.
		search("");
		backButton.setOnClickListener(new SpecicalBackListener(this));
		gridView.setOnItemClickListener(new SpecicalItemClickListener(this));
		searchInput.addTextChangedListener(new SpecicalTextWatcher(this));
		gridView.setOnScrollListener(new SpecicalScrollListener(this));
		ActivityStats.getInstance();
		ActivityStats.addActivity(this);
	}

	public final void search(String keyword) {
		// With typeId 5 and keyword "abc", this appends
		// m=Article&a=lists&pageSize=20&page=1&typeid=5&keyword=abc to BASE_URL; every search asks
		// for page 1.
		String reqUrl = new StringBuilder(String.valueOf(UrlConfig.BASE_URL))
				.append("m=Article&a=lists&pageSize=20")
				.append("&page=1")
				.append("&typeid=")
				.append(typeId).append("&keyword=")
				.append(keyword).toString();
		JsonObjectRequest articleRequest = new SpecicalSearchRequest(this,
				reqUrl,
				new SpecicalSuccessListener(this),
				new SpecicalErrorListener(this));
		articleRequest.setShouldCache(true);
		requestQueue.add(articleRequest);
	}

	public final void postToUi() {
		// Message.obtain reuses a pooled message, and the task travels in obj to the handler,
		// which receives it on the UI thread.
		Message message = Message.obtain();
		message.obj = new SpecicalRaiderUiTask(this);
		handler.sendMessage(message);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStats.getInstance();
		ActivityStats.removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SpecicalRaiderPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SpecicalRaiderPage");
		MobclickAgent.onResume(this);
	}
}

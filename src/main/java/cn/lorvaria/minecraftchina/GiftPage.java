/*
 * Lists gift cards for one fixed keyword, page by page. onCreate inflates the footer views, sizes
 * the ad image to half the screen width, URL-encodes keyword and calls loadGifts. loadGifts queues
 * a GiftPageListRequest on the shared request queue on newer platforms, or starts
 * GiftPageFallbackThread on older ones. The static helpers take the page as an argument and work
 * on its package-visible fields such as page, keyword, firstLoad and brokenNetView.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.adapter.GiftListAdapter;
import cn.lorvaria.minecraftchina.api.ApiRequest;
import cn.lorvaria.minecraftchina.api.ResultCallback;
import cn.lorvaria.minecraftchina.model.GiftCard;
import cn.lorvaria.minecraftchina.net.AppRequestQueue;
import cn.lorvaria.minecraftchina.util.ActivityStats;
import cn.lorvaria.minecraftchina.util.MainThreadHandler;
import cn.lorvaria.minecraftchina.util.UrlConfig;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GiftPage extends Activity {

	private LayoutInflater inflater;
	GiftListAdapter listAdapter;
	Handler handler;
	AppRequestQueue requestQueue;
	boolean hasMore = true;
	/**
	 * 1-based page number, sent with each list request.
	 */
	int page = 1;
	boolean loading = false;
	/**
	 * Replaced in onCreate by its UTF-8 URL-encoded form, which is what buildListUrl and
	 * requestGifts then send.
	 */
	String keyword = "Cos大乱斗";
	List<GiftCard> gifts = new ArrayList<GiftCard>();
	RelativeLayout contentLayout;
	View loadMoreView, giftLoadMoreView, brokenNetView;
	ImageView brokenNetRefresh;
	ListView giftList;
	ProgressBar progressBar;
	private ImageView backButton, adImage;
	TextView emptyView;

	private RelativeLayout loadMoreLayout;
	boolean firstLoad = true;

	final ResultCallback listener = new GiftPageResultCallback(this);

	private final AbsListView.OnScrollListener scrollListener = new GiftPageScrollListener(
			this);



	final ResultCallback retryListener = new GiftPageRetryCallback(this);

	/**
	 * Wraps a GiftPageUiUpdate in a pooled Message and sends it to the main-looper handler, so the
	 * update runs on the UI thread; handler must already be set by onCreate.
	 */
	static void postUiUpdate(GiftPage giftPage) {
		Message message = Message.obtain();
		message.obj = new GiftPageUiUpdate(giftPage);
		giftPage.handler.sendMessage(message);
	}

	/**
	 * Posts keyword and page as string pairs; page 2 is sent as "2".
	 */
	static void requestGifts(GiftPage giftPage, ResultCallback callback) {
		new ApiRequest().post(new String[][] {
				{ "keyword", String.valueOf(giftPage.keyword) },
				{ "page", String.valueOf(giftPage.page) } }, callback,
				giftPage);
	}

	static void clearFirstLoad(GiftPage giftPage) {
		giftPage.firstLoad = false;
	}

	/**
	 * Inflates the broken-network view and hooks its refresh button only once; later calls find
	 * brokenNetView set and reuse it.
	 */
	static void ensureBrokenNetView(GiftPage giftPage) {
		if (giftPage.brokenNetView == null) {
			giftPage.brokenNetView = giftPage.getLayoutInflater().inflate(
					R.layout.broken_network_view, null);
			giftPage.brokenNetRefresh = (ImageView) giftPage.brokenNetView
					.findViewById(R.id.broken_net_refresh);
			giftPage.brokenNetRefresh
					.setOnClickListener(new GiftPageBrokenNetRefreshClickListener(
							giftPage));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_page);

		this.inflater = getLayoutInflater();
		this.loadMoreView = this.inflater.inflate(R.layout.load_more, null);
		this.giftLoadMoreView = this.inflater.inflate(R.layout.loadmore_gift,
				null);
		this.handler = new MainThreadHandler(Looper.getMainLooper());
		this.requestQueue = MainApplication.requestQueue;

		contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
		giftList = (ListView) findViewById(R.id.lv_gift);

		progressBar = ((ProgressBar) findViewById(R.id.progress_gift));
		backButton = (ImageView) findViewById(R.id.btn_back);
		adImage = (ImageView) findViewById(R.id.iv_Album_adviseImage1);
		emptyView = (TextView) findViewById(R.id.tv_noResult);

		loadMoreLayout = ((RelativeLayout) this.giftLoadMoreView
				.findViewById(R.id.gift_load_more));

		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams lp = this.adImage.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Half the screen width: a 720 px wide screen gives a 360 px tall ad image.
		lp.height = screenWidth / 2;
		this.adImage.setLayoutParams(lp);
		this.adImage.setLayoutParams(lp);

		loadMoreLayout.setOnClickListener(new GiftPageLoadMoreClickListener(
				this));
		giftList.setFadingEdgeLength(0);
		giftList.setVisibility(View.GONE);
		giftList.setOnScrollListener(this.scrollListener);
		backButton.setOnClickListener(new GiftPageBackClickListener(this));
		adImage.setOnClickListener(new GiftPageAdClickListener(this));
		
		// Java platforms must support UTF-8, so the catch is not expected to run; if it did,
		// keyword would stay unencoded.
		try {
			this.keyword = URLEncoder.encode(this.keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("", "");
		}
		// Runs after encoding, so the first request already carries the encoded keyword.
		loadGifts();
		ActivityStats.getInstance();
		ActivityStats.addActivity(this);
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
		MobclickAgent.onPageEnd("GiftPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GiftPage");
		MobclickAgent.onResume(this);
	}
	


	

	final void loadGifts() {
		// HONEYCOMB_MR2 is API level 13, so API 14 and above use the request queue and anything
		// older uses the thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			String listUrl = buildListUrl();
			this.requestQueue
					.add(new GiftPageListRequest(this, listUrl, new GiftPageSuccessCallback(this),
							new GiftPageErrorCallback(this)));
		} else {
			new GiftPageFallbackThread(this).start();
		}
	}

	/**
	 * Query text is concatenated onto UrlConfig.getBaseUrl() as is; with page 1 the tail reads
	 * m=apizhushou&a=lists&keyword=<encoded keyword>&page=1&pageSize=5, asking for five items per
	 * page.
	 */
	final String buildListUrl() {
		return UrlConfig.getBaseUrl() + "m=apizhushou&a=lists&keyword="
				+ this.keyword + "&page=" + this.page + "&pageSize=5";
	}

}

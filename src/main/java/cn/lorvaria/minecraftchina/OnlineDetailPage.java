/*
 * Shows the detail screen for one online server. onCreate reads the "aid" extra, binds views and
 * listeners, then queues a GET request; Gson maps the JSON reply into an OnlineData, and setView
 * spreads it over the header, description, image pager and buttons. The IP and port buttons stay
 * disabled until that reply arrives, and then copy their value to the clipboard. The jump button
 * writes an "aid:title:ip:port" entry through ServerFileUtils and then launches the game package.
 * A load failure only posts a toast, and the progress bar stays visible in that case.
 */
package cn.lorvaria.minecraftchina;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.data.OnlineData;
import cn.lorvaria.minecraftchina.util.MessageHandler;
import cn.lorvaria.minecraftchina.util.ServerFileUtils;
import cn.lorvaria.minecraftchina.util.StringUtils;
import cn.lorvaria.minecraftchina.util.ToastUtils;
import cn.lorvaria.minecraftchina.view.ChildViewPager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OnlineDetailPage extends BaseActivity {
	private Button btn_ip, btn_port, btn_jump;
	private ImageView iv_back, iv_icon, iv_share;
	private TextView tv_name, tv_count, tv_type, tv_versions, tv_content;
	private ChildViewPager imagePager;
	private ProgressBar progressBar;
	private OnlineData onlineData = new OnlineData();
	private String id;
	private RequestQueue mQueue;
	private Handler messageHandler;
	public static List<String> videoList = new ArrayList<String>();
	/**
	 * Static, so it holds the image URLs of the last detail loaded by any instance of this screen;
	 * setView overwrites it on each response.
	 */
	private static String[] imgUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_detail);

		// Built on the main looper; the error path below hands it a MessageHandler.HandlerMission
		// so the toast runs on the main thread.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;

		// Null when the starting intent has no "aid" extra; string concatenation then puts the
		// text null into the request URL.
		id = getIntent().getStringExtra("aid");

		// Views must be bound before initListener and getDetailInfo run, because both the
		// listeners and the response's setView use these fields.
		initView();

		initListener();

		getDetailInfo(id);
	}

	@SuppressLint({ "NewApi", "JavascriptInterface" })
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_type = (TextView) findViewById(R.id.tv_type);

		tv_versions = (TextView) findViewById(R.id.tv_versions);

		tv_content = (TextView) findViewById(R.id.tv_content);

		btn_ip = (Button) findViewById(R.id.btn_ip);
		btn_port = (Button) findViewById(R.id.btn_port);
		btn_jump = (Button) findViewById(R.id.btn_jump);

		imagePager = (ChildViewPager) findViewById(R.id.listview);
		imagePager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.page_margin));

		progressBar = (ProgressBar) findViewById(R.id.strategy_detail_loading);

		// Disabled until setView has data to copy; setView enables them and attaches their click
		// listeners.
		btn_ip.setEnabled(false);
		btn_port.setEnabled(false);
	}

	private void initListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		iv_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_SEND with a plain-text body; createChooser lets the user pick the
				// receiving app each time instead of using a remembered default.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				sendIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"我在应用站（portal.example）发现了我的世界中文版攻略，觉得很好，推荐一下！http://android.portal.example/soft/1153029.html");

				OnlineDetailPage.this.startActivity(Intent.createChooser(
						sendIntent, "我的世界中文版攻略"));
			};
		});
	};

	/**
	 * 
	 * 获取详情数据
	 */
	private void getDetailInfo(final String id) {
		String url = "http://api.portal.example/index.php?m=wodeshijie&a=onlineView&id="
				+ id;

		// The id comes from the "aid" intent extra and is appended unencoded.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
				(JSONObject) null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Volley delivers this callback on the main thread, so views are touched
						// directly here.
						progressBar.setVisibility(View.GONE);
						Gson gson = new Gson();
						// Gson fills the OnlineData fields whose names match the JSON keys; keys
						// with no matching field are ignored, and missing keys leave fields at
						// their defaults.
						final OnlineData data = gson.fromJson(response.toString(),
								OnlineData.class);
						onlineData = data;
						setView(data);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Message.obtain reuses a pooled message; its obj carries the mission that
						// messageHandler runs on the main looper.
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {

							@Override
							public void exec() {
								ToastUtils.show(OnlineDetailPage.this, "加载数据失败");
							}
						};
						messageHandler.sendMessage(message);
					}
				}) {

			// Allows 10 retries after the first try. Volley adds the timeout times the multiplier
			// 1 to itself on each retry, so attempts wait 2000, 4000, 8000 ms and so on. The
			// policy is kept in a field so every retry reads the same instance and its retry
			// count.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		// Lets Volley's cache answer a repeat request for the same URL.
		request.setShouldCache(true);
		mQueue.add(request);
	}

	private void setView(final OnlineData data) {
		// Skips the icon load for a null or empty litpic, which leaves the layout's own image in
		// place.
		if (data.getLitpic() != null && !data.getLitpic().equals("")) {
			MainApplication.IMAGE_CACHE.get(data.getLitpic(), iv_icon);
		}

		tv_name.setText(data.getShorttitle());

		int s = data.getSupport();
		// Worked example for support s = 30: 2*30/3 = 20 and 30/3 = 10, so the width is 20 - 10 +
		// 1 = 11, and the cast of 1.0 + [0, 11) gives a number from 1 to 11, shown as e.g. 7/30.
		// Integer division applies first; with s = 0 the width is 1, so the number is 1.
		int random = (int) (1.0 + Math.random() * (2 * s / 3 - s / 3 + 1));
		tv_count.setText(random + "/" + data.getSupport());

		tv_type.setText(data.getType());

		tv_versions.setText(data.getVersion() + "系列");

		btn_ip.setText("IP:" + data.getIp() + "(点击可复制)");
		btn_port.setText("端口:" + data.getPort() + "(点击可复制)");

		// Html.fromHtml turns the description's markup into styled text for the TextView.
		tv_content.setText(Html.fromHtml(data.getServicedesc()));

		imgUrls = data.getImgurls();
		// Keeps every image page alive off screen, so pages are never destroyed and re-fetched
		// while swiping. A record without an image array gets no pages.
		if (imgUrls != null) {
			imagePager.setOffscreenPageLimit(imgUrls.length);
			imagePager.setAdapter(new MyPagerAdapter(data.getImgurls()));
		}
		// Attached whether or not the record had images; a single tap opens the full-screen
		// preview at the page currently shown.
		imagePager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

			@Override
			public void onSingleTouch() {
				ImagePreviewActivity.showImagePrivew(OnlineDetailPage.this, imagePager.getCurrentItem(), data.getImgurls());
			}
		});

		btn_ip.setEnabled(true);
		btn_port.setEnabled(true);

		btn_ip.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				// API 11 and later use android.content.ClipboardManager with a labelled ClipData;
				// older devices only have the deprecated android.text.ClipboardManager, which is
				// why the deprecation warning is suppressed.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					android.content.ClipboardManager cm = (android.content.ClipboardManager) OnlineDetailPage.this
							.getSystemService(Context.CLIPBOARD_SERVICE);

					android.content.ClipData clip = android.content.ClipData
							.newPlainText("ip", data.getIp());
					cm.setPrimaryClip(clip);
				} else {
					android.text.ClipboardManager cmb = (android.text.ClipboardManager) OnlineDetailPage.this
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(data.getIp());
				}
				ToastUtils.show(OnlineDetailPage.this, "已复制IP到剪贴板");
			}
		});

		// Uses the same clipboard branch as the IP button, with the port string and the label
		// "port".
		btn_port.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					android.content.ClipboardManager cm = (android.content.ClipboardManager) OnlineDetailPage.this
							.getSystemService(Context.CLIPBOARD_SERVICE);

					android.content.ClipData clip = android.content.ClipData
							.newPlainText("port", data.getPort());
					cm.setPrimaryClip(clip);
				} else {
					android.text.ClipboardManager cmb = (android.text.ClipboardManager) OnlineDetailPage.this
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(data.getPort());
				}
				ToastUtils.show(OnlineDetailPage.this, "已复制端口到剪贴板");
			}
		});

		btn_jump.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = data.getAid() + ":" + data.getShorttitle() + ":"
						+ data.getIp() + ":" + data.getPort();
				try {
					ActivityManager manager = (ActivityManager) OnlineDetailPage.this
							.getSystemService(Context.ACTIVITY_SERVICE);

					String packageName = "com.mojang.minecraftpe";

					// Ends a background process of the game so the launch below starts it in a new
					// process; this call needs the KILL_BACKGROUND_PROCESSES permission.
					manager.killBackgroundProcesses(packageName);

					PackageManager pm = OnlineDetailPage.this
							.getPackageManager();
					// Null when no app with that package is installed or it has no launcher
					// activity; the else branch then asks the user to install the game.
					Intent start = pm
							.getLaunchIntentForPackage("com.mojang.minecraftpe");
					if (null != start) {
						// Written before launch so the game can see the new entry when it starts.
						// An IOException here skips the launch and is told to the user.
						ServerFileUtils.AddServerPort(name);
						OnlineDetailPage.this.startActivity(start);
					} else {
						ToastUtils.show(OnlineDetailPage.this, "未安装我的世界游戏，请下载后再进入！");
					}
				} catch (IOException e) {
					e.printStackTrace();
					ToastUtils.show(OnlineDetailPage.this, "添加服务器失败");
				}
			}
		});
	}

	/**
	 * Creates one ImageView per URL. The ImageView itself is the page key returned by
	 * instantiateItem; isViewFromObject compares it by identity and destroyItem removes it.
	 */
	class MyPagerAdapter extends PagerAdapter {

		private String[] urls;

		public MyPagerAdapter(String[] urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			// Needs a non-null array; setView only builds the adapter when imgUrls is non-null.
			return urls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			ImageView iv = new ImageView(OnlineDetailPage.this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// one of the eight gallery placeholders, by the page position
			iv.setImageResource(2131165281 + position % 8);
			// The local placeholder shows until the cache load replaces it.
			MainApplication.IMAGE_CACHE.get(urls[position], iv);
			((ViewPager) container).addView(iv, position);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 
	 * 与js交互类
	 *
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void openImage(String[] src, int index) {
			StringUtils.showImagePreview(context, index, src);
		};
	}

	/**
	 * Each analytics pause call here pairs with the matching resume call in onResume, and both use
	 * the same page-name string.
	 */
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPageEnd("OnlineDetailPage");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("OnlineDetailPage");
		MobclickAgent.onResume(this);
	}
}

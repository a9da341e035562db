/*
 * Shows one app's details and lets the user download it. onCreate reads the "aid" and
 * "isWelcomeadv" extras, binds the views in intView, then intData sends a Volley JSON request for
 * that aid. The response is parsed with Gson into AppDetailData, which fills the icon, rank badge,
 * texts and screenshot strip. Only then is the download button wired to start DownloadServices
 * with a GGData. onResume and onPause report the page's start and end to two analytics SDKs.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.adapter.GGImageAdapter;
import cn.lorvaria.minecraftchina.data.AppDetailData;
import cn.lorvaria.minecraftchina.data.GGData;
import cn.lorvaria.minecraftchina.util.DownloadServices;
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.StringUtils;
import cn.lorvaria.minecraftchina.util.ToastUtils;
import cn.lorvaria.minecraftchina.view.HorizontalListView2;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class GGDetailsPage extends Activity {

	/**
	 * Set only by the response callback, so it stays null until the request succeeds; the download
	 * and screenshot click handlers both read it.
	 */
	private AppDetailData appdata;

	private TextView tv_name, tv_sizeandvision, tv_desc, tv_title;
	private ImageView iv_icon, iv_back, iv_ad_level;
	private Button btn_download;
	private HorizontalListView2 imageListView;

	private RequestQueue mQueue;
	private int aid;
	/**
	 * Screen width in pixels, passed to GGImageAdapter for sizing the screenshots.
	 */
	private int width;
	/**
	 * True when opened from the welcome ad; the back icon then opens MainPage before finishing.
	 */
	private boolean isWelcomeadv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appdetail_ad_view);
		mQueue = MainApplication.queue;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		// A missing "aid" yields 0, and a missing "isWelcomeadv" yields false.
		aid = getIntent().getExtras().getInt("aid", 0);
		isWelcomeadv = getIntent().getExtras().getBoolean("isWelcomeadv", false);
		// intView must run first, because intData attaches listeners to the views it looks up.
		intView();
		intData();

	}

	private void intView() {

		tv_desc = (TextView) findViewById(R.id.tv_ad_desc);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_name = (TextView) findViewById(R.id.tv_ad_name);
		iv_icon = (ImageView) findViewById(R.id.iv_ad_icon);
		iv_back = (ImageView) findViewById(R.id.btn_back);
		iv_ad_level = (ImageView) findViewById(R.id.iv_ad_level);
		tv_sizeandvision = (TextView) findViewById(R.id.tv_ad_sizeandvision);
		imageListView = (HorizontalListView2) findViewById(R.id.listview_ad_appicon);
		btn_download = (Button) findViewById(R.id.btn_ad_download_submit);

	}

	private void intData() {
		// The URL gets a single query pair; for example, aid 42 gives {"aid","42"}.
		String url = NetAddress.getAppdetail(new String[][] { { "aid", String.valueOf(aid) } });
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {

				Gson gson = new Gson();
				appdata = gson.fromJson(response.toString(), AppDetailData.class);
				StringUtils.loadImageView(iv_icon, appdata.getIcon());
				// Ranks 1 to 5 pick the matching grade drawable; any other value leaves the badge
				// background unchanged.
				switch (appdata.getRank()) {
					case 1:
						iv_ad_level.setBackgroundResource(R.drawable.app_grade_1);
						break;
					case 2:
						iv_ad_level.setBackgroundResource(R.drawable.app_grade_2);
						break;
					case 3:
						iv_ad_level.setBackgroundResource(R.drawable.app_grade_3);
						break;
					case 4:
						iv_ad_level.setBackgroundResource(R.drawable.app_grade_4);
						break;
					case 5:
						iv_ad_level.setBackgroundResource(R.drawable.app_grade_5);
						break;

					default:
						break;
				}
				tv_title.setText(appdata.getName());
				tv_name.setText(appdata.getName());
				// For example, size 12 and version 1.2 display as "大小：12MB | 版本：1.2".
				tv_sizeandvision.setText("大小：" + appdata.getSize() + "MB | 版本：" + appdata.getVersions());

				tv_desc.setText(appdata.getDescription());
				// Without image URLs no adapter is set, so the screenshot strip stays empty.
				if (appdata.getImgurls() != null) {
					imageListView.setAdapter(new GGImageAdapter(GGDetailsPage.this, appdata.getImgurls(), width));
				}

				imageListView
						.setFadingEdgeLength(0);
				imageListView.setSelection(0);

				// The listener is attached here rather than in intView, so the button only acts
				// once the details have loaded.
				btn_download.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						btn_download.setText("正在下载中...");

						GGData ggdata = new GGData();
						// The aid arrives as a string and is parsed to int; a non-numeric value
						// throws NumberFormatException.
						ggdata.setAid(Integer.parseInt(appdata.getAid()));
						ggdata.setName(appdata.getName());
						ggdata.setUrl(appdata.getWlink());
						Intent intent = new Intent(GGDetailsPage.this, DownloadServices.class);
						intent.putExtra("addata", ggdata);
						GGDetailsPage.this.startService(intent);
					}
				});
			}

		}, new Response.ErrorListener() {
			// Network or parse failures are told to the user; the page stays blank with a dead
			// download button.
			public void onErrorResponse(VolleyError error) {
				ToastUtils.show(GGDetailsPage.this, "加载数据失败");
			}
		});
		// Allows Volley to cache this response.
		jsonObjectRequest.setShouldCache(true);
		mQueue.add(jsonObjectRequest);
		imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the preview at the tapped index, over the full URL list.
				ImagePreviewActivity.showImagePrivew(GGDetailsPage.this, position, appdata.getImgurls());
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isWelcomeadv) {
					startActivity(new Intent(GGDetailsPage.this, MainPage.class));
				}
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed: it opens MainPage and finishes, whatever isWelcomeadv
		// says. Other keys get default handling.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			startActivity((new Intent(GGDetailsPage.this, MainPage.class)));
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * The page name given here must match the one ended in onPause so the analytics SDK pairs
	 * them.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GGDetailsPage"); // 统计页面
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GGDetailsPage"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

}

/*
 * Loads a paged list of collected articles over Volley and shows it in a ListView. onCreate sends
 * the request for the first page, and the success listener passes the JSON to handleResult.
 * handleResult records whether more pages exist, appends the parsed items, and then either
 * refreshes the adapter or attaches it for the first time. The loading flags, page counter and
 * item list are package-private, so the same-package listener classes built with this activity can
 * reach them.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.lorvaria.minecraftchina.adapter.CollectAdapter;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.net.AppRequestQueue;
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.UrlConfig;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门收藏
 */
public class HotCollectActivity extends Activity {

	private ImageView backButton;
	List<NewsRaiders> items ;
	/**
	 * Starts true, and page starts at 1, which matches the page=1 request that onCreate sends.
	 */
	boolean isLoading = true;
	boolean hasNext = true;
	ProgressBar loadingBar;
	AppRequestQueue requestQueue;
	CollectAdapter adapter;
	int page = 1;
	ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotcollection);
		requestQueue = MainApplication.requestQueue;
		items = new ArrayList<NewsRaiders>();
		 backButton = (ImageView) findViewById(R.id.btn_back);
		 listView = (ListView) findViewById(R.id.list);
		 loadingBar = (ProgressBar) findViewById(R.id.loading_tishi);
		 
		 
		
		backButton.setOnClickListener(new HotCollectBackListener(this));
		listView.setOnItemClickListener(new HotCollectItemClickListener(this));
		listView.setOnScrollListener(new HotCollectScrollListener(this));

		String requestUrl = new StringBuilder(String.valueOf(UrlConfig.BASE_URL))
				.append("m=Article&a=lists&page=1&typeid=30361").toString();
		JsonObjectRequest request = new HotCollectRequest(this, requestUrl
				,new HotCollectSuccessListener(this)
				,new HotCollectErrorListener(this));
		// Lets Volley store this response in its cache and answer from it.
		request.setShouldCache(true);
		requestQueue.add(request);
	}

	// 解析返回的数据并刷新列表
	static void handleResult(HotCollectActivity activity, JSONObject object) {
		try {
			// If "next" is missing or not a boolean, the stack trace is printed and hasNext keeps
			// its old value, but the items below are still appended.
			activity.hasNext = object.getBoolean("next");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Results are appended, so each page adds to the list. The adapter is built over the
		// whole list once; later pages only refresh it, so the list keeps its scroll position.
		activity.items.addAll(NetAddress.getTujianData(object));
		if (activity.adapter != null) {
			activity.adapter.notifyDataSetChanged();
			return;
		}
		activity.adapter = new CollectAdapter(activity, activity.items);
		// When the first result adds no items, the adapter is kept but not attached, so the list
		// stays hidden and the loading bar stays visible.
		if (!activity.adapter.isEmpty()) {
			activity.listView.setAdapter(activity.adapter);
			activity.listView.setVisibility(View.VISIBLE);
			activity.loadingBar.setVisibility(View.GONE);
		}
	}

}

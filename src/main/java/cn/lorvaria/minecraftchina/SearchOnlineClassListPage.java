/*
 * Searches the online servers of one category, taken from the launching intent, by keyword and
 * lists the matches. The search button and the keyboard's search action both trim the text and
 * call search. search builds a GET URL from the category and the encoded keyword, shows the
 * spinner and queues a JSON request on the app's shared Volley queue. A reply replaces the list's
 * adapter with a new OnlineRecAdapter and shows the no-result label for a null or empty list. A
 * failure hides the spinner and shows a toast.
 */
package cn.lorvaria.minecraftchina;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.adapter.OnlineRecAdapter;
import cn.lorvaria.minecraftchina.data.OnlineData;
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.ToastUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * Searches the servers of one category (extra "type": zh, pvp, xyx or sc) by keyword, through the
 * same "online" endpoint as KZFragment; rows open OnlineDetailPage like the category lists.
 */
public class SearchOnlineClassListPage extends BaseActivity {
	private ImageView ivBack;
	private EditText searched;
	private Button btn_search;
	private ListView listView;
	private ProgressBar proLoading;
	private TextView layoutNoresult;
	private RequestQueue mQueue;
	/**
	 * Category filter for the URL; a missing extra becomes the empty string, so the request then
	 * carries an empty type parameter.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_online_list);
		mQueue = MainApplication.queue;
		type = getIntent().getStringExtra("type");
		if (type == null) {
			type = "";
		}
		ivBack = (ImageView) findViewById(R.id.btn_back);
		searched = (EditText) findViewById(R.id.searched);
		btn_search = (Button) findViewById(R.id.btn_search);
		listView = (ListView) findViewById(R.id.listview);
		proLoading = (ProgressBar) findViewById(R.id.progress_list);
		layoutNoresult = (TextView) findViewById(R.id.tv_noresult);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(searched.getText().toString().trim());
			}
		});
		searched.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action is consumed; other actions return false so the system
				// still handles them.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(searched.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
	}

	private void search(String keyword) {
		// Text that is empty after trimming sends no request and leaves the current results on
		// screen.
		if (keyword.length() == 0) {
			ToastUtils.show(this, "请输入关键字");
			return;
		}
		// The no-result label from an earlier search is hidden before the new request starts.
		layoutNoresult.setVisibility(View.GONE);
		proLoading.setVisibility(View.VISIBLE);
		String url;
		try {
			// Only page 1 with up to 20 rows is requested; this screen never asks for later pages.
			url = "http://assistant-api.example/index.php?m=wodeshijie&a=online&pageSize=20&page=1&type="
					+ type + "&keyword=" + URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not reached
			// in practice.
			return;
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(JSONObject response) {
						proLoading.setVisibility(View.GONE);
						// Element 1 of the array returned by getOnlineData holds the server list;
						// the cast to List<OnlineData> is unchecked.
						List<OnlineData> result = (List<OnlineData>) NetAddress.getOnlineData(response)[1];
						// A new adapter is set on each reply, so the rows of a previous search are
						// replaced, not appended to.
						listView.setAdapter(new OnlineRecAdapter(SearchOnlineClassListPage.this, result, listView, 1));
						if (result == null || result.size() == 0) {
							layoutNoresult.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						proLoading.setVisibility(View.GONE);
						ToastUtils.show(SearchOnlineClassListPage.this, "暂无数据");
					}
				}) {
			// The first timeout is 2000 ms and up to 10 retries are allowed. On each retry Volley
			// adds timeout × multiplier, so with 1f the timeout doubles: 2000, 4000, 8000 ms and
			// so on.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1f);

			// Overriding the getter makes Volley use this policy without a separate setRetryPolicy
			// call.
			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		mQueue.add(request);
	}
}

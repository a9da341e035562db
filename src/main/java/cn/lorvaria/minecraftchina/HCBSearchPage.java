/*
 * Keeps one keyword and a page counter. search() clears the list and asks for page 1. A scroll
 * that stops on the last row asks for pageNo + 1, but only when the last answer said more pages
 * exist and no request is in flight. NetAddress.getHCBSearchData parses each answer, and its
 * callback appends the rows and records whether a further page exists. Answers for a keyword that
 * has since been replaced are dropped. The loading flag and progress bar are set before each
 * request and are cleared when results arrive or the network request fails.
 */
package cn.lorvaria.minecraftchina;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.adapter.HCBDataAdapter;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.ToastUtils;
import cn.lorvaria.minecraftchina.webinterface.GetDataBackcall;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Searches the item database by name (the equip endpoint of HCBData with a keyword), 20 items a
 * page, the next page loaded on scrolling to the end; a result opens HCBDetailActivity.
 */
public class HCBSearchPage extends BaseActivity {
	private EditText searched;
	private ListView listView;
	private ProgressBar bar;
	private TextView noResult;
	private RequestQueue mQueue;
	private List<NewsRaiders> resultList = new ArrayList<NewsRaiders>();
	private HCBDataAdapter adapter;
	/**
	 * The trimmed text of the last accepted search. load() builds its URL from it, and each answer
	 * is compared against it to spot stale results.
	 */
	private String keyword = "";
	/**
	 * The page last appended to resultList. It changes only when an answer for the current keyword
	 * arrives, so a page that failed is asked for again on the next scroll.
	 */
	private int pageNo = 1;
	/**
	 * Whether the last answer reported another page. It is false until a first answer comes, so
	 * scrolling before any search loads nothing.
	 */
	private boolean next = false;
	/**
	 * True while a request is outstanding, which keeps repeated scroll events from asking for the
	 * same page twice.
	 */
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hcb_search);
		mQueue = MainApplication.queue;
		searched = (EditText) findViewById(R.id.searched);
		listView = (ListView) findViewById(R.id.listview);
		bar = (ProgressBar) findViewById(R.id.progress_list);
		noResult = (TextView) findViewById(R.id.tv_noresult);
		adapter = new HCBDataAdapter(this, resultList);
		listView.setAdapter(adapter);

		((ImageView) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.btn_search)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		searched.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewsRaiders item = (NewsRaiders) listView.getItemAtPosition(position);
				Intent i = new Intent(HCBSearchPage.this, HCBDetailActivity.class);
				i.putExtra("title", item.getTitle());
				i.putExtra("litpic", item.getLitpic());
				i.putExtra("id", item.getAid());
				startActivity(i);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with 20 rows, row 19 visible, next true and pageNo 1, page 2 is
				// requested.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && next && !loading) {
					load(pageNo + 1);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void search() {
		keyword = searched.getText().toString().trim();
		// An empty or whitespace-only entry shows a toast and leaves the current results and
		// keyword checks untouched.
		if (keyword.length() == 0) {
			ToastUtils.show(this, "请输入物品名称");
			return;
		}
		// Old rows are cleared before page 1 is fetched, so results of two keywords never mix.
		resultList.clear();
		adapter.notifyDataSetChanged();
		noResult.setVisibility(View.GONE);
		load(1);
	}

	private void load(final int page) {
		String url;
		try {
			// UTF-8 is a charset every Java platform must support, so the catch branch returns
			// before any request or flag change.
			url = "http://db.itemdata.example/index.php?g=terraria&m=api&a=equip&keyword="
					+ URLEncoder.encode(keyword, "UTF-8") + "&page=" + page + "&pageSize=20";
		} catch (UnsupportedEncodingException e) {
			return;
		}
		loading = true;
		bar.setVisibility(View.VISIBLE);
		// Captures the keyword this request belongs to, so the callback can recognise an answer
		// that arrives after a newer search.
		final String requested = keyword;
		JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				NetAddress.getHCBSearchData(new GetDataBackcall() {
					@SuppressWarnings("unchecked")
					@Override
					public void backcall(Object object) {
						loading = false;
						bar.setVisibility(View.GONE);
						// The answer belongs to an older keyword, so its rows are discarded.
						if (!requested.equals(keyword)) {
							return;
						}
						Object[] result = (Object[]) object;
						// pageNo moves only here. For example, a scroll after page 1 asks for page
						// 2, and pageNo becomes 2 once that page arrives.
						pageNo = page;
						next = (Boolean) result[1];
						resultList.addAll((List<NewsRaiders>) result[0]);
						adapter.notifyDataSetChanged();
						// The empty-result label shows only when the whole list is still empty
						// after this page.
						noResult.setVisibility(resultList.isEmpty() ? View.VISIBLE : View.GONE);
					}

					@Override
					public void errorBackcall(String msg) {
					}
				}, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loading = false;
				bar.setVisibility(View.GONE);
				ToastUtils.show(HCBSearchPage.this, "请检查网络是否连接正常");
			}
		}) {
			// The timeout starts at 2000 ms. Volley adds timeout × 1.0 on each of up to 10
			// retries, so it doubles each time: 2000, 4000, 8000 ms and so on. The policy is kept
			// in a field so the same instance counts the retries across calls.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		mQueue.add(request);
	}
}

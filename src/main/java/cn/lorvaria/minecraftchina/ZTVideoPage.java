/*
 * Shows a list of six categories and a paged list of articles for the chosen one, loaded as JSON
 * through the app-wide Volley queue. Picking a category stores its typeid, cancels requests tagged
 * with this activity, clears the rows and calls intdata for page 1. intdata's response goes to
 * setAdapter. When the user scrolls to the last article row, the next page is fetched while
 * isStatus and next allow it. Tapping an article opens NewsDetailActivity with its aid, title and
 * litpic. Every search control opens SearchPage with one fixed typeid.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.lorvaria.minecraftchina.adapter.FamousVideoAdapter;
import cn.lorvaria.minecraftchina.adapter.NameDataAdapter;
import cn.lorvaria.minecraftchina.data.NameDatas;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.ToastUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZTVideoPage extends Activity {
	private ImageView ivBack;
	/**
	 * Categories in display order. A row's index is the value kept in positionformove and passed
	 * to adapter.setPosition.
	 */
	private List<NameDatas> namelist = new ArrayList<NameDatas>();
	/**
	 * Rows shared with tongyongAdapter: setAdapter and scroll loads append to it, a category click
	 * clears it. Because the adapter holds this same list, notifyDataSetChanged is enough to show
	 * changes.
	 */
	private List<NewsRaiders> tongyongList;
	private FamousVideoAdapter tongyongAdapter;
	private RequestQueue mQueue;
	private NameDataAdapter adapter;
	private ListView list;
	private ListView datalist;
	/**
	 * Index of the selected category; 0 at start, so the first category is highlighted and loaded.
	 */
	private int positionformove = 0;
	/**
	 * The server's "next" flag from the last page read. When false, scroll loads stop. If the key
	 * is missing, getBoolean throws and the old value stays.
	 */
	private boolean next = true;
	/**
	 * Page number of the last page asked for. The scroll listener raises it before a request and
	 * lowers it again on failure.
	 */
	private int pageNo = 1;
	/**
	 * True when no scroll load is in flight; it gates the scroll listener so only one page is
	 * fetched at a time.
	 */
	private boolean isStatus = true;
	private ProgressBar bar;
	/**
	 * Overwritten in intlisten before intdata builds its URL. With positionformove 0, it becomes
	 * 32934, so 30226 is never sent.
	 */
	private int typeid = 30226;
	private EditText searched;
	private Button btn_search;
	private ImageView cancle;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ZhuBoVideoPage"); // 保证 onPageEnd 在onPause
													// 之前调用
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ZhuBoVideoPage"); // 统计页面
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.famouscommentary);
		mQueue = MainApplication.queue;
		tongyongList = new ArrayList<NewsRaiders>();
		// Order matters: the listeners need the views found by intView, and intlisten sets typeid
		// before intdata uses it.
		intView();
		intlisten();
		intdata();
	}

	/**
	 * 初始化视图
	 */
	private void intView() {
		searched = (EditText) findViewById(R.id.searched);
		btn_search = (Button) findViewById(R.id.btn_search);
		cancle = (ImageView) findViewById(R.id.cancle);
		list = (ListView) findViewById(R.id.list);
		datalist = (ListView) findViewById(R.id.data_list);
		bar = (ProgressBar) findViewById(R.id.loading_tishi);
		ivBack = (ImageView) findViewById(R.id.btn_back);
	}

	private void intlisten() {
		namelist.add(new NameDatas("故事版", 32934));
		namelist.add(new NameDatas("虚无世界", 33076));
		namelist.add(new NameDatas("服务器", 33994));
		namelist.add(new NameDatas("红石专题", 34008));
		namelist.add(new NameDatas("命令方块", 34024));
		namelist.add(new NameDatas("暮色森林", 37198));
		adapter = new NameDataAdapter(ZTVideoPage.this, namelist);
		list.setAdapter(adapter);
		// Keeps typeid in step with positionformove using the same values as namelist. An index
		// outside 0 to 5 leaves typeid unchanged.
		switch (positionformove) {
		case 0:
			typeid = 32934;
			break;
		case 1:
			typeid = 33076;
			break;
		case 2:
			typeid = 33994;
			break;
		case 3:
			typeid = 34008;
			break;
		case 4:
			typeid = 34024;
			break;
		case 5:
			typeid = 37198;
			break;

		default:
			break;
		}
		// Scrolls to the selected category and tells the adapter which row to mark as selected.
		list.setSelection(positionformove);
		adapter.setPosition(positionformove);
		adapter.notifyDataSetChanged();
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				list.setSelection(position);
				adapter.setPosition(position);
				adapter.notifyDataSetChanged();
				positionformove = position;
				// The list's items are the NameDatas objects from namelist, so getType gives the
				// typeid stored there, e.g. 34008 for index 3.
				NameDatas result = (NameDatas) list.getItemAtPosition(position);
				typeid = result.getType();
				// Drops the old category's pending requests and rows before loading; intdata then
				// adds page 1 of the new typeid, so pageNo must return to 1 for later scroll loads.
				mQueue.cancelAll(ZTVideoPage.this);
				isStatus = true;
				tongyongList.clear();
				// tongyongAdapter stays null until the first successful load reaches setAdapter.
				if (tongyongAdapter != null) {
					tongyongAdapter.notifyDataSetChanged();
				}
				intdata();
				pageNo = 1;
			}
		});
		datalist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Header and footer rows report id -1 and are ignored. When the list has a header,
				// positions count it, so one is subtracted: with one header, tapped position 3
				// reads tongyongList index 2.
				if (id != -1) {
					NewsRaiders result = new NewsRaiders();
					if (datalist.getHeaderViewsCount() == 0) {
						result = tongyongList.get(position);
					} else {
						result = tongyongList.get(position - 1);
					}
					Intent intent = new Intent(ZTVideoPage.this,
							NewsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("aid", result.getAid());
					bundle.putString("title", result.getTitle());
					bundle.putString("litpic", result.getLitpic());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		datalist.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs on each scroll state change, including when scrolling stops. With 20 rows,
				// count is 20, so the load starts once row 19 is visible.
				if ((view.getLastVisiblePosition() == view.getCount() - 1)
						&& isStatus && next) {
					isStatus = false;
					// After the first load pageNo is 1, so the first scroll load asks for page 2
					// of the current typeid.
					pageNo += 1;
					String url = "http://appapi.example/index.php?m=Article&a=lists&pageSize=20&typeid="
							+ typeid + "&page=" + pageNo;

					JsonObjectRequest jsonobjectrequest = new JsonObjectRequest(
							url, null, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									try {
										next = response.getBoolean("next");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// data[0] holds the parsed rows. The cast to List<NewsRaiders>
									// is unchecked, so a different element type would only fail
									// when a row is used.
									Object[] data = NetAddress
											.getFamousData(response);
									tongyongList
											.addAll((List<NewsRaiders>) data[0]);
									tongyongAdapter.notifyDataSetChanged();
									// isStatus is restored only when the page arrives (or fails), so
									// a second scroll cannot add another page before this one.
									isStatus = true;
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// The failed page is asked for again on the next scroll.
									pageNo -= 1;
									isStatus = true;
								}
							}) {
						// A 2000 ms timeout with up to 10 retries and a backoff of 1.0, so
						// each retry waits the same 2000 ms. One policy per request keeps its
						// retry count.
						private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

						@Override
						public RetryPolicy getRetryPolicy() {
							return retryPolicy;
						}
					};
					// Tagged with the activity so that cancelAll(ZTVideoPage.this) on a category
					// change drops this page request.
					jsonobjectrequest.setTag(ZTVideoPage.this);
					jsonobjectrequest.setShouldCache(true);
					mQueue.add(jsonobjectrequest);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searched.setText("");
			}
		});
		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZTVideoPage.this,
						SearchPage.class);
				// Unlike ZTPage, the search always sends 34778, whatever category is selected.
				intent.putExtra("typeid", 34778);
				intent.putExtra("type", "typeid");
				startActivity(intent);
			}
		});
		// Same pattern as in ZTPage: dropping focusability stops focus from returning and
		// relaunching SearchPage after the user comes back.
		searched.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					searched.setFocusable(false);
					searched.setFocusableInTouchMode(false);
					Intent intent = new Intent(ZTVideoPage.this,
							SearchPage.class);
					intent.putExtra("typeid", 34778);
					intent.putExtra("type", "typeid");
					startActivity(intent);
				}
			}
		});
		searched.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZTVideoPage.this,
						SearchPage.class);
				intent.putExtra("typeid", 34778);
				intent.putExtra("type", "typeid");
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
	 * Shows the progress bar and requests page 1 of the current typeid, 20 rows per page. On
	 * success setAdapter fills the list; on error the bar is hidden and a network toast is shown.
	 * pageNo is not touched here.
	 */
	private void intdata() {
		bar.setVisibility(View.VISIBLE);
		String url = "http://appapi.example/index.php?m=Article&a=lists&page=1&pageSize=20&typeid="
				+ typeid + "&fv";
		JsonObjectRequest jsonobjectrequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setAdapter(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						bar.setVisibility(View.GONE);
						ToastUtils.show(ZTVideoPage.this, "请检查网络是否连接正常");
					}
				}) {
			// 2000 ms timeout, up to 10 retries, backoff 1.0, so each retry also waits 2000 ms.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		// Same tag as the scroll loads, so a category change cancels this request too.
		jsonobjectrequest.setTag(this);
		jsonobjectrequest.setShouldCache(true);
		mQueue.add(jsonobjectrequest);
	}

	/**
	 * 适配器
	 */
	private void setAdapter(JSONObject jsonObject) {
		try {
			next = jsonObject.getBoolean("next");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Object[] data = NetAddress.getFamousData(jsonObject);
		tongyongList.addAll((List<NewsRaiders>) data[0]);
		tongyongAdapter = new FamousVideoAdapter(ZTVideoPage.this, tongyongList);
		if (!tongyongAdapter.isEmpty()) {
			datalist.setAdapter(tongyongAdapter);
			datalist.setVisibility(View.VISIBLE);
			bar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

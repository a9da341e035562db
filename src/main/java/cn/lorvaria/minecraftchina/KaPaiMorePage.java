/*
 * Lists the articles of one category in a grid, fetched from the portal twenty at a time. onCreate
 * reads the category id and title from the extras, builds the views, requests page 1, and adds a
 * scroll listener that asks for the following page when the last item is shown, the last next flag
 * permits more and no other load is pending. Network callbacks read the JSON and post a task to a
 * main-looper handler, and that task updates the shared list and the views. A failed request goes
 * through errorLogView, which hides the loading hint and shows the no-result layout only while the
 * list is empty.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.adapter.TongYongList2Adapter;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.util.AppManager;
import cn.lorvaria.minecraftchina.util.MessageHandler;
import cn.lorvaria.minecraftchina.util.NetAddress;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 《卡牌》 列表页面
 */
public class KaPaiMorePage extends Activity {

	private List<NewsRaiders> tongyongList;

	private TongYongList2Adapter tongyongAdapter;

	/**
	 * Starts at 1 for the page initData loads, so the first scroll load asks for page 2.
	 */
	private int pageNo = 1;// 当前请求的页数，每加载一次更多加1

	/**
	 * Guards against a second load-more starting while one is pending; it is reset when the
	 * response or the error comes back.
	 */
	private boolean isStatus = true;

	private GridView gridView;

	private View loadingTishi;

	private RelativeLayout noResult;

	private ImageView ivBack;

	private int sid;

	/**
	 * Last value of the response's next flag; while it is false, reaching the end starts no
	 * request. A response without the flag leaves it unchanged.
	 */
	private boolean next = true;

	private RelativeLayout loadMoreView;

	private RequestQueue mQueue;

	/**
	 * Built on the main looper; network callbacks send it HandlerMission tasks that change the
	 * list and the views.
	 */
	private Handler messageHandler;

	private String title;

	private ImageView btn_search;

	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kapai_list_more);

		this.messageHandler = new MessageHandler(Looper.getMainLooper());
		// Shares the application-wide request queue instead of creating one for this page.
		this.mQueue = MainApplication.queue;
		this.tongyongList = new ArrayList<NewsRaiders>();

		Bundle extras = getIntent().getExtras();
		// Without extras, sid stays 0 and the title stays null. Both are read before initView,
		// which puts the title on screen.
		if (extras != null) {
			this.sid = extras.getInt("sid");
			title = extras.getString("title");
		}
		initView();
		initData("");
		initClick();

		// 上拉加载更多
		gridView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The end is checked only when the scroll state changes. With 20 items shown, last
				// visible position 19 equals count minus 1, so the next page loads.
				if (view.getLastVisiblePosition() == (view.getCount() - 1) && isStatus && next == true) {
					isStatus = false;
					// Raised before the request; a failed request lowers it again, so the next scroll
					// asks for that page once more.
					pageNo = pageNo + 1;
					final String url = "http://portal.example/index.php?m=Article&a=lists&pageSize=20&typeid="
							+ KaPaiMorePage.this.sid + "&page=" + pageNo;
					JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							try {
								// Read before the task is posted; if the flag is missing, the
								// previous value stays and loading may go on.
								next = response.getBoolean("next");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Message m = Message.obtain();
							m.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									tongyongList.addAll(NetAddress.getTujianData(response));
									if (!next) {
										loadMoreView.setVisibility(View.GONE);
									}
									tongyongAdapter.notifyDataSetChanged();
									// Released only after the new page is in the list and the grid
									// has been notified.
									isStatus = true;
								}
							};
							messageHandler.sendMessage(m);
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Undoes the early increment so the failed page number is requested
							// again.
							pageNo = pageNo - 1;
							isStatus = true;
							errorLogView();
						}
					}){
						// Each attempt times out after 2000 ms and up to 10 retries follow. With a
						// backoff multiplier of 1.0 the timeout stays at 2000 ms, so an
						// unreachable server fails after about 11 attempts, roughly 22 seconds.
						private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2*1000, 10, 1.0f);

						@Override
						public RetryPolicy getRetryPolicy() {
							return retryPolicy;
						}
					};

					// Responses may be served from the request cache.
					jsonRequest.setShouldCache(true);
					mQueue.add(jsonRequest);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		
		// Paired with the finishActivity call in onDestroy.
		AppManager.getAppManager().addActivity(this);
	}

	private void initView() {
		loadMoreView = (RelativeLayout) findViewById(R.id.layout_loading);
		gridView = (GridView) findViewById(R.id.grid_tongyong);
		this.noResult = (RelativeLayout) findViewById(R.id.tongyong_none_result_layout);
		this.loadingTishi = findViewById(R.id.loading_tishi);
		ivBack = (ImageView) findViewById(R.id.btn_back);
		btn_search = (ImageView) findViewById(R.id.btn_search);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);
	}

	/**
	 * May run off the main thread; the view changes are posted to the handler. The no-result
	 * layout is shown only while no item is listed, so a failed later page leaves the grid as it is.
	 */
	public void errorLogView() {
		Message m = Message.obtain();
		m.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				loadingTishi.setVisibility(View.GONE);
				if (tongyongList.isEmpty()) {
					noResult.setVisibility(View.VISIBLE);
				}
			}
		};
		messageHandler.sendMessage(m);
	}

	// 添加事件
	private void initClick() {
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KaPaiMorePage.this.finish();
			}
		});
		
		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(KaPaiMorePage.this,SearchPage.class);
				// Hands the search page this category's id under typeid.
				intent.putExtra("typeid", sid);
				intent.putExtra("type", "typeid");
				startActivity(intent);
			}
		});

		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items come from the adapter over tongyongList; title, litpic and aid are passed
				// on to the detail page.
				NewsRaiders item = (NewsRaiders) gridView.getItemAtPosition(position);
				Intent intent = new Intent(KaPaiMorePage.this, NewsDetailActivity.class);
				intent.putExtra("title", item.getTitle());
				intent.putExtra("litpic", item.getLitpic());
				intent.putExtra("aid", item.getAid());
				startActivity(intent);
			}
		});
	}

	/**
	 * Always requests page 1. Later pages come from the scroll listener, which uses the same URL
	 * form and retry policy.
	 */
	public void initData(String typename) {
		final String url = "http://portal.example/index.php?m=Article&a=lists&pageSize=20&page=1&typeid=" + this.sid;
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				setAdapter(response);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				errorLogView();
			}
		}){
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2*1000, 10, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		jsonRequest.setShouldCache(true);
		mQueue.add(jsonRequest);
	}

	/**
	 * Builds the grid's adapter over the shared list, so later pages only need
	 * notifyDataSetChanged. The next flag decides whether the load-more view appears, and an empty
	 * first page shows the no-result layout instead of the grid.
	 */
	private void setAdapter(final JSONObject response) {
		try {
			next = response.getBoolean("next");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message m = Message.obtain();
		m.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				tongyongList.addAll(NetAddress.getTujianData(response));
				tongyongAdapter = new TongYongList2Adapter(KaPaiMorePage.this, tongyongList);
				if (next) {
					loadMoreView.setVisibility(View.VISIBLE);
				}
				if (!tongyongAdapter.isEmpty()) {
					gridView.setAdapter(tongyongAdapter);
					gridView.setVisibility(View.VISIBLE);
					loadingTishi.setVisibility(View.GONE);
					noResult.setVisibility(View.GONE);
				} else {
					noResult.setVisibility(View.VISIBLE);
					loadingTishi.setVisibility(View.GONE);
				}
			}
		};
		messageHandler.sendMessage(m);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * As in the other pages, the name passed to onPageEnd matches the one given to onPageStart in
	 * onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		//百度统计
		StatService.onPause(this);
		//友盟统计
		MobclickAgent.onPageEnd("KaPaiMorePage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//百度统计
		StatService.onResume(this);
		//友盟统计
		MobclickAgent.onPageStart("KaPaiMorePage");
		MobclickAgent.onResume(this);
	}

}

/*
 * Lists the articles of one typeid in a grid, twenty per page, and opens a detail screen when an
 * item is tapped. initData checks connectivity on a worker thread and requests page 1; each later
 * page is requested when a scroll state change finds the last item visible. Two flags coordinate
 * paging: isStatus blocks a second page request while one is pending, and next holds the server's
 * "next" value so paging stops once it is false. Responses change the UI only through
 * messageHandler on the main looper. The search box and the search button only open SearchPage
 * with the typeid.
 */
package cn.lorvaria.minecraftchina;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.lorvaria.minecraftchina.adapter.TongYongList2Adapter;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.util.MessageHandler;
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.NetTool;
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

public class PetsCollectPage extends BaseActivity {
	private GridView gridView;
	private RelativeLayout loadMoreView;
	private List<NewsRaiders> petscollectList;
	private TongYongList2Adapter petscollectAdapter;
	private RelativeLayout noResult;
	private View loadingTishi;
	private RequestQueue mQueue;
	private ImageView ivBack, cancle;
	private Handler messageHandler;
	private EditText searched;
	private Button btn_search;
	private String title;
	private int typeid;
	/**
	 * isStatus is true while no page request is pending; next starts true and is replaced by each
	 * response's "next" boolean.
	 */
	private boolean isStatus = true, next = true;
	/**
	 * The page last requested; getNetData always fetches page 1, and scrolling raises this counter
	 * from there.
	 */
	private int pageNo = 1;
	private RelativeLayout rl_header;
	/**
	 * Only set here, so the first load requests the unfiltered list.
	 */
	private String keyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pets_list);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;

		petscollectList = new ArrayList<NewsRaiders>();
		// Defaults to 0 when the starting intent has no "typeid" extra; it is sent in every
		// request URL and every search intent.
		typeid = this.getIntent().getIntExtra("typeid", 0);
		title = this.getIntent().getStringExtra("title");
		initView();
		initData();
		initClick();
		
		// Paging is checked only when the scroll state changes (start, fling, stop), not on every
		// scroll frame, since onScroll below is empty.
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with 20 items loaded, count - 1 is 19; once item 19 is visible, no
				// request is pending and next is true, page 2 is requested.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& isStatus && next) {
					isStatus = false;
					// Incremented before the request; a failed request lowers it again, so the
					// next scroll asks for that page once more.
					pageNo++;
					String url = "http://api.portal.example/index.php?m=Article&a=lists&pageSize=20&typeid="
							+ typeid + "&page=" + pageNo;
					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
							url, null, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(
										final JSONObject response) {
									try {
										// If the key is missing or not a boolean, the exception is
										// logged and next keeps its previous value.
										next = response.getBoolean("next");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Message message = Message.obtain();
									message.obj = new MessageHandler.HandlerMission() {
										@Override
										public void exec() {
											// Appends to the list the adapter already shows, then
											// notifies it. isStatus is reset only after the
											// append, on the same main thread as the scroll
											// events, so no new page request can start before
											// these items are in.
											petscollectList
													.addAll(NetAddress
															.getTujianData(response));
											if (next == false) {
												loadMoreView
														.setVisibility(View.GONE);
											}
											petscollectAdapter
													.notifyDataSetChanged();
											isStatus = true;
										}
									};
									messageHandler.sendMessage(message);
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// Undoes the increment so the same page is requested on the
									// next qualifying scroll.
									pageNo--;
									isStatus = true;
									errorLogView();
								}
							}) {
						private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1f);

						@Override
						public RetryPolicy getRetryPolicy() {
							return retryPolicy;
						}
					};
					// The guard is reset when the response or the error arrives, so no other
					// scroll event starts a second request before this one finishes.
					jsonObjectRequest.setShouldCache(true);
					mQueue.add(jsonObjectRequest);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void initView() {
		loadMoreView = (RelativeLayout) findViewById(R.id.layout_loading);
		gridView = (GridView) findViewById(R.id.grid_pets);
		noResult = (RelativeLayout) findViewById(R.id.pets_none_result_layout);
		loadingTishi = findViewById(R.id.loading_tishi);
		ivBack = (ImageView) findViewById(R.id.btn_back);
		searched = (EditText) findViewById(R.id.searched);
		btn_search = (Button) findViewById(R.id.btn_search);
		cancle = (ImageView) findViewById(R.id.cancle);
		rl_header = (RelativeLayout) findViewById(R.id.title);

	}

	/**
	 * The connectivity check runs off the main thread; the offline branch still changes views only
	 * through messageHandler.
	 */
	private void initData() {
		new Thread() {
			public void run() {
				if (NetTool.isConnecting(PetsCollectPage.this)) {
					getNetData(keyword);
				} else {
					Message msg = Message.obtain();
					msg.obj = new MessageHandler.HandlerMission() {
						@Override
						public void exec() {
							gridView.setVisibility(View.GONE);
							loadingTishi.setVisibility(View.GONE);
							noResult.setVisibility(View.VISIBLE);
						}
					};
					messageHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	public void getNetData(String keyword) {
		// Clears any earlier items so this call starts again from page 1.
		petscollectList.clear();
		// Example with typeid 5 and an empty keyword: the URL ends in page=1&typeid=5&keyword=
		// with nothing after the last equals sign.
		String url = "http://api.portal.example/index.php?m=Article&a=lists&&pageSize=20&page=1&typeid="
				+ typeid + "&keyword=" + keyword;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						try {
							next = response.getBoolean("next");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								petscollectList.addAll(NetAddress
										.getTujianData(response));
								// A new adapter is built for each first-page response, and later
								// pages notify this instance; the grid is given it only when the
								// list is non-empty.
								petscollectAdapter = new TongYongList2Adapter(
										PetsCollectPage.this, petscollectList);
								// loadMoreView is shown only when the server says more pages
								// exist; paging hides it again once next turns false.
								if (next) {
									loadMoreView.setVisibility(View.VISIBLE);
								}
								if (petscollectAdapter.isEmpty() == false) {
									gridView.setAdapter(petscollectAdapter);
									gridView.setVisibility(View.VISIBLE);
									loadingTishi.setVisibility(View.GONE);
									noResult.setVisibility(View.GONE);
								} else {
									noResult.setVisibility(View.VISIBLE);
									loadingTishi.setVisibility(View.GONE);
								}
							}
						};
						messageHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed first page leaves the list empty, so errorLogView shows the
						// no-result view.
						errorLogView();
					}
				}) {
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		jsonObjectRequest.setShouldCache(true);
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * Shared by first-page and paging errors; the no-result view is shown only while no item is
	 * listed, so a failed paging request leaves the grid as it is.
	 */
	public void errorLogView() {
		Message message = Message.obtain();
		message.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				loadingTishi.setVisibility(View.GONE);
				if (petscollectList.isEmpty()) {
					noResult.setVisibility(View.VISIBLE);
				}
			}
		};
		messageHandler.sendMessage(message);
	}

	private void initClick() {
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searched.setText("");
			}
		});

		// The button, the focus change and the click on the search field all open SearchPage with
		// the same three extras; change all three together.
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PetsCollectPage.this,
						SearchPage.class);
				intent.putExtra("typeid", typeid);
				intent.putExtra("type", "typeid");
				intent.putExtra("intenttype", 1);
				startActivity(intent);
			}
		});

		searched.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The search field is a launcher for SearchPage. Dropping focusability stops it
				// from taking focus and opening the page again; later taps reach the click listener.
				if (hasFocus) {
					searched.setFocusable(false);
					searched.setFocusableInTouchMode(false);
					Intent intent = new Intent(PetsCollectPage.this,
							SearchPage.class);
					intent.putExtra("typeid", typeid);
					intent.putExtra("type", "typeid");
					intent.putExtra("intenttype", 1);
					startActivity(intent);
				}
			}
		});
		searched.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PetsCollectPage.this,
						SearchPage.class);
				intent.putExtra("typeid", typeid);
				intent.putExtra("type", "typeid");
				intent.putExtra("intenttype", 1);
				startActivity(intent);
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PetsCollectPage.this.finish();
			}
		});
		// getItemAtPosition returns the adapter's entry as a NewsRaiders; its aid, title and
		// litpic are passed to NewsDetailActivity.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsRaiders nr = (NewsRaiders) gridView.getItemAtPosition(position);
				Intent intent = new Intent(PetsCollectPage.this, NewsDetailActivity.class);
				intent.putExtra("aid", nr.getAid());
				intent.putExtra("title", nr.getTitle());
				intent.putExtra("litpic", nr.getLitpic());
				startActivity(intent);
			}
		});
	}

	/**
	 * Each analytics pause call here pairs with the matching resume call in onResume, and both use
	 * the same page-name string.
	 */
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPageEnd("PetsCollectPage");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("PetsCollectPage");
		MobclickAgent.onResume(this);
	}
}

/*
 * Shows a pull-to-refresh, paged list of downloadable entries for the category in the fragment
 * arguments, and opens a detail page for a tapped row. Each load runs a GetDataTask that only
 * builds the URL and queues a Volley request. The response goes to setData, which parses it and
 * posts the list changes to a main-looper handler. pageNo, next, isFromSearch and searchKey are
 * shared by the refresh listener, the bottom-load listener and setParams, so refreshes and
 * searches restart at page 1 and later loads reuse the last search.
 */
package cn.lorvaria.minecraftchina.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.ResManagerDetailPngPage;
import cn.lorvaria.minecraftchina.adapter.ResManagerAdapterPng;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.download.DownloadManager;
import cn.lorvaria.minecraftchina.download.DownloadService;
import cn.lorvaria.minecraftchina.util.MessageHandler;
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.ToastUtils;
import cn.lorvaria.minecraftchina.view.DropDownListView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ResManagerDownListPngFragment extends Fragment {
	private View view;

	private List<NewsRaiders> newsList;
	private DropDownListView listView;
	private ProgressBar pbLoading;
	private ResManagerAdapterPng newsRaidersAdapter;
	private int typeid;
	private int typekey;
	private DownloadManager downloadManager;

	/**
	 * Next page to request. It starts at 1, is set back to 1 by a refresh or search, and setData
	 * advances it only after a non-empty page whose next flag is true.
	 */
	public int pageNo = 1;
	private boolean next = false;
	/**
	 * Once setParams has run, pull-to-refresh repeats the search with searchKey instead of loading
	 * the plain list.
	 */
	private boolean isFromSearch = false;
	private String searchKey = "";

	private int pagetype = 0;// 0:全部，1、最热

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ResManagerDownListPngFragment");
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ResManagerDownListPngFragment");
		// The adapter exists only after a first successful load; notifying it here redraws the
		// rows from the list's current contents when the page comes back.
		if (newsRaidersAdapter != null) {
			newsRaidersAdapter.notifyDataSetChanged();
		}
		StatService.onResume(this);
	}

	private Handler messageHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.resmanage_down_list, null);
		view.findViewById(R.id.title).setVisibility(View.GONE);
		ViewUtils.inject(getActivity());
		downloadManager = DownloadService.getDownloadManager(getActivity());
		// Response callbacks wrap their view changes in HandlerMission objects and send them to
		// this handler on the main looper rather than touching views themselves.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		newsList = new ArrayList<NewsRaiders>();
		// typeid defaults to 0 and selects the category in the request URL; typekey is handed to
		// the adapter and passed to the detail page as restype.
		typeid = getArguments().getInt("typeid", 0);
		typekey = getArguments().getInt("typekey");

		pagetype = getArguments().getInt("pagetype", 0);
		initView();
		initClick();

		new GetDataTask(true, false, "").execute();
		return view;
	}

	private void initView() {
		listView = (DropDownListView) view.findViewById(R.id.listview_raiders);
		pbLoading = (ProgressBar) view
				.findViewById(R.id.progress_list_raiders);
	}

	private void initClick() {
		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {

			@Override
			public void onDropDown() {
				// Paging restarts before the task reads pageNo to build its URL.
				pageNo = 1;
				if (isFromSearch) {
					new GetDataTask(true, true, searchKey).execute();
				} else {
					new GetDataTask(true, false, "").execute();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsRaiders itemEntity = new NewsRaiders();
				if (listView.getHeaderViewsCount() == 0) {
					itemEntity = (NewsRaiders) listView
							.getItemAtPosition(position);
				} else {
					itemEntity = (NewsRaiders) listView
							.getItemAtPosition(position);
				}
				Intent intent = new Intent(getActivity(),
						ResManagerDetailPngPage.class);
				Bundle bundle = new Bundle();
				bundle.putString("aid", itemEntity.getAid());
				bundle.putString("title", itemEntity.getTitle());
				bundle.putString("litpic", itemEntity.getLitpic());
				bundle.putString("writer", itemEntity.getWriter());
				bundle.putString("type", itemEntity.getTypename());
				bundle.putString("shorttitle", itemEntity.getShortTitle());
				bundle.putString("url", itemEntity.getUrl());
				bundle.putString("des", itemEntity.getDesc());
				bundle.putString("downios", itemEntity.getDownios());
				bundle.putString("vision", itemEntity.getVersion());
				bundle.putInt("restype", typekey);
				bundle.putInt("clickCount", itemEntity.getClick());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Data reaches the list through the Volley listeners, not through the task result:
	 * doInBackground returns null and no onPostExecute is defined.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		private boolean isDropDown;
		private String keyWord;
		private boolean isSearch = false;

		public GetDataTask(boolean isDropDown, boolean isSearch, String keyWord) {
			this.isDropDown = isDropDown;
			this.isSearch = isSearch;
			this.keyWord = keyWord;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			String url = "";
			String key = keyWord;
			try {
				// If encoding throws, the keyword is sent as given; an empty keyword gives an
				// empty keyword parameter.
				key = URLEncoder.encode(keyWord, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Any pagetype other than 0 adds click ordering; both variants ask for 10 items of
			// page pageNo.
			if (pagetype == 0) {
				url = "http://api.example/index.php?m=Wodeshijie&a=cundang&typeid="
						+ typeid + "&pageSize=10&page=" + pageNo + "&keyword=" + key;
			} else {
				url = "http://api.example/index.php?m=Wodeshijie&a=cundang&order=click&typeid="
						+ typeid
						+ "&pageSize="
						+ "10"
						+ "&page="
						+ pageNo
						+ "&keyword=" + key ;
			}
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					JsonObjectRequest.Method.GET, url, (JSONObject) null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							setData(isDropDown, isSearch, response, keyWord);
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure the spinner and both list-end indicators are reset and a
							// toast is shown; pageNo and the list keep their values.
							Message m = Message.obtain();
							m.obj = new MessageHandler.HandlerMission() {

								@Override
								public void exec() {
									pbLoading.setVisibility(View.GONE);
									listView.onDropDownComplete(null);
									listView.onBottomComplete();
									ToastUtils.show(getActivity(), "没有攻略");
								}
							};
							messageHandler.sendMessage(m);
						}
					}) {
				// The first attempt times out after 2000 ms, and Volley allows up to 10 retries.
				// Each retry adds timeout × 1.0, so the waits grow 2000, 4000, 8000 ms and so on.
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

				@Override
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;
				}
			};
			jsonRequest.setShouldCache(true);
			mQueue.add(jsonRequest);
			return null;
		}

	}

	private void setData(final boolean isDropDown, final boolean isSearch,
			JSONObject response, final String keyWord) {
		// result[0] is read as the Boolean more-pages flag and result[1] as the parsed list, which
		// can be null or empty.
		final Object[] result = NetAddress
				.getNewsRaidersPiFuData(response);
		next = (Boolean) result[0];
		Message m = Message.obtain();
		m.obj = new MessageHandler.HandlerMission() {

			@Override
			public void exec() {

				// An empty or missing page ends paging and the loading; a refresh or a new search
				// that finds nothing empties the list.
				if (result[1] == null || ((List<NewsRaiders>) result[1]).size() <= 0) {
					pbLoading.setVisibility(View.GONE);
					if (isDropDown) {
						newsList.clear();
						if (newsRaidersAdapter != null) {
							newsRaidersAdapter.notifyDataSetChanged();
						}
					}
					listView.setHasMore(false);
					listView.onBottomComplete();
					listView.onDropDownComplete(null);
					ToastUtils.show(getActivity(), "没有攻略");
					return;
				}

				pbLoading.setVisibility(View.GONE);
				listView.setOnBottomStyle(true);
				// Example: a full page 1 with next true moves pageNo to 2 for the bottom load.
				// With next false, the list is marked as having no more pages.
				if (next) {
					pageNo++;
				} else {
					listView.setHasMore(false);
				}
				// A refresh or new search replaces the list contents and binds a new adapter; a
				// bottom load appends and notifies the existing adapter.
				if (isDropDown) {
					listView.setDropDownStyle(true);
					newsList.clear();
					newsList.addAll((List<NewsRaiders>) result[1]);
					// A short page (fewer than the 10 requested) turns off the drop-down style,
					// but only when the list has header views.
					if (((List<NewsRaiders>) result[1]).size() < 10) {
						if (listView.getHeaderViewsCount() != 0) {
							listView.setDropDownStyle(false);
						}
					}
					// Bottom loads are wired here after each refresh and repeat that refresh's
					// query; with isSearch they pass the same keyword.
					listView.setOnBottomListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isSearch) {
								new GetDataTask(false, true, keyWord).execute();
							} else {
								new GetDataTask(false, false, "").execute();
							}

						}
					});

                    // The adapter needs the activity, so it is only rebuilt while the fragment is
                    // attached.
                    if (getActivity()!=null){
                        newsRaidersAdapter = new ResManagerAdapterPng(
                                getActivity(), newsList,typekey,pagetype);
                        listView.setAdapter(newsRaidersAdapter);
                    }
					SimpleDateFormat format = new SimpleDateFormat(
							"MM-dd HH:mm:ss");
					listView.onDropDownComplete("更新于" + format.format(new Date()));

					if (!next) {
						listView.setHasMore(false);
						listView.onBottomComplete();
					}
				} else {
					// Append path: the adapter was built by the refresh that installed the bottom
					// listener, and pageNo was already advanced above.
					newsList.addAll((List<NewsRaiders>) result[1]);
					newsRaidersAdapter.notifyDataSetChanged();
					listView.onBottomComplete();
				}

			}
		};
		messageHandler.sendMessage(m);
	}

	private RequestQueue mQueue;

	/**
	 * Starts a search from outside with page 1, a remembered keyword and a replacing load. Later
	 * refreshes and bottom loads keep using this keyword.
	 */
	public void setParams(String keyword) {
		pageNo = 1;
		searchKey = keyword;
		isFromSearch = true;
		new GetDataTask(true, true, keyword).execute();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Saves the download manager's info list only if a list was ever shown and a manager
			// was obtained; a database error is logged, not rethrown.
			if (newsRaidersAdapter != null && downloadManager != null) {
				downloadManager.backupDownloadInfoList();
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
}

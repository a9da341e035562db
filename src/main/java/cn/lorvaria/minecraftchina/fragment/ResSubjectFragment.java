/*
 * Shows a pull-to-refresh, paged list of collections for the typeid in the fragment arguments,
 * fetched 20 per page. GetDataTask only builds the URL through getUrl and queues a Volley request.
 * The response listener parses the reply, stores the more-pages flag in next and posts the list
 * update to a main-looper handler. pageNo and next are shared by the refresh listener, the
 * bottom-load listener and the response handling, and restype is passed to every adapter built.
 */
package cn.lorvaria.minecraftchina.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.adapter.ResSubjectAdapter;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 *   专题列表
 */
@SuppressLint("ValidFragment")
public class ResSubjectFragment extends Fragment {

	private View view;
	private DropDownListView listView;
	private ProgressBar proLoading;
	private List<NewsRaiders> newsList;
	private ResSubjectAdapter newsRaidersAdapter;
	private Handler messageHandler;
	private RequestQueue mQueue;
	private int typeid;
	private int restype;

	/**
	 * Next page to request. A refresh resets it to 1, and each non-empty page handled by the
	 * normal path advances it.
	 */
	private int pageNo = 1;
	private boolean next = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = View.inflate(getActivity(), R.layout.practicaldata_list, null);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		newsList = new ArrayList<NewsRaiders>();
		typeid = getArguments().getInt("typeid");
		restype = getArguments().getInt("restype", 0);
		initView();
		initData();
		// The initial load is treated as a refresh of page 1.
		new GetDataTask(true).execute();
		return view;
	}

	private void initView() {
		listView = (DropDownListView) view.findViewById(R.id.listview);
		proLoading = (ProgressBar) view.findViewById(R.id.progress_list);

	}

	private void initData() {
		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {

			@Override
			public void onDropDown() {
				// Reset before the task builds its URL through getUrl, which reads pageNo.
				pageNo = 1;
				new GetDataTask(true).execute();
			}
		});

	}

	private class GetDataTask extends AsyncTask<Void, Void, List<NewsRaiders>> {
		private boolean isDropDown;

		public GetDataTask(boolean isDropDown) {
			this.isDropDown = isDropDown;
		}

		@Override
		protected List<NewsRaiders> doInBackground(Void... params) {
			String url = getUrl(typeid);

			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					JsonObjectRequest.Method.GET, url, (JSONObject) null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							final Object[] result = NetAddress
									.getNewsRaidersPiFuData(response);
							// Stored before the handler runs, so exec sees this response's flag.
							next = (Boolean) result[0];
							Message m = Message.obtain();
							m.obj = new MessageHandler.HandlerMission() {

								@Override
								public void exec() {

									// When the server reports no more pages after the first page,
									// its items are added and a new adapter is built over the list.
									if (!next && pageNo != 1) {
										// Example: page 2 arrives with next false. pageNo stays 2,
										// the items are appended, and the list is rebound to a
										// fresh adapter and marked as having no more pages. A
										// refresh sets pageNo to 1 first, so this branch normally
										// serves bottom loads.
										newsList.addAll((List<NewsRaiders>) result[1]);
										newsRaidersAdapter = new ResSubjectAdapter(
												getActivity(), newsList, listView,1,restype);
										listView.setAdapter(newsRaidersAdapter);
										listView.setHasMore(false);
										listView.onBottomComplete();
									} else {
										// An empty page ends the loading; an empty refresh
										// empties the list.
										if (result[1] == null
												|| ((List<NewsRaiders>) result[1])
														.size() <= 0) {
											proLoading.setVisibility(View.GONE);
											if (isDropDown) {
												newsList.clear();
												if (newsRaidersAdapter != null) {
													newsRaidersAdapter.notifyDataSetChanged();
												}
											}
											listView.setHasMore(false);
											listView.onBottomComplete();
											listView.onDropDownComplete(null);
											ToastUtils.show(getActivity(),
													"没有数据");
											return;
										}

										proLoading.setVisibility(View.GONE);
										
										// Any non-empty page on this path advances pageNo,
										// whatever next says.
										pageNo++;
										if (isDropDown) {
											// A refresh replaces the list object itself with the
											// parsed list instead of clearing it. The adapter
											// built below holds the new list, and later appends go
											// into it.
											newsList = (List<NewsRaiders>) result[1];
											// Pages are requested 20 at a time. With 10 or fewer
											// items, a refresh turns off both list styles and
											// marks the end; for example, 8 items leave no bottom
											// load, while 15 keep both styles on.
											if (newsList.size() <= 10) {
												listView.setDropDownStyle(false);
												listView.setOnBottomStyle(false);
												listView.setHasMore(false);
											} else {
												listView.setDropDownStyle(true);
												listView.setOnBottomStyle(true);
											}
											// Installed on every refresh; each click loads the
											// next page as an append.
											listView.setOnBottomListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {

													new GetDataTask(false)
															.execute();
												}
											});
											newsRaidersAdapter = new ResSubjectAdapter(
													getActivity(), newsList,
													listView,1,restype);
											listView.setAdapter(newsRaidersAdapter);
											SimpleDateFormat format = new SimpleDateFormat(
													"MM-dd HH:mm:ss");
											listView.onDropDownComplete("更新于"
													+ format.format(new Date()));
										} else {
											// Append path: the adapter was built by the refresh
											// that installed the bottom listener.
											newsList.addAll((List<NewsRaiders>) result[1]);
											newsRaidersAdapter
													.notifyDataSetChanged();
											listView.onBottomComplete();
										}
									}

								}
							};
							messageHandler.sendMessage(m);
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure only the loading indicators are reset and a toast is
							// shown; pageNo and the list stay unchanged.
							Message m = Message.obtain();
							m.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									proLoading.setVisibility(View.GONE);
									listView.onDropDownComplete(null);
									listView.onBottomComplete();
									ToastUtils.show(getActivity(), "没有数据");
								}
							};
							messageHandler.sendMessage(m);
						}
					}) {
				// The first attempt times out after 2000 ms, and Volley allows up to 10 retries.
				// Each retry grows the timeout by the 1.0 multiplier.
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

				@Override
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;
				}
			};
			jsonRequest.setShouldCache(true);
			mQueue.add(jsonRequest);
			return newsList;
		}
	}

	/**
	 * Builds the URL for 20 items of the current pageNo in the given category, reading pageNo when
	 * called.
	 */
	private String getUrl(int typeid) {

		return "http://api.example/index.php?m=Heji&a=lists&pageSize=20&page="
				+ pageNo + "&typeid=" + typeid;
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}

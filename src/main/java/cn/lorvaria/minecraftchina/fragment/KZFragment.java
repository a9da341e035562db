/*
 * Loads a paged list of OnlineData from a JSON endpoint through the shared Volley queue. It shows
 * the list in a DropDownListView that supports pull-to-refresh and a bottom tap to load more.
 * onCreateView reads the "type" argument, binds views and starts a refreshing load. A pull resets
 * pageNo to 1 and reloads, while the bottom listener starts appending loads. GetDataTask only
 * enqueues the request. Its response and error listeners wrap UI work in
 * MessageHandler.HandlerMission objects sent to a main-looper handler. pageNo and next carry
 * paging state from one load to the next.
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
import android.widget.TextView;

import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.adapter.OnlineRecAdapter;
import cn.lorvaria.minecraftchina.data.OnlineData;
import cn.lorvaria.minecraftchina.util.MessageHandler;
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.ToastUtils;
import cn.lorvaria.minecraftchina.view.DropDownListView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class KZFragment extends Fragment {
	/**
	 * The "type" argument appended to every request URL. It is an empty string when the argument
	 * is absent.
	 */
	private String type;
	private View view;
	private DropDownListView listView;
	private RequestQueue mQueue;
	private List<OnlineData> serverList;
	private OnlineRecAdapter adapter;
	private ProgressBar proLoading;
	/**
	 * One-based page number placed in the URL. It advances only after a non-empty response that
	 * reports more pages.
	 */
	private int pageNo = 1;
	/**
	 * Built on the main looper so missions sent from network callbacks update views on the UI
	 * thread.
	 */
	private Handler messageHandler;
	private TextView layoutNoresult;
	/**
	 * Taken from result[0] of each response. True means the server reports another page.
	 */
	private boolean next =false;
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view =inflater.inflate(R.layout.shiyong_list, container, false);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		serverList = new ArrayList<OnlineData>();
		// The fragment must be created with an arguments Bundle, or getArguments() returns null
		// and this line throws.
		type=getArguments().getString("type","");
		intView();
		intData();
		// The first load counts as a drop-down, so it replaces the list and installs the bottom
		// listener.
		new GetDataTask(true).execute();
		return view;
	}
	
	private void intView() {
		listView= (DropDownListView) view.findViewById(R.id.listview);
		proLoading =(ProgressBar) view.findViewById(R.id.progress_list);
		layoutNoresult = (TextView) view.findViewById(R.id.tv_noresult);
	}
	
	private void intData(){
		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
			
			@Override
			public void onDropDown() {
				// Reset before the task runs so getUrl builds the page-1 URL.
				pageNo = 1;
				new GetDataTask(true).execute();
			}
		});
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, List<OnlineData>> {
		
		/**
		 * True replaces the list and builds a new adapter; false appends to the existing one.
		 */
		private boolean isDropDown;
		public GetDataTask(boolean isDropDown){
			this.isDropDown = isDropDown;
		}

		@Override
		protected List<OnlineData> doInBackground(Void... params) {
			// getUrl reads pageNo at the moment the task runs on its background thread.
			String url = getUrl(type);
			JsonObjectRequest  request = new JsonObjectRequest(Request.Method.GET,url, (JSONObject) null,
				    new Response.Listener<JSONObject>() {
				    	public void onResponse(JSONObject response) {
				        	// Element 0 is unboxed as the has-more flag and element 1 is treated
				        	// as the page's list.
				        	final Object[] result = NetAddress.getOnlineData(response);
				        	next = (Boolean) result[0];
				        	// A null list and a zero-length list are both treated as empty.
				        	final boolean empty = result[1] == null || ((List<OnlineData>)result[1]).size() <= 0;
				        	Message msg = Message.obtain();
					 	  	msg.obj=new MessageHandler.HandlerMission() {
					 	  		public void exec() {
					 	  			proLoading.setVisibility(View.GONE);
					 	  			// An empty later page with no more pages only stops load-more.
					 	  			// Any other empty result, such as an empty page 1, also shows
					 	  			// tv_noresult. Example: page 1 returns 10 items with next
					 	  			// true, so the list is replaced and pageNo becomes 2. Page 2
					 	  			// then returns 3 items with next false, so hasMore is switched
					 	  			// off and the items are appended.
					 	  			if(!next && pageNo != 1 && empty){
					 	  				listView.setHasMore(false);
					 	  				listView.onBottomComplete();
					 	  			}else if(empty){
					 	  				listView.setHasMore(false);
					 	  				listView.onBottomComplete();
					 	  				layoutNoresult.setVisibility(View.VISIBLE);
					 	  			}else {
					 	  				if(next){
					 	  					pageNo++;
					 	  				}else{
					 	  					listView.setHasMore(false);
					 	  				}
					 	  				if(isDropDown){
					 	  					// Installed only on drop-down loads. Each bottom tap
					 	  					// starts an appending task for the current pageNo.
					 	  					listView.setOnBottomListener(new View.OnClickListener() {
						 	  					public void onClick(View v) {
						 	  						new GetDataTask(false).execute();
						 	  					}
						 	  				});
					 	  					
					 	  					// The list reference is replaced and a new adapter
					 	  					// built. Appending loads rely on a prior drop-down
					 	  					// having set adapter.
					 	  					serverList = (List<OnlineData>) result[1];
					 	  					adapter = new OnlineRecAdapter(getActivity(), serverList, listView,1);
					 	  					listView.setAdapter(adapter);
					 	  					// Example: 4 items, no further page and at least one
					 	  					// header view, so the drop-down style is switched off.
					 	  					if(serverList.size() < 6 && !next && listView.getHeaderViewsCount()!=0){
					 	  						listView.setDropDownStyle(false);
					 	  					};
					 	  					SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
					 	  					// Shows the refresh time in MM-dd HH:mm:ss format.
					 	  					listView.onDropDownComplete("更新于"+format.format(new Date()));
					 	  				}else{
					 	  					serverList.addAll((List<OnlineData>) result[1]);
					 	  					adapter.notifyDataSetChanged();
					 	  					listView.onBottomComplete();
					 	  				}
					 	  				
					 	  			}
					 	  			
					 	  		}
					 	  	};
					 	  	messageHandler.sendMessage(msg);
					    	
				    	}
				    }, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Message msg = Message.obtain();
				 	  	 	msg.obj = new MessageHandler.HandlerMission() {
				 	  			public void exec() {
				 	  				proLoading.setVisibility(View.GONE);
				 	  				// Closes whichever indicator matches the kind of load that
				 	  				// failed, then toasts.
				 	  				if(isDropDown){
				 	  					listView.onDropDownComplete(null);
				 	  				}else{
				 	  					listView.onBottomComplete();
				 	  				}
				 	  				ToastUtils.show(getActivity(),"暂无数据");
				 	  			}
				 	  	 	};
				 	  	 	messageHandler.sendMessage(msg);
						}
					}){
						// Initial timeout 2000 ms with up to 10 retries. In Volley, a multiplier
						// of 1 adds the current timeout to itself on each retry, so waits run
						// 2000, 4000, 8000 ms and onward.
						private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1f);

						@Override
						public RetryPolicy getRetryPolicy() {
							return retryPolicy;
						}
					};
			// Lets the queue's cache store this response.
			request.setShouldCache(true);
			mQueue.add(request);
			// Returns the current list at once. The task has no onPostExecute, so new data reaches
			// the UI only through the listeners above.
			return serverList ;
		}
		
	}
	
	private String getUrl(String type) {
		// pageSize is fixed at 10. pageNo and type are concatenated into the query as given.
		String url = "http://assistant-api.example/index.php?m=wodeshijie&a=online&pageSize=10&page="+pageNo+"&type="+type;
		return url;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// StatService receives the fragment itself here, and the page name must match the one
		// passed to onPageStart in onResume.
		StatService.onPause(this);
		MobclickAgent.onPageEnd("KZFragment"); 
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("KZFragment"); 
	}
}

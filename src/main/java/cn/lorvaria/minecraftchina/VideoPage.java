/*
 * Shows video articles grouped into categories. A ListView of fixed category names picks a numeric
 * typeid, and a second ListView shows that category's articles, fetched as JSON through the shared
 * Volley queue. intdata loads page 1 into tongyongList and setAdapter builds the adapter.
 * Scrolling to the bottom then requests the next pageNo and appends it, guarded by isStatus and
 * the server's next flag. Choosing another category cancels this activity's tagged requests,
 * empties the list and reloads page 1. Tapping an article opens NewsDetailActivity, and the search
 * field or button opens SearchPage.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

public class VideoPage extends Activity{

	private EditText searched;
	private Button btn_search;
	private ImageView cancle;
	private ListView list;
	private NameDataAdapter adapter;
	private ListView datalist;
	private ProgressBar bar;
	private ImageView ivBack;
	/**
	 * Articles for the current category; page 1 and every later page are appended here, and each
	 * adapter built in setAdapter wraps this same list, so clearing it empties the view.
	 */
	private List<NewsRaiders> tongyongList;
	private FamousVideoAdapter tongyongAdapter;
	private RequestQueue mQueue;
	/**
	 * Category names with their typeid values; the index order must match the switch in intlisten
	 * and the rows of the category list.
	 */
	private List<NameDatas> namelist= new ArrayList<NameDatas>();
	/**
	 * Index of the selected category in namelist; kept in step with the marked row and used once
	 * at setup to pick typeid.
	 */
	private int positionformove=0;
	/**
	 * Last "next" value from the server; when false the scroll listener stops requesting more
	 * pages.
	 */
	private boolean next=true;
	/**
	 * Last page requested for the current category; page 1 comes from intdata, so the first scroll
	 * to the end asks for page 2.
	 */
	private int pageNo=1;
	/**
	 * Guard that blocks paging while a page request is in flight. It is set back to true when the
	 * response or the error arrives, or when another category is chosen.
	 */
	private boolean isStatus=true;
	/**
	 * Category id sent as typeid in every list request; it has to be set before intdata builds its
	 * URL.
	 */
	private int typeid=41479;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ZhuBoVideoPage");
		MobclickAgent.onPause(this);
		StatService.onPause(this);		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ZhuBoVideoPage");
		MobclickAgent.onResume(this);
		StatService.onResume(this);		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.famouscommentary);
		
		// Shared queue; requests here are tagged with this activity so a category switch can
		// cancel them together.
		mQueue = MainApplication.queue;
		tongyongList=new ArrayList<NewsRaiders>();
		// Views must be found first, and intlisten sets typeid before intdata builds the first URL
		// from it.
		intView();
		intlisten();
		intdata();
			
		}

	private void intView() {
		searched=(EditText)findViewById(R.id.searched);
		btn_search=(Button)findViewById(R.id.btn_search);
		cancle = (ImageView) findViewById(R.id.cancle);
		list=(ListView)findViewById(R.id.list);
		datalist=(ListView)findViewById(R.id.data_list);
		bar=(ProgressBar)findViewById(R.id.loading_tishi);
		ivBack=(ImageView)findViewById(R.id.btn_back);
	}

	private void intlisten() {
		namelist.add(new NameDatas("中国版",41479));
		namelist.add(new NameDatas("视频解说",30152));
		namelist.add(new NameDatas("动画专题",30154));
		namelist.add(new NameDatas("红石专题",40730));
		namelist.add(new NameDatas("多人实况",30156));
		namelist.add(new NameDatas("作品展示",30158));
		namelist.add(new NameDatas("新手生存",33346));
		adapter=new NameDataAdapter(VideoPage.this,namelist);
		list.setAdapter(adapter);
		
		// Maps positionformove to a typeid in the order of namelist above.
		switch (positionformove) {
		case 0:
			typeid=41479;
			break;
		case 1:
			typeid=30152;
			break;
		case 2:
			typeid=30154;
			break;
		case 3:
			typeid=40730;
			break;
		case 4:
			typeid=30156;
			break;
		case 5:
			typeid=30158;
			break;
		case 6:
			typeid=33346;
			break;
		}
		
		// Same row marking as a click does below, done once for the starting category.
		list.setSelection(positionformove);
		adapter.setPosition(positionformove);
		adapter.notifyDataSetChanged();
    	
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				list.setSelection(position);
		    	adapter.setPosition(position);
		    	adapter.notifyDataSetChanged();
		    	positionformove=position;
				// The row's NameDatas carries its own typeid, so the switch above is not needed on
				// later clicks.
				NameDatas datas = (NameDatas)list.getItemAtPosition(position);
				typeid=datas.getType();
				// Drops the old category's pending requests and clears its items so the next
				// response replaces them rather than being appended.
				mQueue.cancelAll(VideoPage.this);
				isStatus=true;
				tongyongList.clear();
				if (tongyongAdapter != null) {
					tongyongAdapter.notifyDataSetChanged();
				}
				// Loads page 1 of the new category; resetting pageNo right after is enough,
				// because intdata always asks for page 1 and pageNo is only read on the next
				// scroll.
				intdata();
				pageNo=1;
				
			}
		
		});
		datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A ListView that wraps headers or footers reports id -1 for those rows, so only
				// article rows open the detail screen.
				if (id != -1) {
					NewsRaiders news = new NewsRaiders();
					
					// With one header, article rows start at position 1, so position 1 maps to
					// tongyongList index 0.
					if(datalist.getHeaderViewsCount() == 0){
						news = tongyongList.get(position);
					}else{
						news = tongyongList.get(position - 1);
					}
					
					Intent intent = new Intent(VideoPage.this,NewsDetailActivity.class);
						
					Bundle bundle = new Bundle();
					bundle.putString("aid", news.getAid());
					bundle.putString("title", news.getTitle());
					bundle.putString("litpic", news.getLitpic());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		
		});
		
		datalist.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs on any scroll state change while the last row, headers and footers counted,
				// is on screen; with 20 rows loaded that is last visible position 19 of a count of
				// 20.
				if ((view.getLastVisiblePosition() == view.getCount() - 1)
						 &&isStatus && next) {
					 isStatus=false;
					 // Advanced before the request, so with pageNo 1 this asks for page=2.
					 pageNo++;
					 String pageUrl= "http://api.portal.example/index.php?m=Article&a=lists&pageSize=20"
							+"&typeid="+typeid+"&page="+pageNo;

					 JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(
							pageUrl, null, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									try {
										// If "next" is missing, the exception is only logged and
										// the previous flag stays.
										next=response.getBoolean("next");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Object[] raidersTongyong = NetAddress.getFamousData(response);
									tongyongList.addAll((List<NewsRaiders>)raidersTongyong[0]);// 添加新获取到的数据
									// Relies on setAdapter having built tongyongAdapter for page
									// 1; the new rows are already in the list it wraps.
									tongyongAdapter.notifyDataSetChanged();
									isStatus=true;
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// The failed page is asked for again on the next scroll.
									pageNo--;
									isStatus=true;
								}
							}) {
						// Timeout of 2000 ms, up to 10 retries, and a backoff multiplier of 1,
						// so the timeout stays at 2 s for every retry. One policy per request
						// keeps its retry count.
						private final RetryPolicy retryPolicy = new DefaultRetryPolicy(
								2 * 1000,
								10,
								1f);

						@Override
						public RetryPolicy getRetryPolicy() {
							return retryPolicy;
						}
					};
					// This tag is what cancelAll(VideoPage.this) matches on a category switch.
					mJsonObjectRequest.setTag(VideoPage.this);
					mJsonObjectRequest.setShouldCache(true);
					mQueue.add(mJsonObjectRequest);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searched.setText("");
			}
		});
		
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(VideoPage.this,SearchPage.class);
				// Every search entry here sends the same fixed typeid, whatever category is
				// selected.
				intent.putExtra("typeid", 34778);
				intent.putExtra("type", "typeid");
				startActivity(intent);
			}
		});
		searched.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Drops focus ability so that returning from SearchPage does not refocus the
					// field and open search again; later taps reach the click listener.
					searched.setFocusable(false);
					searched.setFocusableInTouchMode(false);
					Intent intent=new Intent(VideoPage.this,SearchPage.class);
					intent.putExtra("typeid", 34778);
					intent.putExtra("type", "typeid");
					startActivity(intent);
				}
			}
		});
		searched.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(VideoPage.this,SearchPage.class);
				intent.putExtra("typeid", 34778);
				intent.putExtra("type", "typeid");
				startActivity(intent);
			}
		});

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void intdata() {
			// The spinner stays up until a non-empty page 1 arrives or the request fails.
			bar.setVisibility(View.VISIBLE);
			// Always page 1; later pages are built in the scroll listener from pageNo.
			String detailUrl = "http://api.portal.example/index.php?m=Article&a=lists&page=1&pageSize=20"+"&typeid="+typeid+"&fv";
			JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(detailUrl, null,new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							setAdapter(response);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							bar.setVisibility(View.GONE);
							ToastUtils.show(VideoPage.this, "请检查网络是否连接正常");
						}
					}) {
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2 * 1000,
						10, 1f);

				@Override
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;
				}
			};
			// Tagged so a category switch also cancels a page-1 load still in flight.
			mJsonObjectRequest.setTag(VideoPage.this);
			mJsonObjectRequest.setShouldCache(true);
			mQueue.add(mJsonObjectRequest);
	}
	
	private void setAdapter(JSONObject response) {
		try {
			// Same handling as for later pages: a missing flag keeps the previous value.
			next=response.getBoolean("next");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Object[] raidersTongyong = NetAddress.getFamousData(response);
		tongyongList.addAll((List<NewsRaiders>)raidersTongyong[0]);// 添加新获取到的数据
		// A fresh adapter over the same list each time page 1 arrives, including after a category
		// switch.
		tongyongAdapter = new FamousVideoAdapter(VideoPage.this,tongyongList);
		// With an empty result, the adapter is not attached and the spinner stays visible.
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

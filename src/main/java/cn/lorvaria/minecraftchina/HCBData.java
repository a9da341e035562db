/*
 * Shows a two-pane item browser: a left list of categories and a right list of items for the
 * chosen category, loaded as JSON pages over HTTP through the app's shared Volley queue. onCreate
 * reads the starting category index from the intent, binds the views, wires the listeners and
 * loads the first page. Choosing a category by tap or with the up/down buttons clears the item
 * list, cancels this activity's pending requests and reloads. Scrolling to the bottom fetches
 * further pages of twenty, guarded by isStatus and next. Tapping an item opens a detail screen,
 * and the search button opens a search screen.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.lorvaria.minecraftchina.adapter.HCBDataAdapter;
import cn.lorvaria.minecraftchina.adapter.NameAdapter;
import cn.lorvaria.minecraftchina.data.NameData;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.util.NetAddress;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HCBData extends Activity {
	
	
	/**
	 * Left-hand category list; its adapter draws the row at the position it is given as selected.
	 */
	private ListView list;
	
	
	private NameAdapter adapter;
	
	
	/**
	 * Pairs each shown label with its URL-encoded query value; the order must stay in step with
	 * the switch in intView.
	 */
	private List<NameData> namelist=new ArrayList<NameData>();
	/**
	 * Index into namelist of the selected category, moved by taps and by the up/down buttons.
	 */
	private int positionformove=0;

	private ImageView back;
	private ImageView btn_search;
	
	
	private ImageButton up;
	private ImageButton down;
	
	
	
	
	private ListView datalist;
	
	private RequestQueue mQueue;
	
	
	/**
	 * Rows of the current category across all loaded pages: cleared on each category change,
	 * appended to by every response.
	 */
	private List<NewsRaiders> tongyongList;
	
	private HCBDataAdapter tongyongAdapter;
	
	
	/**
	 * Set from each response's "next" field; if that field is missing, the caught JSONException
	 * leaves the previous value in place.
	 */
	private boolean next=true;
	private int pageNo=1;
	/**
	 * True while no next-page request is in flight; it keeps repeated scroll events from sending
	 * the same page twice.
	 */
	private boolean isStatus = true;
	
	/**
	 * Holds the already URL-encoded value, so it is pasted into the query string unchanged.
	 */
	private String classStr=initEncode("武器");
	
	private int classPosition=0;
	
	
	
	private ProgressBar bar;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hcb_data);
		mQueue=MainApplication.queue;
		tongyongList=new ArrayList<NewsRaiders>();
		// classPosition must be read before intView, whose switch uses it, and intView must run
		// before intlisten and intdata, which use the views it finds.
		classPosition=getIntent().getIntExtra("classPosition",0);
		positionformove=classPosition;
		intView();
		intlisten();
		intdata();
	}

	private void intView() {
		list=(ListView) findViewById(R.id.list);
		back=(ImageView) findViewById(R.id.btn_back);
		btn_search=(ImageView) findViewById(R.id.btn_search);
		up=(ImageButton) findViewById(R.id.up);
		down=(ImageButton) findViewById(R.id.down);
		datalist=(ListView) findViewById(R.id.data_list);
		bar = (ProgressBar)findViewById(R.id.loading_tishi);
		
		// Maps the intent's index to the value namelist holds at the same index. An index outside
		// 0 to 20 leaves classStr at the field's default, the first category.
		switch (classPosition) {
		case 0:
			classStr=initEncode("武器");
			break;
		case 1:
			classStr=initEncode("工具");
			break;
		case 2:
			classStr=initEncode("建筑");
			break;
		case 3:
			classStr=initEncode("消耗");
			break;
		case 4:
			classStr=initEncode("灯");
			break;
		case 5:
			classStr=initEncode("材料");
			break;
		case 6:
			classStr=initEncode("饰品");
			break;
		case 7:
			classStr=initEncode("家具");
			break;
		case 8:
			classStr=initEncode("时装");
			break;
		case 9:
			classStr=initEncode("弹药");
			break;
		case 10:
			classStr=initEncode("投掷");
			break;
		case 11:
			classStr=initEncode("特殊");
			break;
		case 12:
			classStr=initEncode("雕像");
			break;
		case 13:
			classStr=initEncode("一星");
			break;
		case 14:
			classStr=initEncode("魔法");
			break;
		case 15:
			classStr=initEncode("钩子");
			break;
		case 16:
			classStr=initEncode("动物");
			break;
		case 17:
			classStr=initEncode("机关");
			break;
		case 18:
			classStr=initEncode("旗帜");
			break;
		case 19:
			classStr=initEncode("染料");
			break;
		case 20:
			classStr=initEncode("钓鱼");
			break;
		default:
			break;
		}
		
	
	}

	private void intlisten() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				HCBData.this.finish();
			}
		});
		
		
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent i=new Intent(HCBData.this,HCBSearchPage.class);
				startActivity(i);
			}
		});
		
		
		// Positions here line up with the cases in intView, so one index picks the same category
		// in both. Index 13 shows a star label but sends a different encoded value.
		namelist.add(new NameData("武器",initEncode("武器")));
		namelist.add(new NameData("工具",initEncode("工具")));
		namelist.add(new NameData("建筑",initEncode("建筑")));
		namelist.add(new NameData("消耗",initEncode("消耗")));
		namelist.add(new NameData("灯",initEncode("灯")));
		namelist.add(new NameData("材料",initEncode("材料")));
		namelist.add(new NameData("饰品",initEncode("饰品")));
		namelist.add(new NameData("家具",initEncode("家具")));
		namelist.add(new NameData("时装",initEncode("时装")));
		namelist.add(new NameData("弹药",initEncode("弹药")));
		namelist.add(new NameData("投掷",initEncode("投掷")));
		namelist.add(new NameData("特殊",initEncode("特殊")));
		namelist.add(new NameData("雕像",initEncode("雕像")));
		namelist.add(new NameData("★",initEncode("一星")));
		namelist.add(new NameData("魔法",initEncode("魔法")));
		namelist.add(new NameData("钩子",initEncode("钩子")));
		namelist.add(new NameData("动物",initEncode("动物")));
		namelist.add(new NameData("机关",initEncode("机关")));
		namelist.add(new NameData("旗帜",initEncode("旗帜")));
		namelist.add(new NameData("染料",initEncode("染料")));
		namelist.add(new NameData("钓鱼",initEncode("钓鱼")));
		
	
		adapter=new NameAdapter(getApplicationContext(), namelist);
		list.setAdapter(adapter);
		
		
		// Highlight the category passed in via the intent
		list.setSelection(positionformove);
		adapter.setPosition(positionformove);
		list.smoothScrollToPosition(positionformove);
		adapter.notifyDataSetChanged();
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				list.setSelection(position);
				adapter.setPosition(position);
				adapter.notifyDataSetChanged();
				positionformove=position;
				NameData nameData=(NameData) list.getItemAtPosition(position);
				classStr=nameData.getType();
				// The old rows are cleared before the new category's first page arrives. intdata
				// cancels the requests still pending for an earlier category, so their responses
				// are not appended into the same list.
				tongyongList.clear();
				intdata();
				
				pageNo=1;
			}
		});
		
		
		up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// With 21 categories, the button does nothing at index 0; from index 5 it moves to
				// 4 and reloads that category.
				if (positionformove>0&&positionformove<=namelist.size()-1) {
					list.setSelection(positionformove-1);
					adapter.setPosition(positionformove-1);
					list.smoothScrollToPosition(positionformove-1);
					adapter.notifyDataSetChanged();
					positionformove=positionformove-1;
					
					classStr=namelist.get(positionformove).getType();
					
					tongyongList.clear();
					intdata();
				}
				
				
				pageNo=1;
			}
		});
		
		down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Index 20 is the last of 21 categories, so the button does nothing there; from 5
				// it moves to 6.
				if (positionformove>=0&&positionformove<namelist.size()-1) {
					
					list.setSelection(positionformove+1);
					adapter.setPosition(positionformove+1);
					list.smoothScrollToPosition(positionformove+1);
					adapter.notifyDataSetChanged();
					positionformove=positionformove+1;
					
					classStr=namelist.get(positionformove).getType();
					
					tongyongList.clear();
					intdata();
				}
				
				
				pageNo=1;
			}
		});
		
		
		datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				NewsRaiders item=(NewsRaiders) datalist.getItemAtPosition(position);
				Intent i=new Intent(HCBData.this,HCBDetailActivity.class);
				i.putExtra("title", item.getTitle());
				i.putExtra("litpic", item.getLitpic());
				i.putExtra("id", item.getAid());
				startActivity(i);
			}
		});
		
		
		datalist.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page once the last item is visible
				if (view.getLastVisiblePosition()==view.getCount()-1&&isStatus&&next) {
					isStatus=false;
					pageNo++;
					String url="http://db.itemdata.example/index.php?g=terraria&m=api&a=equip&class="+classStr+"&page="+pageNo+"&pageSize=20";
					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								next=response.getBoolean("next");
							} catch (JSONException e) {
								e.printStackTrace();
							}						
							tongyongList.addAll(NetAddress.getHCBData(response));
							
							tongyongAdapter.notifyDataSetChanged();
							isStatus=true;
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The page is asked for again on the next scroll.
							pageNo--;
							isStatus=true;
						}
					}){
						// Volley's DefaultRetryPolicy with a 2000 ms timeout and up to 10 retries;
						// the multiplier of 1.0 keeps every retry's timeout at 2000 ms.
						private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

						@Override
						public RetryPolicy getRetryPolicy() {
							return retryPolicy;
						}
					};
					// The activity tag lets the cancelAll in intdata drop this request when the
					// category changes.
					jsonObjectRequest.setTag(HCBData.this);
					jsonObjectRequest.setShouldCache(true);
					mQueue.add(jsonObjectRequest);
					
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		
	}

	/**
	 * Loads the first page of the current classStr and shows the spinner. On an error the spinner
	 * is never hidden. The requests still pending for the previous class are cancelled, and the
	 * list its caller has just cleared is shown empty.
	 */
	private void intdata() {
		
		// Matches the activity tag set on both the first-page request and the scroll requests.
		mQueue.cancelAll(this);
		isStatus=true;
		if (tongyongAdapter!=null) {
			tongyongAdapter.notifyDataSetChanged();
		}
		bar.setVisibility(View.VISIBLE);
		// No page parameter is sent here; the scroll loader counts on from 2 after this load.
		String url="http://db.itemdata.example/index.php?g=terraria&m=api&a=equip&class="+classStr+"&pageSize=20";
					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							setAdapter(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}){
						private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

						@Override
						public RetryPolicy getRetryPolicy() {
							return retryPolicy;
						}
					};
					// Here this is the activity, since the line lies outside the anonymous request
					// class, so the tag matches HCBData.this in the scroll loader.
					jsonObjectRequest.setTag(this);
					jsonObjectRequest.setShouldCache(true);
					mQueue.add(jsonObjectRequest);
		
	}
	
	/**
	 * Builds a fresh adapter over the shared tongyongList whenever a first page arrives, so later
	 * pages appended by the scroll loader appear through notifyDataSetChanged on it. If the parsed
	 * rows leave the list empty, the previous adapter and the visible spinner stay as they were.
	 */
	private void setAdapter(JSONObject response){
		try {
			next=response.getBoolean("next");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		tongyongList.addAll(NetAddress.getHCBData(response));
		tongyongAdapter=new HCBDataAdapter(HCBData.this, tongyongList);
		if (tongyongAdapter.isEmpty()) {
			
		}else {
			datalist.setAdapter(tongyongAdapter);
			datalist.setVisibility(View.VISIBLE);
			bar.setVisibility(View.GONE);
		}
		
	}
	
	
	/**
	 * Percent-encodes the name as UTF-8, so each Chinese character becomes three %XX escapes.
	 * Every Java platform must support UTF-8, so the empty-string fallback is not expected to run.
	 */
	private String initEncode(String name) {
		String result = null;
		try {
			result=URLEncoder.encode(name,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("", "");
			result = "";
		}
		return result;
	}
	
	/**
	 * Reports the pause to the statistics library, paired with the call in onResume.
	 */
	protected void onPause(){
    	super.onPause();   	
    	StatService.onPause(this);//用于我的应用-----百度统计代码
    }
    
    protected void onResume(){
    	super.onResume();    	
    	StatService.onResume(this);//用于我的应用-----百度统计代码
    
    }
}

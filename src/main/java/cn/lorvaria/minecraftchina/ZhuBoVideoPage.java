/*
 * Shows a list of ten video authors and, beside it, a paged list of articles for the selected
 * author, fetched with Volley from a JSON API under a header that describes that author. onCreate
 * inflates the header, binds the views and fills the author list with listeners, then requests
 * page 1 for the current typeid. Clicking an author cancels this activity's tagged requests,
 * clears the article list, reloads page 1 and redraws the header. Scrolling to the bottom fetches
 * the next page while isStatus and next allow it. positionformove, typeid, pageNo, next, isStatus
 * and tongyongList are shared state read and written across these callbacks.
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
import android.widget.TextView;

import cn.lorvaria.minecraftchina.adapter.FamousVideoAdapter;
import cn.lorvaria.minecraftchina.adapter.NameDataAdapter;
import cn.lorvaria.minecraftchina.data.NameDatas;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.ToastUtils;
import cn.lorvaria.minecraftchina.view.CircleImageView;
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

public class ZhuBoVideoPage extends Activity {
	private ListView list;// 左边列表名称
	private View header;// 头部文件
	private CircleImageView headview;// 头像
	private TextView tv_name;
	private TextView tv_num;
	private TextView intro;
	private  ListView datalist;// 数据列表
	private NameDataAdapter adapter;// 适配
	private FamousVideoAdapter tongyongAdapter;
	/**
	 * Each author's display name paired with its typeid; the order of these entries must match the
	 * position branches in intHead and the switch in intlisten.
	 */
	private List<NameDatas> namelist = new ArrayList<NameDatas>();
	/**
	 * Backing list shared by every FamousVideoAdapter created in setAdapter; pages are appended to
	 * it and it is cleared when the author changes.
	 */
	private List<NewsRaiders> tongyongList;
	private EditText searched;// 搜索默认框
	private ImageView cancle;// 搜索删除按钮
	private  RequestQueue mQueue;
	private Button btn_search;
	private ProgressBar bar; 
	private ImageView ivBack;//返回按钮
	/**
	 * Index into namelist of the selected author; it starts at 0, the first author, and is written
	 * only by the author click listener.
	 */
	private int positionformove=0;//点击移动了list
	/**
	 * The server's "next" flag from the latest response; when it is false, scrolling requests no
	 * more pages, and it keeps its old value if the key is missing.
	 */
	private boolean next=true;//是否加载更多
	/**
	 * Last page number requested; intdata always asks for page 1, scrolling increments this before
	 * requesting and an error decrements it.
	 */
	private int pageNo=1;
	/**
	 * Gate that allows only one load-more request at a time: false while a page is out, true again
	 * on response, on error or on an author switch.
	 */
	private boolean isStatus = true;
	
	/**
	 * Overwritten in intlisten by the switch on positionformove (0 gives 42015) before intdata
	 * builds its URL, because onCreate calls intlisten first.
	 */
	private int typeid=30226;//主播视频类型
	@Override
	public void onPause() {
		super.onPause();
		// Page end and onPause here pair with the page start and onResume in onResume, so each
		// visit is counted between the two.
		MobclickAgent.onPageEnd("ZhuBoVideoPage"); // 统计页面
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
		// The queue comes from the application; cancelAll(this) on it affects only requests tagged
		// with this activity.
		this.mQueue = MainApplication.queue;
		tongyongList = new ArrayList<NewsRaiders>();
		// The header must exist before intView, which adds it to datalist; it is added before
		// datalist ever gets an adapter, which happens only in setAdapter.
		header = View.inflate(this, R.layout.listview_header_famous, null);// 头部文件
		headview = (CircleImageView) header.findViewById(R.id.headview);// 上边头像
		tv_name = (TextView) header.findViewById(R.id.tv_name);
		tv_num = (TextView) header.findViewById(R.id.tv_num);
		intro = (TextView) header.findViewById(R.id.tv_dec);
		// Order matters: intlisten needs the views bound here, and it sets typeid before intdata
		// requests the first page.
		intView();//初始化控件
		intlisten();
		intdata();
	}
	/**
	 * 初始化主播数据，点击条目改变对应的数据
	 */
	private void intHead() {
		// Branches on positionformove 0 to 9 in namelist order (3 and 4 are listed out of order
		// but map to the fourth and fifth entries); any other value leaves the header unchanged,
		// and tv_num is never set.
		if (positionformove==0) {
			headview.setImageResource(R.drawable.pika);
			tv_name.setText("作者名称：皮卡解说");
			intro.setText("Minecraft原创游戏视频解说，我的世界游戏达人，单机游戏实况");
		} else if (positionformove==1) {
			headview.setImageResource(R.drawable.fangkuai);
			tv_name.setText("作者名称：方块学园");
			intro.setText("一方世界，一块学园");
		} else if (positionformove==2) {
			headview.setImageResource(R.drawable.xuewu);
			tv_name.setText("作者名称：血舞Crazy");
			intro.setText("我爱游戏，更爱人生！我的世界，无限精彩！");
		}else if (positionformove==4) {
			headview.setImageResource(R.drawable.fenyu);
			tv_name.setText("作者名称：天骐angel");
			intro.setText("可爱的萌妹子，同时还是优酷游戏达人，Minecraft视频解说，大家多多支持！");
		}else if (positionformove==3) {
			headview.setImageResource(R.drawable.zimin);
			tv_name.setText("作者名称：籽岷");
			intro.setText("优酷光合计划合作伙伴，优酷游戏达人，游戏视频编导，Minecraft游戏解说！");
		}else if (positionformove==5) {
			headview.setImageResource(R.drawable.chengzi);
			tv_name.setText("作者名称：大橙子");
			intro.setText("吃货 || 二货 || 专业卖萌~ 谢谢大家支持大橙子!!☆⌒(*＾-゜)v 希望带给大家一个更有爱欢乐的游戏世界~");
		}else if (positionformove==6) {
			headview.setImageResource(R.drawable.wuzg);
			tv_name.setText("作者名称：五之歌");
			intro.setText("知名游戏达人，以CF游戏解说最为出名。不过陈子豪现也做了一些MC解说，感觉还是那么棒棒哒。");
		}else if (positionformove==7) {
			headview.setImageResource(R.drawable.biantao);
			tv_name.setText("作者名称：我是扁桃");
			intro.setText("Minecraft视频作者，单机游戏达人，原创游戏视频解说。");
		}else if (positionformove==8) {
			headview.setImageResource(R.drawable.dahai);
			tv_name.setText("作者名称：大海解说");
			intro.setText("原创搞笑游戏解说。MC知名解说，视频风格以搞笑为主，给小伙伴们带来了很多的欢乐！");
		}else if (positionformove==9) {
			headview.setImageResource(R.drawable.xiaoben);
			tv_name.setText("作者名称：小本解说");
			intro.setText("MC知名解说，游戏达人，原创游戏视频解说，搞笑单机实况解说。");
		}
	}

	/**
	 * 初始化控件
	 */
	private void intView() {
		searched = (EditText) findViewById(R.id.searched);// 搜索默认框
		btn_search = (Button) findViewById(R.id.btn_search);
		cancle = (ImageView) findViewById(R.id.cancle);// 搜索删除按钮
		list = (ListView) findViewById(R.id.list);// 左边列表名称
		datalist = (ListView) findViewById(R.id.data_list);// 右边数据列表
		datalist.addHeaderView(header);// 添加头文件
		bar = (ProgressBar) findViewById(R.id.loading_tishi);
		ivBack=(ImageView) findViewById(R.id.btn_back);
	}
	private void intlisten() {
		namelist.add(new NameDatas("皮卡解说",42015));
		namelist.add(new NameDatas("方块学园",42013));
		namelist.add(new NameDatas("血舞Crazy",42011));
		namelist.add(new NameDatas("籽岷",30226));
		namelist.add(new NameDatas("天骐angel",30224));
		namelist.add(new NameDatas("大橙子",30228));
		namelist.add(new NameDatas("五之歌",30648));
		namelist.add(new NameDatas("我是扁桃",30230));
		namelist.add(new NameDatas("大海解说",30232));
		namelist.add(new NameDatas("小本解说",34686));
		
		adapter = new NameDataAdapter(this,namelist);
		list.setAdapter(adapter);
		//根据当前位置设置初始的typeid
		switch (positionformove) {
		case 0:
			typeid = 42015;
			break;
		case 1:
			typeid = 42013;
			break;
		case 2:
			typeid = 42011;
			break;
		case 3:
			typeid = 30226;
			break;
		case 4:
			typeid = 30224;
			break;
		case 5:
			typeid = 30228;
			break;
		case 6:
			typeid = 30648;
			break;
		case 7:
			typeid = 30230;
			break;
		case 8:
			typeid = 30232;
			break;
		case 9:
			typeid = 34686;
			break;
		default:
			break;
		} 
		list.setSelection(positionformove);
		// The adapter is given the selected index and then refreshed so the rows redraw with the
		// new selection.
		adapter.setPosition(positionformove);
		adapter.notifyDataSetChanged();
		
		intHead();
		//列表
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				list.setSelection(position);
				adapter.setPosition(position);
				adapter.notifyDataSetChanged();
				positionformove=position;
				NameDatas name = (NameDatas) list
						.getItemAtPosition(position);
				// The new typeid is taken from the clicked NameDatas itself, not from the switch
				// above.
				typeid = name.getType(); 
				// The old author's pending requests are dropped and the old entries cleared (and
				// the list told) before intdata, and intdata's response appends to this list, so
				// stale items are not mixed with the new author's.
				mQueue.cancelAll(ZhuBoVideoPage.this);
				isStatus = true;
				tongyongList.clear();
				if (tongyongAdapter != null) {
					tongyongAdapter.notifyDataSetChanged();
				}
				intdata();
				intHead();
				// Reset after intdata because intdata always requests page 1 itself; the next
				// scroll then asks for page 2.
				pageNo=1;
			}
		});
		//详情列表
		datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows report id -1, so a tap on the header is ignored; article positions
				// count the header, e.g. position 1 maps to tongyongList index 0.
				if (id != -1) {
					NewsRaiders news = new NewsRaiders();
					if (datalist.getHeaderViewsCount() == 0) {
						news = tongyongList.get(position);
					} else {
						news = tongyongList.get(position - 1);
					}
					Intent intent = new Intent(ZhuBoVideoPage.this, NewsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("aid", news.getAid());
					bundle.putString("title", news.getTitle());
					bundle.putString("litpic", news.getLitpic());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		//滚动加载更多
		datalist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when the scroll state changes with the last row visible; getCount
				// includes the header, so a header plus 20 articles gives 21 rows and needs last
				// visible position 20.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& isStatus && next) {
					isStatus = false;
					pageNo += 1;
					// Uses the typeid current at scroll time, with the already incremented pageNo
					// and the same page size of 20 as intdata.
					String url = "http://api.example/index.php?m=Article&a=lists"+"&pageSize=20"+"&typeid"+ "="+typeid+"&page=" + pageNo;
					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
							url, null, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									try {
										next = response.getBoolean("next");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// NetAddress.getFamousData returns an array whose first
									// element is the page's list of NewsRaiders; it is appended so
									// earlier pages stay in place.
									Object[] data = NetAddress.getFamousData(response);
									tongyongList.addAll((List<NewsRaiders>)data[0]);
									tongyongAdapter.notifyDataSetChanged();
									// isStatus is set back to true only when the page arrives (or
									// fails), so no further page is queued while this one is out.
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
						// Each attempt waits 2000 ms, with up to 10 retries and a backoff
						// multiplier of 1.0, so the timeout stays at 2000 ms for every retry. One
						// policy per request keeps its retry count.
						private final RetryPolicy policy = new DefaultRetryPolicy(
								2000,// 2秒请求的重试时间
								10,  
								1.0F);

						@Override
						public RetryPolicy getRetryPolicy() {
							return policy;
						}
					};
					// Tagged with the activity so that switching author cancels an outstanding
					// page; with caching on, Volley may answer a repeated URL from its cache.
					jsonObjectRequest.setTag(ZhuBoVideoPage.this);
					jsonObjectRequest.setShouldCache(true);
					mQueue.add(jsonObjectRequest);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		// 清除搜索框内容
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searched.setText("");
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZhuBoVideoPage.this, SearchPage.class);
				// The search page always opens with the fixed typeid 34778, whichever author is
				// selected; the search button, the field's focus and the field's click all open it
				// this way.
				intent.putExtra("typeid", 34778);
				intent.putExtra("type", "typeid");
				startActivity(intent);
			}
		});
		searched.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// After the first focus the field is made unfocusable, so it never keeps the
					// cursor or the keyboard and later taps reach the click listener below.
					searched.setFocusable(false);
					searched.setFocusableInTouchMode(false);
					Intent intent = new Intent(ZhuBoVideoPage.this, SearchPage.class);
					intent.putExtra("typeid", 34778);
					intent.putExtra("type", "typeid");
					startActivity(intent);
				}
			}
		});
		searched.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZhuBoVideoPage.this, SearchPage.class);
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
	/**
	 * Shows the progress bar and requests page 1 for the current typeid; a response goes to
	 * setAdapter, while an error hides the bar and shows a network toast.
	 */
	private void intdata() {
		bar.setVisibility(View.VISIBLE);
		String url = "http://api.example/index.php?m=Article&a=lists"
				+"&page=1"
				+"&pageSize=20"
				+"&typeid"
				+ "="
				+typeid
				+"&fv";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
							setAdapter(response);
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						bar.setVisibility(View.GONE);
						ToastUtils.show(ZhuBoVideoPage.this, "请检查网络是否连接正常");
					}
				}){
					   // Same policy as the load-more request: 2000 ms per attempt, up to 10
					   // retries, no backoff growth.
					   private final RetryPolicy policy = new DefaultRetryPolicy(2000,//2秒请求的重试时间  
		                    		10, 1.0F);  

					   @Override  
		                public RetryPolicy getRetryPolicy() {  
		                    return policy;  
		                }  
				};
		// The tag lets the author click listener cancel this request before a new author's page 1
		// is requested.
		jsonObjectRequest.setTag(this);
		jsonObjectRequest.setShouldCache(true);
		mQueue.add(jsonObjectRequest);
	}
	/**
	 * Reads next, appends the page to tongyongList and creates a new adapter over that same list,
	 * which the scroll listener then refreshes.
	 */
	private void setAdapter(JSONObject response){
		try {
			next = response.getBoolean("next");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Object[] data = NetAddress.getFamousData(response);
		tongyongList.addAll((List<NewsRaiders>)data[0]);
		tongyongAdapter = new FamousVideoAdapter(this,
				tongyongList);
		// The adapter is attached and the bar hidden only when the list has items; if page 1 comes
		// back empty, the progress bar stays visible.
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

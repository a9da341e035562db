/*
 * Shows a grid of articles for one category, whose id (sid) and title arrive in the launching
 * intent's extras. initData requests page 1 through the shared Volley queue, and setAdapter fills
 * tongyongList and attaches the adapter. Reaching the end of the grid then requests the next
 * pageNo and appends it, while isStatus blocks overlapping requests and the server's next flag
 * ends paging. List and view changes from responses are wrapped as HandlerMission objects and sent
 * to messageHandler, built on the main looper. The activity registers with AppManager on create
 * and is handed back to it on destroy.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.adapter.TongYongListAdapter;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.util.AppManager;
import cn.lorvaria.minecraftchina.util.MessageHandler;
import cn.lorvaria.minecraftchina.util.NetAddress;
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

public class ZBTJPage extends Activity {
    private GridView gridView;
    private TongYongListAdapter tongyongAdapter;

    /**
     * Category id from the extra "sid", used as typeid for the list, paging and search requests;
     * it stays 0 if the intent has no extras.
     */
    private int sid;
    /**
     * Articles shown in the grid; every page is appended here.
     */
    private List<NewsRaiders> tongyongList;
    private RequestQueue mQueue;
    /**
     * Built on the main looper, so messages sent to it are handled on the main thread.
     */
    private Handler messageHandler;
    private RelativeLayout noResult;
    private View loadingTishi;
    private ImageView ivBack;
    private ImageView btn_search;

    private TextView tvTitle;
    private String title;

    /**
     * Loading-more footer: shown after page 1 when more pages exist, hidden once a page reports
     * next as false.
     */
    private RelativeLayout loadMoreView;
    /**
     * Blocks a second page request while one is in flight.
     */
    private boolean isStatus = true;
    /**
     * Server's flag for more pages; once false, the scroll listener sends no further requests.
     */
    private boolean next = true;
    /**
     * Last page requested; page 1 comes from initData, so the first scroll to the end asks for
     * page 2.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zbtj_list);
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
        tongyongList = new ArrayList<NewsRaiders>();
        Bundle bundle = this.getIntent().getExtras();
        // Without extras, sid stays 0 and title null, and the requests still go out with typeid=0.
        if (bundle != null) {
            sid = bundle.getInt("sid");
            title = bundle.getString("title");
        }
        // initView must run before initData, whose response touches the views; title is read above
        // so tvTitle can show it.
        initView();
        initData("");
        initClick();
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires on any scroll state change while the last cell is visible; with 20 cells
                // loaded that is position 19 of a count of 20.
                if ((view.getLastVisiblePosition() == view.getCount() - 1)
                        && isStatus && next) {
                    isStatus = false;
                    // pageNo 1 becomes 2 here, so the URL asks for page=2.
                    pageNo++;
                    String url = "http://api.portal.example/index.php?m=Article&a=lists&pageSize=20"
                            + "&typeid=" + sid + "&page=" + pageNo;

                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                            url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A missing flag is only logged, and next keeps its earlier value.
                                next = response.getBoolean("next");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Message msg = Message.obtain();
                            // List and view updates go through messageHandler rather than straight
                            // from the callback.
                            msg.obj = new MessageHandler.HandlerMission() {

                                @Override
                                public void exec() {
                                    tongyongList
                                            .addAll(NetAddress
                                                    .getTujianData(response));// 添加新获取到的数据
                                    // Last page reached: the footer is hidden, and the next check
                                    // in the scroll listener stops further requests.
                                    if (!next) {
                                        loadMoreView
                                                .setVisibility(View.GONE);
                                    }
                                    // tongyongAdapter comes from setAdapter, which has to have
                                    // handled page 1 first.
                                    tongyongAdapter.notifyDataSetChanged();
                                    // Re-enabled only once this page is in, so no other scroll
                                    // state change requests the following page before it returns.
                                    isStatus = true;
                                }
                            };
                            messageHandler.sendMessage(msg);

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The failed page is asked for again on the next scroll.
                            pageNo--;
                            isStatus = true;
                            // Shows the no-result layout only if nothing has been loaded yet.
                            errorLogView();
                        }
                    }) {
                        // One policy per request keeps its retry count.
                        private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2 * 1000,
                                10, 1f);

                        @Override
                        public RetryPolicy getRetryPolicy() {
                            return retryPolicy;
                        }
                    };
                    // Lets Volley store the response in its cache and serve it from there.
                    jsonObjectRequest.setShouldCache(true);
                    mQueue.add(jsonObjectRequest);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        // Paired with finishActivity in onDestroy.
        AppManager.getAppManager().addActivity(this);
    }

    private void initView() {
        loadMoreView = (RelativeLayout) findViewById(R.id.layout_loading);
        gridView = (GridView) findViewById(R.id.grid_tongyong);
        noResult = (RelativeLayout) findViewById(R.id.tongyong_none_result_layout);
        loadingTishi = findViewById(R.id.loading_tishi);
        ivBack = (ImageView) findViewById(R.id.btn_back);
        btn_search = (ImageView) findViewById(R.id.btn_search);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // title is read from the extras before initView runs; it is null when the intent has none.
        tvTitle.setText(title);
    }

    /**
     * A request failure hides the spinner and, while nothing is listed, shows the no-result
     * layout, on the main thread.
     */
    public void errorLogView() {
        Message msg = Message.obtain();
        msg.obj = new MessageHandler.HandlerMission() {

            @Override
            public void exec() {
                loadingTishi.setVisibility(View.GONE);
                // Once rows are shown, a failed later page leaves them visible.
                if (tongyongList.isEmpty()) {
                    noResult.setVisibility(View.VISIBLE);
                }
            }
        };
        messageHandler.sendMessage(msg);
    }

    private void initClick() {
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 搜索点击事件
        btn_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZBTJPage.this,
                        SearchPage.class);
                // Search is scoped to this screen's category id.
                intent.putExtra("typeid", sid);
                intent.putExtra("type", "typeid");
                startActivity(intent);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A GridView has no header rows, so the item at the position is the article
                // itself.
                NewsRaiders news = (NewsRaiders) gridView
                        .getItemAtPosition(position);
                Intent intent = new Intent(ZBTJPage.this,NewsDetailActivity.class);
                intent.putExtra("title", news.getTitle());
                intent.putExtra("litpic", news.getLitpic());
                intent.putExtra("aid", news.getAid());
                startActivity(intent);

            }
        });
    }

    /**
     * Requests page 1 of category sid; success goes to setAdapter and failure to errorLogView.
     */
    public void initData(String keyword) {
        String url = "http://api.portal.example/index.php?m=Article&a=lists&pageSize=20&page=1"+"&typeid="+sid;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                setAdapter(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorLogView();
            }
        }) {
            // 2 s timeout, up to 10 retries, no backoff growth; one policy per request keeps its
            // retry count.
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2 * 1000, 10, 1f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        jsonObjectRequest.setShouldCache(true);
        mQueue.add(jsonObjectRequest);

    }

    /**
     * Reads next in the callback, then fills the list and builds the adapter inside a mission sent
     * to messageHandler.
     */
    private void setAdapter(JSONObject response) {
        try {
            next = response.getBoolean("next");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.obj = new MessageHandler.HandlerMission() {

            @Override
            public void exec() {
                tongyongList.addAll(NetAddress.getTujianData(response));
                // A new adapter over the shared list; paging later only notifies this one.
                tongyongAdapter = new TongYongListAdapter(ZBTJPage.this,tongyongList);
                // The footer is shown only when the server says more pages exist.
                if (next) {
                    loadMoreView.setVisibility(View.VISIBLE);
                }
                // On an empty first page, the no-result layout replaces the spinner and the grid
                // is not attached.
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
        messageHandler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPageEnd("ZBTJPage");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onPageStart("ZBTJPage");
        MobclickAgent.onResume(this);
    }

}

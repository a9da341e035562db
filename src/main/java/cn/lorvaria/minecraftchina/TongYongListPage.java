/*
 * Shows a searchable grid of articles for one type id taken from the launching intent, fetching 20
 * items per page as JSON over the shared Volley queue. onCreate loads page 1 with an empty
 * keyword. A scroll listener asks for the next page once the last item is visible. Each change to
 * the search text cancels this activity's pending requests, empties the list and reloads page 1
 * with the URL-encoded text. Replies set next right away, while parsing into the list and all view
 * changes run as HandlerMission messages on a main-looper handler; next, isStatus, pageNo and
 * keyword are shared by these paths and decide whether and which page is fetched.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TongYongListPage extends Activity {

    private GridView gridView;
    /**
     * Backing list handed to the adapter; later pages and searches change it in place and call
     * notifyDataSetChanged instead of building a new adapter.
     */
    private List<NewsRaiders> tongyongList;
    private TongYongListAdapter tongyongAdapter;
    /**
     * Together with next, this gates the load-more request; it is reset to true when the reply or
     * the error arrives, or when a new keyword drops the pending request.
     */
    private boolean isStatus = true;
    private RequestQueue mQueue;
    private TextView tvTitle;
    /**
     * Server's "next" flag from the latest reply; while it is false, reaching the end of the grid
     * sends nothing. It starts true and keeps its old value when a reply lacks the key.
     */
    private boolean next = true;
    private RelativeLayout loadMoreView;
    /**
     * Page of the latest load-more request; initData always asks for page 1, so this starts at 1
     * and is set back to 1 on each new search.
     */
    private int pageNo = 1;
    /**
     * Type id from the "sid" extra; it stays 0 when the intent has no extras.
     */
    private int sid;
    /**
     * Already URL-encoded search text appended to every request URL; empty means no filter.
     */
    private String keyword = "";
    private EditText et_search;
    private String title;
    private ImageView ivBack;
    private RelativeLayout noResult;
    /**
     * Handler on the main looper through which every list and view change from a reply is run.
     */
    private Handler messageHandler;
    private View loadingTishi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tongyong_list);
        // Built on the main looper so posted missions run on the UI thread, whichever thread
        // delivers the Volley callback.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        // Application-wide queue; every request is tagged with this activity so cancelAll can drop
        // them by tag.
        mQueue = MainApplication.queue;
        tongyongList = new ArrayList<NewsRaiders>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // 传入参数
            sid = extras.getInt("sid");
            title = extras.getString("title");
        }
        // initView shows the title read from the extras above, and the views it looks up must
        // exist before any reply mission touches them.
        initView();
        initData("");
        initClick();
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs on every scroll state change while the last item is visible. isStatus and
                // next together allow one load-more request at a time and stop once the server
                // reports no more pages. Example: with 20 items loaded, getCount() is 20, so the
                // check passes when position 19 is visible.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)
                        && isStatus && next) {
                    isStatus = false;
                    // The page is counted up before the request goes out and is rolled back if it
                    // fails.
                    pageNo += 1;
                    // Same endpoint as initData but with the advanced page, e.g. page 2 for type 5
                    // and no search ends with "&typeid=5&page=2&keyword=".
                    String url = "http://listapi.example/index.php?m=Article&a=lists&pageSize=20"
                            + "&typeid="
                            + sid
                            + "&page="
                            + pageNo
                            + "&keyword="
                            + keyword;
                    final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                            url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                // Read at once so later scrolls see the new value; a missing key
                                // leaves next as it was.
                                next = response.getBoolean("next");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Message msg = Message.obtain();
                            msg.obj = new MessageHandler.HandlerMission() {
                                @Override
                                public void exec() {
                                    // Appends the new page; isStatus is released only after this,
                                    // so another request cannot start while the page is being
                                    // added.
                                    tongyongList.addAll(NetAddress.getTujianData(response));
                                    if (!next)
                                        loadMoreView.setVisibility(View.GONE);
                                    tongyongAdapter.notifyDataSetChanged();
                                    isStatus = true;
                                }
                            };
                            messageHandler.sendMessage(msg);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Undoes the earlier increment so the next scroll to the end asks for
                            // the same page again.
                            pageNo -= 1;
                            isStatus = true;
                            errorLogView();
                        }
                    }) {
                        // Each attempt waits 2000 ms, with up to 10 retries; Volley adds timeout
                        // times multiplier after each try, so with 1.0 the waits go 2000, 4000,
                        // 8000 ms and on.
                        private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

                        @Override
                        public RetryPolicy getRetryPolicy() {
                            return retryPolicy;
                        }
                    };
                    // The tag lets the search watcher cancel this request when the text changes.
                    jsonObjectRequest.setTag(TongYongListPage.this);
                    jsonObjectRequest.setShouldCache(true);
                    mQueue.add(jsonObjectRequest);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        AppManager.getAppManager().addActivity(this);
    }
    /**
     * Looks up all views used by the reply missions and shows the title passed in the extras.
     */
    private void initView() {
        loadMoreView = (RelativeLayout) findViewById(R.id.layout_loading);
        gridView = (GridView) findViewById(R.id.grid_tongyong);
        noResult = (RelativeLayout) findViewById(R.id.tongyong_none_result_layout);
        loadingTishi = findViewById(R.id.loading_tishi);
        ivBack = (ImageView) findViewById(R.id.btn_back);
        et_search = (EditText) findViewById(R.id.et_search);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);
    }

    /**
     * Shows the no-result panel on a failed request while no item is shown; a failed later page
     * leaves the grid as it is.
     */
    public void errorLogView() {
        Message msg = Message.obtain();
        msg.obj = new MessageHandler.HandlerMission() {
            @Override
            public void exec() {
                loadingTishi.setVisibility(View.GONE);
                if (tongyongList.isEmpty())
                    noResult.setVisibility(View.VISIBLE);
            }
        };
        messageHandler.sendMessage(msg);
    }

    private void initClick() {
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the search field's keyboard before the page closes.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                finish();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Takes the item from the grid's adapter at the tapped position and opens its
                // detail page with its aid and title.
                NewsRaiders item = (NewsRaiders) gridView.getItemAtPosition(position);
                Intent intent = new Intent(TongYongListPage.this, NewsDetailActivity.class);
                intent.putExtra("aid", item.getAid());
                intent.putExtra("title", item.getTitle());
                startActivity(intent);
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's trimmed text, so spaces at either end never reach the query.
                String text = et_search.getText().toString().trim();
                keyword = text;
                try {
                    // If encoding fails, keyword keeps the raw trimmed text set just above.
                    keyword = URLEncoder.encode(keyword, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e("", "");
                }
                // Clearing the list and resetting to page 1 before loading makes the new results
                // replace the old ones. Requests for the older text are cancelled, so their replies
                // are not delivered and cannot append to the list.
                mQueue.cancelAll(TongYongListPage.this);
                isStatus = true;
                tongyongList.clear();
                // 新的搜索从第一页开始
                pageNo = 1;
                // The adapter stays null until the first reply has arrived.
                if (tongyongAdapter != null)
                    tongyongAdapter.notifyDataSetChanged();
                // Empty text loads the unfiltered first page.
                if (text.equals("")) {
                    initData("");
                } else {
                    initData(keyword);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Requests page 1 for the given encoded keyword and hands the reply to setAdapter; on failure
     * errorLogView shows the no-result panel if the list is empty. pageNo is not touched here.
     */
    public void initData(String keywords) {
        String url = "http://listapi.example/index.php?m=Article&a=lists&pageSize=20"
                + "&page=1"
                + "&typeid="
                + sid
                + "&keyword="
                + keywords;
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                setAdapter(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorLogView();
            }
        }) {
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        jsonObjectRequest.setTag(this);
        jsonObjectRequest.setShouldCache(true);
        mQueue.add(jsonObjectRequest);
    }

    /**
     * Sets next from the reply, then on the main looper appends the items and builds a new adapter
     * over the list. The grid is attached and shown only when the adapter has items; otherwise the
     * no-result panel appears. The load-more view is only changed here when next is true.
     */
    private void setAdapter(final JSONObject response) {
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
                // A new adapter for each first-page load; load-more replies reuse it through
                // notifyDataSetChanged.
                tongyongAdapter = new TongYongListAdapter(TongYongListPage.this, tongyongList);
                if (next)
                    loadMoreView.setVisibility(View.VISIBLE);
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
    protected void onDestroy(){
        super.onDestroy();
        // Paired with addActivity in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This screen reports the page name "RoleListPage"; onPageEnd here must stay paired with
        // onPageStart in onResume.
        StatService.onPause(this);
        MobclickAgent.onPageEnd("RoleListPage"); // 统计页面
        // 下面统计友盟
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onPageStart("RoleListPage"); // 统计页面
        MobclickAgent.onResume(this);
    }
}

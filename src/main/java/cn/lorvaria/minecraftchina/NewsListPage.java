/*
 * Shows a paged list of entries for one category, given by the typeid and type extras, with
 * pull-to-refresh, loading at the bottom and a search box that only opens SearchPage. GetDataTask
 * queues a JSON GET built by getUrl from the shared pageNo and sends a HandlerMission to the
 * main-looper handler, which updates newsList, the no-result layout and the list view's refresh or
 * bottom state. Bottom loads arrive through this class's onClick and refreshes through onDropDown,
 * which resets pageNo to 1 first. newsList, pageNo and next are shared across all loads.
 */
package cn.lorvaria.minecraftchina;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.lorvaria.minecraftchina.adapter.NewsRaidersAdapter;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.util.AppManager;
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
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewsListPage extends Activity implements View.OnClickListener, DropDownListView.OnDropDownListener {

    private DropDownListView listView;

    private ImageView btn_back;

    private ProgressBar proLoading;

    /**
     * Category value from the intent; sent both in the request URL and to SearchPage.
     */
    private int typeid;

    private List<NewsRaiders> newsList;

    private NewsRaidersAdapter newsRaidersAdapter;

    private RequestQueue mQueue;

    private Handler messageHandler;

    /**
     * Page to request next; 1 after a refresh, raised only when a page with more behind it returns
     * items.
     */
    private int pageNo = 1;

    /**
     * Shown when a page is empty with more pending or when a load fails; hidden whenever rows are
     * added.
     */
    private RelativeLayout layoutNoresult;

    private String title;

    //父界面传递回来的值
    private String type;

    /**
     * Flag read from result[0] of the last response; set in the response listener and read in the
     * UI mission.
     */
    private boolean next = false;


    private EditText searched;
    private Button btn_search;

    private ImageView cancle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list);

        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;


        newsList = new ArrayList<NewsRaiders>();

        // The caller must supply typeid, title and type; Bundle.getInt yields 0 when typeid is
        // absent.
        Bundle bundle = getIntent().getExtras();
        typeid = bundle.getInt("typeid");
        title = bundle.getString("title");
        type = bundle.getString("type");
        // Views must exist before the adapter is built with listView.
        intView();


        newsRaidersAdapter = new NewsRaidersAdapter(this, newsList, listView, 1);

        listView.setAdapter(newsRaidersAdapter);

        // The first load runs as a refresh with pageNo at 1.
        new GetDataTask(true).execute();

        AppManager.getAppManager().addActivity(this);


    }


    private void intView() {

        listView = (DropDownListView) this.findViewById(R.id.listview);
        btn_back = (ImageView) this.findViewById(R.id.btn_back);

        proLoading = (ProgressBar) this.findViewById(R.id.progress_list);
        layoutNoresult = (RelativeLayout) findViewById(R.id.news_none_result_layout);

        // This activity is the bottom listener, so its onClick loads the next page.
        listView.setOnBottomListener(this);

        listView.setOnDropDownListener(this);

        // Back hides the soft keyboard using the search field's window token before finishing;
        // searched is assigned further down in this method, before any click can arrive.
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searched.getWindowToken(), 0);
                NewsListPage.this.finish();
            }
        });

        searched = (EditText) this.findViewById(R.id.searched);
        btn_search = (Button) this.findViewById(R.id.btn_search);
        cancle = (ImageView) this.findViewById(R.id.cancle);
        // The clear icon only empties the search field text.
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searched.setText("");
            }
        });

        // The search button, field focus and field tap each open SearchPage with the same typeid
        // and type; no text from the field is passed.
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewsListPage.this, SearchPage.class);
                intent.putExtra("typeid", typeid);
                intent.putExtra("type", type);
                startActivity(intent);


            }
        });

        searched.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    // Clearing focusability drops focus from the field, so this listener is not
                    // re-triggered while SearchPage opens; later taps reach the click listener.
                    searched.setFocusable(false);
                    searched.setFocusableInTouchMode(false);

                    Intent intent = new Intent(NewsListPage.this, SearchPage.class);
                    intent.putExtra("typeid", typeid);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }


            }
        });

        searched.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(NewsListPage.this, SearchPage.class);
                intent.putExtra("typeid", typeid);
                intent.putExtra("type", type);
                startActivity(intent);

            }
        });

    }


    @Override
    public void onDropDown() {
        pageNo = 1;
        new GetDataTask(true).execute();
    }

    @Override
    public void onClick(View v) {
        // Bottom-load callback from the list view; appends the page in pageNo without clearing.
        new GetDataTask(false).execute();
    }


    /**
     * Queues one request per execute and returns at once; each reply is handled by the Volley
     * listeners.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<NewsRaiders>> {

        private boolean isDropDown;

        public GetDataTask(boolean isDropDown) {
            this.isDropDown = isDropDown;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected List<NewsRaiders> doInBackground(Void... params) {
            // getUrl reads pageNo and type now, so their values when the task runs choose the page
            // and category.
            String vUrl = getUrl(typeid);

            final JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    JsonObjectRequest.Method.GET, vUrl, (JSONObject) null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            // result[0] is read as the Boolean next flag and result[1] as the
                            // page's list of entries.
                            final Object[] result = NetAddress.getNewsRaidersData(response);
                            next = (Boolean) result[0];
                            Message message = Message.obtain();
                            message.obj = new MessageHandler.HandlerMission() {

                                @SuppressLint("SimpleDateFormat")
                                @Override
                                public void exec() {

                                    if (next) {
                                        // With more pages pending, a non-empty page advances
                                        // pageNo, replaces the rows on refresh or appends them on
                                        // a bottom load, and ends both the bottom load and the
                                        // refresh with the time; after a refresh returns page 1,
                                        // pageNo is 2.
                                        if (result[1] != null && ((List<NewsRaiders>) result[1]).size() > 0) {
                                            pageNo++;
                                            if (isDropDown) {
                                                newsList.clear();
                                            }
                                            newsList.addAll((List<NewsRaiders>) result[1]);
                                            newsRaidersAdapter.notifyDataSetChanged();
                                            layoutNoresult.setVisibility(View.GONE);
                                            listView.onBottomComplete();

                                            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                                            String text = "更新于" + dateFormat.format((new java.util.Date()));
                                            listView.onDropDownComplete(text);
                                        } else {
                                            // An empty page with next true keeps bottom loading on
                                            // and shows the no-result layout; pageNo and the rows
                                            // already shown are left as they were.
                                            listView.setHasMore(true);
                                            listView.onBottomComplete();
                                            layoutNoresult.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // On the last page a refresh replaces the list and ends,
                                        // a bottom load appends to it, and bottom loading is then
                                        // turned off.
                                        if (isDropDown) {
                                            newsList.clear();
                                        }
                                        newsList.addAll((List<NewsRaiders>) result[1]);
                                        newsRaidersAdapter.notifyDataSetChanged();
                                        layoutNoresult.setVisibility(View.GONE);
                                        listView.setHasMore(false);
                                        listView.onBottomComplete();
                                        listView.onDropDownComplete("更新于" + new SimpleDateFormat("MM-dd HH:mm:ss").format(new java.util.Date()));
                                    }


                                    // The spinner is hidden after either branch of a successful
                                    // reply.
                                    proLoading.setVisibility(View.GONE);


                                }
                            };
                            messageHandler.sendMessage(message);
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Message message = Message.obtain();
                            message.obj = new MessageHandler.HandlerMission() {
                                @Override
                                public void exec() {
                                    // On failure the spinner is hidden, the refresh or bottom load
                                    // ends and the no-result layout is shown, whatever is already
                                    // in the list.
                                    proLoading.setVisibility(View.GONE);
                                    listView.onDropDownComplete(null);
                                    listView.onBottomComplete();
                                    layoutNoresult.setVisibility(View.VISIBLE);
                                    ToastUtils.show(NewsListPage.this, "请检查网络是否连接正常");
                                }
                            };
                            messageHandler.sendMessage(message);
                        }
                    }) {
                // Each attempt has a 2000 ms timeout with up to 10 retries at a fixed timeout
                // (multiplier 1.0), so the worst case is about 22 s. One policy per request keeps
                // its retry count.
                private final RetryPolicy mRetryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

                @Override
                public RetryPolicy getRetryPolicy() {
                    return mRetryPolicy;
                }
            };
            jsonRequest.setShouldCache(true);
            mQueue.add(jsonRequest);
            // Returns the shared list right away, before the queued request has completed.
            return newsList;
        }

    }



    /**
     * Builds the list URL with a fixed page size of 20, the current pageNo, and type used as the
     * name of the category parameter; for example type "t" and typeid 7 on page 2 end the query
     * with page=2&t=7.
     */
    private String getUrl(int typeid) {
        String urlString = "http://content-api.example/index.php?m=Article&a=lists&pageSize=20&page=" + pageNo + "&" + type + "=" + typeid;
        return urlString;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Removes this screen from AppManager, balancing addActivity in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts analytics page tracking under the same page name onPause ends.
        StatService.onResume(this);
        MobclickAgent.onPageStart("NewsListPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPageEnd("NewsListPage");
        MobclickAgent.onPause(this);
    }

}

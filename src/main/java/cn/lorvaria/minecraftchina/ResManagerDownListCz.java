/*
 * Shows a paged, pull-to-refresh list of downloadable resources fetched as JSON, with a search box
 * that opens a separate results screen and rows that open a detail page. onCreate reads the intent
 * extras and starts the first load: a plain load, or a search load through setParams when a
 * keyword arrives as "result". Each GetDataTask only builds the URL from typeid, intenttype,
 * pageNo and the keyword, then enqueues a Volley request. The response goes to setData, which
 * parses it and posts a HandlerMission to a main-looper handler; that mission updates the shared
 * newsList, adapter, pageNo and list footer. A refresh resets pageNo to 1 and rebuilds the
 * adapter, while the bottom button appends the next page to the same list.
 */
package cn.lorvaria.minecraftchina;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.lorvaria.minecraftchina.adapter.ResManageCzAdatper;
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

public class ResManagerDownListCz extends BaseActivity {
    private RequestQueue mQueue;
    private List<NewsRaiders> newsList;
    private BaseAdapter newsRaidersAdapter;
    private DropDownListView listView;
    private ProgressBar pbLoading;
    private ImageView iv_back;
    /**
     * Next page to request. It is reset to 1 before every refresh and raised by one after a
     * non-empty page for which the server reports more; for example, page 1 with more pending
     * moves it to 2, which the bottom button then fetches.
     */
    public int pageNo = 1;
    /**
     * Whether the last parsed response reported further pages, taken from element 0 of the parsed
     * result.
     */
    private boolean next = false;
    /**
     * Built on the main looper in onCreate, so every HandlerMission posted from the request
     * callbacks touches the views on the UI thread.
     */
    private Handler messageHandler;
    private String title;
    private EditText searched;// 搜索输入框
    private Button btn_search;
    private ImageView cancle;
    /**
     * Sent as typeid in the keyword list URL, or as aid in the other URL, depending on intenttype.
     */
    private int typeid;
    private int typeKey;
    /**
     * 0 selects the paged keyword list URL; any other value selects the URL that carries no
     * keyword.
     */
    private int intenttype;
    private DownloadManager downloadManager;
    private boolean isFromSearch=false;//判断是否从搜索结果页过来
    /**
     * Keyword kept by setParams so a pull-to-refresh repeats the same search instead of loading
     * the plain list.
     */
    private String searchKey="";

    @Override
    public void onPause() {
        super.onPause();
        // Umeng page tracking and Baidu statistics are ended here and restarted in onResume, so
        // each visible period is paired.
        MobclickAgent.onPageEnd("ResManagerDownListCz");
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ResManagerDownListCz");
        // The adapter exists only after the first non-empty refresh; until then there is nothing
        // to redraw.
        if (newsRaidersAdapter!=null){
            newsRaidersAdapter.notifyDataSetChanged();
        }
        StatService.onResume(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        downloadManager = DownloadService.getDownloadManager(this);
        // Created before any GetDataTask starts, since both request callbacks post to it.
        messageHandler=new MessageHandler(Looper.getMainLooper());
        // Uses the application-wide Volley queue rather than creating one per screen.
        mQueue = MainApplication.queue;
        // The one list instance every adapter is built on; setData clears and refills it rather
        // than replacing it.
        newsList = new ArrayList<NewsRaiders>();
        setContentView(R.layout.resmanage_down_list);
        typeid=getIntent().getIntExtra("typeid",0);
        // typeKey defaults to 1 when absent; it is passed on as the resource type to the adapter
        // and the detail page.
        typeKey=getIntent().getIntExtra("typeKey",1);
        title=getIntent().getStringExtra("title");
        intenttype=getIntent().getIntExtra("intenttype", 0);
        // Views must be looked up before initClick attaches listeners to them.
        initView();
        initClick();
        // SearchResManagerDownList passes its keyword as "result" and starts in search mode.
        String result=getIntent().getStringExtra("result");
        if (result!=null){
            setParams(result);
        }else {
            new GetDataTask(true,false,"").execute();
        }
    }

    /**
     * The row adapter and the detail page of this list's resource type; the map, JS, skin and
     * search lists override both.
     */
    protected BaseAdapter createAdapter(List<NewsRaiders> list, int typeKey){
        return new ResManageCzAdatper(this, list, typeKey, 0);
    }

    /**
     * Activity class opened when a row is tapped; typeKey is passed so overrides can choose by it.
     */
    protected Class<?> getDetailPage(int typeKey){
        return ResManagerDetailCzPage.class;
    }

    private void initView(){
        listView= (DropDownListView) findViewById(R.id.listview_raiders);
        pbLoading= (ProgressBar) findViewById(R.id.progress_list_raiders);
        iv_back= (ImageView) findViewById(R.id.btn_back);
        searched= (EditText) findViewById(R.id.searched);
        btn_search= (Button) findViewById(R.id.btn_search);
        cancle= (ImageView) findViewById(R.id.cancle);
    }

    private void initClick(){
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                searched.setText("");
                searched.setHint("请输入搜索关键字");
            }
        });

        // Hides the hint while the field is focused: the hint is stashed in the view's tag on
        // focus and put back from that tag when focus leaves.
        searched.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    searched.setHint(searched.getTag().toString());

                } else {

                    String hint = searched.getHint().toString();

                    searched.setTag(hint);

                    searched.setHint("");

                }

            }

        });

        searched.addTextChangedListener(new TextWatcher() {

            @Override

            public void onTextChanged(CharSequence s, int start, int before,

                                      int count) {

            }



            @Override

            public void beforeTextChanged(CharSequence s, int start, int count,

                                          int after) {

            }



            @Override

            public void afterTextChanged(Editable editable) {

                // The clear icon shows only while the field holds text, including whitespace,
                // since this check does not trim.
                if (!editable.toString().equals("")) {

                    cancle.setVisibility(View.VISIBLE);

                } else {

                    cancle.setVisibility(View.GONE);

                }

            }

        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A keyword that is empty after trimming is rejected with a toast. Otherwise the
                // keyboard is toggled away if active, and the search screen gets typeid, typeKey
                // and the keyword as "result".
                String result=searched.getText().toString().trim();
                if (result.equals("")) {
                    ToastUtils.show(ResManagerDownListCz.this, "请输入搜索关键词");
                } else {
                    InputMethodManager imm= (InputMethodManager) ResManagerDownListCz.this.getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()){
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    Intent intent = new Intent(ResManagerDownListCz.this, SearchResManagerDownList.class);
                    intent.putExtra("typeid",typeid);
                    intent.putExtra("typeKey",typeKey);
                    intent.putExtra("result",result);
                    startActivity(intent);
                }
            }
        });

        listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {

            @Override
            public void onDropDown() {
                // Refresh always starts over at page 1 and repeats the search when this screen was
                // opened with a keyword.
                pageNo = 1;
                if (isFromSearch){
                    new GetDataTask(true,true,searchKey).execute();
                }else {
                    new GetDataTask(true,false,"").execute();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // getItemAtPosition counts header views, so the position from the listener maps to
                // the tapped row whether or not a header exists.
                NewsRaiders item = new NewsRaiders();
                if (listView.getHeaderViewsCount() == 0) {
                    item = (NewsRaiders) listView
                            .getItemAtPosition(position);
                } else {
                    item = (NewsRaiders) listView
                            .getItemAtPosition(position);
                }
                Intent intent = new Intent(ResManagerDownListCz.this,
                        getDetailPage(typeKey));
                Bundle bundle = new Bundle();

                // The detail page receives the row's fields plus the resource type as "restype";
                // the version goes under the key "vision".
                bundle.putString("aid",item.getAid());
                bundle.putString("title", item.getTitle());
                bundle.putString("litpic", item.getLitpic());
                bundle.putString("writer", item.getWriter());
                bundle.putString("type", item.getTypename());
                bundle.putString("shorttitle", item.getShortTitle());
                bundle.putString("url",item.getUrl());
                bundle.putString("des",item.getDesc());
                bundle.putString("downios",item.getDownios());
                bundle.putString("vision",item.getVersion());
                bundle.putInt("restype",typeKey);
                bundle.putInt("clickCount",item.getClick());
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });
    }

    /**
     * Runs off the UI thread only to build the URL and enqueue the request. Volley does the
     * network work and calls back, so the task returns null and has no onPostExecute.
     */
    private class GetDataTask extends AsyncTask<Void,Void,String[]>{

        private boolean isDropDown;
        private boolean isSearch=false;
        private String keyWord;

        /**
         * With isDropDown true the page replaces the list; with false it is appended. isSearch and
         * keyword are carried to setData so later bottom loads keep the same search.
         */
        public GetDataTask(boolean isDropDown,boolean isSearch,String keyword){
            this.isDropDown=isDropDown;
            this.isSearch=isSearch;
            this.keyWord=keyword;
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            String url="";
            // pageNo is read when the task runs, not when it is created. The page size of 10 here
            // matches the size check in setData.
            if (intenttype==0){
                try {
                    // URLEncoder turns spaces into plus signs and escapes non-ASCII keywords as
                    // UTF-8 bytes; an empty keyword sends an empty parameter.
                    url="http://assistant-api.example/index.php?m=Wodeshijie&a=cundang&typeid="+typeid+"&pageSize=10&page="+pageNo+"&keyword="+URLEncoder.encode(keyWord,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }else {
                // No keyword is sent here, so in this mode a search requests the same URL as a
                // plain load.
                url="http://assistant-api.example/index.php?m=Heji&a=wodePeView&aid="+typeid+"&pageSize=10&page="+pageNo;
            }
            JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(JsonObjectRequest.Method.GET, url,(JSONObject) null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            setData(isDropDown,isSearch,jsonObject,keyWord);
                        }
                    },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    //加载失败
                    Message msg= Message.obtain();
                    // On failure the spinner is hidden and both the refresh and bottom loading
                    // states are ended, so the list can be pulled or tapped again.
                    msg.obj=new MessageHandler.HandlerMission() {
                        @Override
                        public void exec() {
                            pbLoading.setVisibility(View.GONE);
                            listView.onDropDownComplete(null);
                            listView.onBottomComplete();
                            ToastUtils.show(ResManagerDownListCz.this, "没有攻略");

                        }
                    };
                    messageHandler.sendMessage(msg);
                }
            }){
                // Volley's DefaultRetryPolicy starts with a 2000 ms timeout and retries up to 10
                // times. A multiplier of 1.0 doubles the timeout on each retry: 2000, 4000, 8000
                // ms and so on.
                private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

                @Override
                public RetryPolicy getRetryPolicy() {
                    return retryPolicy;
                }
            };
            // Lets Volley store and reuse the response for this URL from its cache.
            jsonObjectRequest.setShouldCache(true);
            mQueue.add(jsonObjectRequest);
            return null;
        }
    }

    /**
     * Runs in the Volley response callback: parsing happens here, and every view and list change
     * is deferred to the main-looper handler. Element 0 of the parsed array is the has-more flag
     * and element 1 is the row list, which may be null.
     */
    private void setData(final boolean isDropDown, final boolean isSearch, final JSONObject jsonObject, final String keyWord){
        final Object[] result = NetAddress.getNewsRaidersPiFuData(jsonObject);
        // Stored in the field, not a local, and read again inside the posted mission.
        next = (Boolean) result[0];
        Message msg = Message.obtain();
        msg.obj = new MessageHandler.HandlerMission() {
            @Override
            public void exec() {
                pbLoading.setVisibility(View.GONE);
                // An empty or missing list ends paging and the refresh; a refresh that returns
                // nothing empties the list and shows a toast.
                if (result[1] == null || ((List<NewsRaiders>) result[1]).size() <= 0) {
                    if (isDropDown) {
                        newsList.clear();
                        if (newsRaidersAdapter != null) {
                            newsRaidersAdapter.notifyDataSetChanged();
                        }
                    }
                    listView.setHasMore(false);
                    listView.onBottomComplete();
                    listView.onDropDownComplete(null);
                    ToastUtils.show(ResManagerDownListCz.this, "没有攻略");
                } else {
                    // With rows present, more pages advance pageNo; otherwise the footer is told
                    // no more remain.
                    listView.setOnBottomStyle(true);
                    if (ResManagerDownListCz.this.next) {
                        pageNo++;
                    } else {
                        listView.setHasMore(false);
                    }
                    if (isDropDown) {
                        listView.setDropDownStyle(true);
                        newsList.clear();
                        newsList.addAll((List<NewsRaiders>) result[1]);
                        // A first page shorter than the page size of 10 means everything fits, so
                        // drop-down style is turned off when header views exist, for example 7
                        // rows with a header.
                        if (((List<NewsRaiders>) result[1]).size() < 10&&listView.getHeaderViewsCount()!=0) {
                            listView.setDropDownStyle(false);
                        }
                        // The bottom listener is installed only on a non-empty refresh, which also
                        // creates the adapter, so the append branch below always has an adapter to
                        // notify.
                        listView.setOnBottomListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (isSearch){
                                    new GetDataTask(false,true,keyWord).execute();
                                }else {
                                    new GetDataTask(false,false,"").execute();
                                }
                            }
                        });
                        // A fresh adapter is built on every refresh over the same newsList.
                        newsRaidersAdapter = createAdapter(newsList, typeKey);
                        listView.setAdapter(newsRaidersAdapter);
                        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
                        // The header shows the month, day and time of this refresh.
                        listView.onDropDownComplete("更新于" + sdf.format(new Date()));
                        if (!ResManagerDownListCz.this.next) {
                            listView.setHasMore(false);
                            listView.onBottomComplete();
                        }
                    } else {
                        // Append path for the bottom button: adds the page after the existing
                        // rows.
                        newsList.addAll((List<NewsRaiders>) result[1]);
                        newsRaidersAdapter.notifyDataSetChanged();
                        listView.onBottomComplete();
                    }
                }
            }
        };
        messageHandler.sendMessage(msg);
    }

    /**
     * Entry point for search mode: resets paging, remembers the keyword for later refreshes and
     * loads page 1 of the search as a refresh.
     */
    public void setParams(String key) {
        pageNo = 1;
        searchKey=key;
        isFromSearch=true;
        new GetDataTask(true,true,key).execute();
    }



    @Override
    public void onDestroy(){
        super.onDestroy();
        try {
            // Download records are backed up only when a list was loaded, that is, when an adapter
            // exists. A DbException from the backup is logged rather than thrown.
            if(newsRaidersAdapter!= null && downloadManager != null){
                downloadManager.backupDownloadInfoList();
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }
}

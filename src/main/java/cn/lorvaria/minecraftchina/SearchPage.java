/*
 * Runs a paged keyword search over the articles of one category and shows the results in a
 * DropDownListView, which offers pull-to-refresh and a bottom "more" control. A new search, a pull
 * and the more control all go through load. load builds the URL from pageNo, the filter parameter
 * name, the category id and the encoded keyword, then queues it on the app's Volley queue.
 * NetAddress parses the reply and passes it to showPage, which replaces or extends newsList,
 * advances pageNo and updates the list's refresh, more and empty states. Baidu and Umeng analytics
 * are told of resume and pause.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.adapter.NewsRaidersAdapter;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.ToastUtils;
import cn.lorvaria.minecraftchina.view.DropDownListView;
import cn.lorvaria.minecraftchina.webinterface.GetDataBackcall;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Keyword search of the articles of one category: extras "typeid" (int) and "type" (the name of
 * the filter parameter). Results are paged 20 at a time; a row opens NewsDetailActivity.
 */
public class SearchPage extends Activity implements View.OnClickListener, DropDownListView.OnDropDownListener {

    private DropDownListView listView;
    private ProgressBar proLoading;
    private RelativeLayout layoutNoresult;
    private EditText searched;

    /**
     * This list is shared by reference with the adapter; showPage changes it in place and then
     * notifies the adapter.
     */
    private List<NewsRaiders> newsList = new ArrayList<NewsRaiders>();
    private NewsRaidersAdapter adapter;

    private int typeid;
    /**
     * Name of the query parameter that carries typeid; it is "typeid" when the intent does not
     * supply one.
     */
    private String type;
    /**
     * Null until search accepts non-empty text; while it is null, a pull or a more press loads
     * nothing.
     */
    private String keyword;
    /**
     * The next page to request. It is reset to 1 for a new search or a pull, and showPage
     * increments it after each page is shown.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list);
        typeid = getIntent().getIntExtra("typeid", 0);
        type = getIntent().getStringExtra("type");
        if (type == null) {
            type = "typeid";
        }
        listView = (DropDownListView) findViewById(R.id.listview);
        proLoading = (ProgressBar) findViewById(R.id.progress_list);
        layoutNoresult = (RelativeLayout) findViewById(R.id.news_none_result_layout);
        searched = (EditText) findViewById(R.id.searched);
        // Nothing loads until the user searches, so the spinner starts hidden.
        proLoading.setVisibility(View.GONE);
        adapter = new NewsRaidersAdapter(this, newsList, listView, 1);
        listView.setAdapter(adapter);
        listView.setOnBottomListener(this);
        listView.setOnDropDownListener(this);
        // There are no results yet, so the more control starts off; showPage later sets it from
        // the reply's next flag.
        listView.setHasMore(false);

        ((ImageView) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            // Closing first hides the soft keyboard, using the search box's window token.
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searched.getWindowToken(), 0);
                finish();
            }
        });
        ((ImageView) findViewById(R.id.cancle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the text; the results on screen and the stored keyword stay as they
                // are.
                searched.setText("");
            }
        });
        ((Button) findViewById(R.id.btn_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searched.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    private void search() {
        String text = searched.getText().toString().trim();
        if (text.length() == 0) {
            ToastUtils.show(this, "请输入搜索关键字");
            return;
        }
        // The keyword is fixed here, so later pulls and more presses page through this text even
        // if the box is edited afterwards.
        keyword = text;
        // A new search restarts at page 1, and load(true) makes showPage replace the old results
        // instead of appending to them.
        pageNo = 1;
        proLoading.setVisibility(View.VISIBLE);
        layoutNoresult.setVisibility(View.GONE);
        load(true);
    }

    @Override
    public void onDropDown() {
        // Before any search there is nothing to refresh, so the pull header is simply closed with
        // an empty label.
        if (keyword == null) {
            listView.onDropDownComplete("");
            return;
        }
        pageNo = 1;
        load(true);
    }

    /**
     * The list's bottom "more" control: the next page of the same keyword.
     */
    @Override
    public void onClick(View v) {
        // Each press loads pageNo, which showPage has already moved past the last shown page; for
        // example, once page 1 is shown, pageNo is 2.
        if (keyword != null) {
            load(false);
        }
    }

    private void load(final boolean refresh) {
        String url;
        try {
            // Example: with type "typeid", typeid 12 and pageNo 2, the query contains
            // page=2&typeid=12 followed by the URL-encoded keyword.
            url = "http://api.example/index.php?m=Article&a=lists&pageSize=20&page=" + pageNo + "&" + type + "=" + typeid
                    + "&keyword=" + URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // NetAddress parses the reply and returns an Object array: element 0 is this
                // page's items, element 1 says whether a further page exists.
                NetAddress.getNewsRaidersSearchData(new GetDataBackcall() {
                    @Override
                    public void backcall(Object object) {
                        Object[] result = (Object[]) object;
                        showPage(refresh, (List<NewsRaiders>) result[0], (Boolean) result[1]);
                    }

                    @Override
                    public void errorBackcall(String error) {
                    }
                }, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure every loading indicator is closed so the user can try again; newsList
                // and pageNo stay unchanged.
                proLoading.setVisibility(View.GONE);
                listView.onBottomComplete();
                listView.onDropDownComplete("");
                ToastUtils.show(SearchPage.this, "请检查网络是否连接正常");
            }
        });
        MainApplication.queue.add(request);
    }

    private void showPage(boolean refresh, List<NewsRaiders> items, boolean next) {
        // A refresh clears the list before adding, so a pull or new search replaces the results
        // while a more press appends to them.
        if (refresh) {
            newsList.clear();
        }
        newsList.addAll(items);
        // pageNo advances only after a page arrives, so a failed request asks for the same page
        // when retried.
        pageNo++;
        adapter.notifyDataSetChanged();
        listView.setHasMore(next);
        listView.onBottomComplete();
        // The pull header's label shows the local time of this update.
        listView.onDropDownComplete("更新于" + new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()));
        proLoading.setVisibility(View.GONE);
        // The empty panel depends on the whole list, not just this page, so an empty later page
        // still leaves earlier results visible.
        layoutNoresult.setVisibility(newsList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onPageStart("SearchPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPageEnd("SearchPage");
        MobclickAgent.onPause(this);
    }
}

/*
 * Shows one paged article list for a category id, loaded twenty items per page from a JSON
 * endpoint. onCreateView wires the DropDownListView, its adapter and the shared Volley queue, then
 * starts the first load; pull-down resets pageNo to 1 and reloads, and the bottom button loads the
 * next page. Each GetDataTask only queues a request, and its response or error listener hands a
 * mission to the main-looper handler, which updates newsList, the adapter, pageNo and the list's
 * loading states. pageNo, next and newsList are shared by every load, so the URL of each load
 * depends on what earlier loads left there.
 */
package cn.lorvaria.minecraftchina.fragment;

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
import android.widget.RelativeLayout;

import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.adapter.NewsRaidersAdapter;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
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

public class MapFragment extends Fragment implements View.OnClickListener {

    private View view;
    private DropDownListView listView;
    private ProgressBar proLoading;
    private RelativeLayout layoutNoresult;

    private NewsRaidersAdapter videosAdapter;
    private List<NewsRaiders> newsList;
    private Handler messageHandler;
    private RequestQueue mQueue;

    /**
     * Next page to request, counted from 1; it is read when a URL is built and moves forward only
     * after a page arrives that says more pages follow.
     */
    private int pageNo = 1;
    private int typeid;
    /**
     * The last more-pages flag taken from a response; the response listener writes it and the
     * mission it posts reads it.
     */
    private boolean next = false;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.video_list_fragment, container, false);
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
        newsList = new ArrayList<NewsRaiders>();
        // The fragment needs an arguments bundle; a missing typeid gives 0, which is then sent as
        // typeid=0.
        typeid = getArguments().getInt("typeid", 0);
        // intView must run before intData and before the adapter is built, because both use the
        // listView it looks up.
        intView();
        intData();
        videosAdapter = new NewsRaidersAdapter(getActivity(), newsList, listView,1);
        listView.setAdapter(videosAdapter);
        // The first load counts as a drop-down, so a successful first page clears newsList before
        // page 1 is added.
        new GetDataTask(true).execute();

        return view;
    }

    private void intView() {

        listView = (DropDownListView) view.findViewById(R.id.listview);
        proLoading = (ProgressBar) view.findViewById(R.id.progress_list);
        layoutNoresult = (RelativeLayout) view.findViewById(R.id.news_none_result_layout);
        // The fragment itself is the bottom listener, so its onClick runs when the list asks for
        // more items.
        listView.setOnBottomListener(this);

    }

    private void intData() {

        // 下拉刷新时从第一页重新加载
        listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                pageNo = 1;
                new GetDataTask(true).execute();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Load-more keeps the current items, and pageNo already points past the last page added:
        // it is 2 once page 1 has arrived with more pending.
        new GetDataTask(false).execute();
    }

    /**
     * Wraps one page request; isDropDown decides whether a successful page replaces newsList or is
     * appended to it.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<NewsRaiders>> {

        private boolean isDropDown;

        public GetDataTask(boolean isDropDown) {
            this.isDropDown = isDropDown;
        }

        @Override
        protected List<NewsRaiders> doInBackground(Void... params) {
            // pageNo is read now, at queue time: it is 1 after a pull-down, otherwise the page
            // after the last one added.
            String url = getUrl(typeid);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // result[0] is the more-pages flag and result[1] the item list, as the
                            // code below reads them; a null or empty list counts as no result.
                            final Object[] result = NetAddress.getNewsRaidersData(response);
                            next = (Boolean) result[0];
                            // 获取数据成功
                            Message m = Message.obtain();
                            m.obj = new MessageHandler.HandlerMission() {
                                @Override
                                public void exec() {
                                    if (result[1] != null && ((List) result[1]).size() > 0) {
                                        layoutNoresult.setVisibility(View.GONE);
                                        // Only this branch increments pageNo, so after the last
                                        // page the number stays where it is.
                                        if (next) {
                                            pageNo++;
                                            if (isDropDown) {
                                                // The list is cleared only once new data has
                                                // arrived, so a failed refresh leaves the old items
                                                // on screen.
                                                newsList.clear();
                                            }
                                            newsList.addAll((List) result[1]);
                                            videosAdapter.notifyDataSetChanged();
                                            listView.onBottomComplete();
                                            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
                                            listView.onDropDownComplete("更新于" + format.format(new Date()));
                                        } else {
                                            // Last page: the items are added, and pull-down and
                                            // bottom loading are switched off.
                                            newsList.addAll((List) result[1]);
                                            videosAdapter.notifyDataSetChanged();
                                            listView.setHasMore(false);
                                            listView.onBottomComplete();
                                            listView.setDropDownStyle(false);
                                            listView.setOnBottomStyle(false);
                                        }
                                    } else {
                                        // Nothing came back: bottom loading is closed and the
                                        // empty-result layout is shown, while newsList keeps any
                                        // earlier items.
                                        listView.setHasMore(false);
                                        listView.onBottomComplete();
                                        layoutNoresult.setVisibility(View.VISIBLE);
                                    }
                                    proLoading.setVisibility(View.GONE);
                                }
                            };
                            messageHandler.sendMessage(m);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Message m = Message.obtain();
                            m.obj = new MessageHandler.HandlerMission() {
                                @Override
                                public void exec() {
                                    proLoading.setVisibility(View.GONE);
                                    // Both loading states are ended because the failed request may
                                    // have come from a pull-down or from the bottom button;
                                    // newsList and pageNo are left as they were, so the next
                                    // attempt asks for the same page.
                                    listView.onDropDownComplete(null);
                                    listView.onBottomComplete();
                                    layoutNoresult.setVisibility(View.VISIBLE);
                                    ToastUtils.show(getActivity(), "请检查网络是否连接正常");
                                }
                            };
                            messageHandler.sendMessage(m);
                        }
                    }) {

                // Volley starts with a 2000 ms timeout and retries up to 10 times; each retry adds
                // the current timeout times the 1.0 multiplier, so the waits run 2 s, 4 s, 8 s and
                // so on.
                private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

                @Override
                public RetryPolicy getRetryPolicy() {
                    return retryPolicy;
                }
            };
            // Responses for this URL may be kept in Volley's cache.
            jsonObjectRequest.setShouldCache(true);
            mQueue.add(jsonObjectRequest);


            // The request runs later on the queue, so this returns at once and the list is filled
            // afterwards by the posted mission.
            return newsList;
        }

    }

    private String getUrl(int typeid) {

        // For typeid 5, after page 1 arrived with more pending, the URL ends in
        // pageSize=20&page=2&typeid=5.
        return "http://api.example/index.php?m=Article&a=lists&pageSize=20&page=" + pageNo + "&typeid=" + typeid;
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPageEnd("VideoFragment"); //VideoFragment为页面名称，可自定义
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // These analytics calls pair with the ones in onPause under the same page name,
        // "VideoFragment".
        StatService.onResume(this);
        MobclickAgent.onPageStart("VideoFragment"); //统计页面，VideoFragment为页面名称，可自定义
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


}

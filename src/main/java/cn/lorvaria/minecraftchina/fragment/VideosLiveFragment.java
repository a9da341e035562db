/*
 * Shows a grid of live-video articles for the typeid passed in the fragment's arguments, 20 per
 * page, fetched with Volley from the shared MainApplication queue. initData loads page 1, creates
 * the adapter over tongyongList and chooses between the grid and the empty-result view. When a
 * scroll stops on the last item, the scroll listener loads the next page into the same list. The
 * flags isStatus and next and the counter pageNo are shared between the two request paths. Every
 * UI change is wrapped in a MessageHandler.HandlerMission and sent to a handler built on the main
 * looper. Tapping an item opens NewsDetailActivity.
 */
package cn.lorvaria.minecraftchina.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.NewsDetailActivity;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.adapter.VideosLiveAdapter;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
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

/**
 *直播fragment
 *
 */

@SuppressLint("ValidFragment")
public class VideosLiveFragment extends Fragment {
    /**
     * Loading indicator, hidden when page 1 arrives or when any request fails.
     */
    private View loadingTishi;
    private RequestQueue mQueue;
    /**
     * Backing list handed to the adapter. Later pages are added to this same list, so
     * notifyDataSetChanged is enough to show them.
     */
    private List<NewsRaiders> tongyongList;
    private GridView gridView;
    /**
     * Created only in page 1's response mission, so it stays null until that page arrives.
     */
    private VideosLiveAdapter tongyongAdapter;
    private RelativeLayout noResult;
    /**
     * Scroll guard for paging. It is cleared when a page is requested and set again when that
     * page or its failure arrives, so it stays false while a request is in flight.
     */
    private boolean isStatus = true;
    /**
     * Copy of the server's "next" flag. It starts true, and once false, scrolling requests no more
     * pages. If a response lacks the key, the previous value is kept.
     */
    private boolean next = true;
    /**
     * Footer shown only when page 1 reports more pages, and hidden once a later page reports none.
     */
    private RelativeLayout loadMoreView;
    private View view;
    /**
     * 1-based page number. It is bumped before the request goes out and stepped back when that
     * page fails, so the next scroll retries it.
     */
    private int pageNo = 1;
    /**
     * Read with getArguments().getInt, so arguments must be set before the view is created.
     * Bundle.getInt gives 0 when the key is absent.
     */
    private int typeid;
    /**
     * Receives each UI change as Message.obj in the form of a HandlerMission.
     */
    private Handler messageHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.video_live_list, container, false);
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
        tongyongList = new ArrayList<NewsRaiders>();
        typeid = getArguments().getInt("typeid");
        // initView must run first, because initData, initClick and the scroll listener below use
        // the views it finds.
        initView();
        initData();
        initClick();
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when the scroll state changes, not on every scroll. With 20 items
                // shown, a last visible position of 19 matches getCount()-1 and starts a load.
                if (view.getLastVisiblePosition() == view.getCount()-1) {
                    if (isStatus) {
                        if (next) {
                            // Cleared before the request goes out, so more scroll events cannot
                            // send a second request for the same page.
                            isStatus = false;
                            // Page 1 came from initData, so the first scroll load asks for page 2.
                            pageNo++;
                            String pageUrl = "http://api.example/index.php?m=Article&a=lists&pageSize=20&typeid=" + typeid + "&page=" + pageNo;
                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(pageUrl, null, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(final JSONObject response) {
                                    try {
                                        next= response.getBoolean("next");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The list, footer and adapter are changed only inside the
                                    // posted mission, not in this callback.
                                    Message uiMsg = Message.obtain();
                                    uiMsg.obj = new MessageHandler.HandlerMission() {
                                        @Override
                                        public void exec() {
                                            // Pages are appended in the order responses arrive;
                                            // only one request is in flight at a time.
                                            tongyongList.addAll(NetAddress.getTujianData(response));
                                            if (!next) {
                                                // No more pages, so the footer is hidden for good.
                                                loadMoreView.setVisibility(View.GONE);
                                            }
                                            tongyongAdapter.notifyDataSetChanged();
                                            isStatus = true;
                                        }
                                    };
                                    messageHandler.sendMessage(uiMsg);

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    pageNo--;
                                    isStatus = true;
                                    errorLogView();
                                }
                            }) {
                                // 2000 ms timeout, 10 retries, backoff multiplier 1.0. The timeout
                                // stays at 2 s on every attempt, so the request can take about 22
                                // s before it fails. One policy per request keeps its retry count.
                                private final RetryPolicy mRetryPolicy = new DefaultRetryPolicy(2000,
                                        10 ,
                                        1.0f);

                                @Override
                                public RetryPolicy getRetryPolicy() {
                                    return mRetryPolicy;
                                }
                            };

                            // Lets Volley store the response in its cache and answer a repeated
                            // page URL from it.
                            jsonObjectRequest.setShouldCache(true);
                            mQueue.add(jsonObjectRequest);


                        }
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        return view;
    }

    /**
     * Looks up views in the inflated layout, so it needs the view set at the start of
     * onCreateView.
     */
    private void initView() {

        loadMoreView=(RelativeLayout) view.findViewById(R.id.layout_loading);
        gridView = (GridView) view.findViewById(R.id.grid_tongyong);
        noResult = (RelativeLayout) view
                .findViewById(R.id.tongyong_none_result_layout);
        loadingTishi=view.findViewById(R.id.loading_tishi);
    }

    private void initClick() {

        // getItemAtPosition returns the adapter's NewsRaiders, and its title, litpic and aid
        // become the extras NewsDetailActivity receives.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsRaiders bean = (NewsRaiders) gridView.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(),
                        NewsDetailActivity.class);
                intent.putExtra("title", bean.getTitle());
                intent.putExtra("litpic", bean.getLitpic());
                intent.putExtra("aid", bean.getAid());
                startActivity(intent);


            }
        });
    }

    public void initData() {
        // Always requests page 1. Later pages go through the scroll listener, which keeps its own
        // pageNo.
        String url = "http://api.example/index.php?m=Article&a=lists&pageSize=20&page=1&typeid=" + typeid;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {

                try {
                    next= response.getBoolean("next");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message uiMsg = Message.obtain();
                uiMsg.obj = new MessageHandler.HandlerMission() {
                    @Override
                    public void exec() {
                        tongyongList.addAll(NetAddress.getTujianData(response));
                        // A new adapter over the shared list. Paging later calls
                        // notifyDataSetChanged on this instance.
                        tongyongAdapter = new VideosLiveAdapter(getActivity(), tongyongList);
                        if (next){
                            loadMoreView.setVisibility(View.VISIBLE);
                        }
                        // An empty first page shows the no-result layout and never attaches the
                        // adapter to the grid.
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

                messageHandler.sendMessage(uiMsg);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure pageNo and isStatus are left as they are, since the first request
                // changed neither.
                errorLogView();
            }
        }) {
            // Uses the same 2 s timeout and 10 retries as the paging request.
            private final RetryPolicy mRetryPolicy = new DefaultRetryPolicy(2000,
                    10 ,
                    1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return mRetryPolicy;
            }
        };
        jsonObjectRequest.setShouldCache(true);
        mQueue.add(jsonObjectRequest);
    }

    /**
     * Shared by both requests. The empty-result view is shown only while no item is listed, so a
     * failed later page leaves the shown items in place.
     */
    public void errorLogView() {
        Message uiMsg=Message.obtain();
        uiMsg.obj=new MessageHandler.HandlerMission() {
            @Override
            public void exec() {
                // The loading indicator is hidden whichever request failed.
                loadingTishi.setVisibility(View.GONE);
                if (tongyongList.isEmpty()) {
                    noResult.setVisibility(View.VISIBLE);
                }
            }
        };
        messageHandler.sendMessage(uiMsg);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the page end to the Baidu and Umeng statistics SDKs under the name "KZFragment".
        // onResume reports the matching start.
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

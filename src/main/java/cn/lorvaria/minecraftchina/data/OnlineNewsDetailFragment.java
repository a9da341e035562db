/*
 * Shows one online article in a fragment: the arguments supply its aid, title and thumbnail, a
 * JSON request fetches the title, publish time and video list, and a WebView then loads the
 * article page itself. Volley callbacks pass their UI work to a main-looper MessageHandler as
 * HandlerMission objects, and separate requests fetch and post the up and down vote counts shown
 * as badges. The static videoList is shared with NewsDetailActivity and read by the fullscreen
 * button, while the inner WebChromeClient moves HTML5 fullscreen video into videoframe and back.
 * Collect state is kept through CollectDao, keyed by the integer value of aid.
 */
package cn.lorvaria.minecraftchina.data;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.minecraftchina.CommentListActivity;
import cn.lorvaria.minecraftchina.FullScreenVideo;
import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.NewsDetailActivity;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.VidoListActivity;
import cn.lorvaria.minecraftchina.dao.CollectDao;
import cn.lorvaria.minecraftchina.util.ButtonClickAnimationUtil;
import cn.lorvaria.minecraftchina.util.MessageHandler;
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.StringUtils;
import cn.lorvaria.minecraftchina.util.ToastUtils;
import cn.lorvaria.minecraftchina.view.BadgeView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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

public class OnlineNewsDetailFragment extends Fragment {
    /**
     * Static, so it holds the last article's videos across fragment instances; setView assigns the
     * same list to NewsDetailActivity.videoList, and the fullscreen button picks its target by
     * this list's size.
     */
    public static List<String> videoList = new ArrayList<>();
    private String aid;
    private BadgeView badge_cai;
    private BadgeView badge_ding;
    private ProgressBar bar;
    private WebView bodyView;
    private ImageView btn_cai;
    private Button btn_comment;
    private ImageView btn_ding;
    private webclient client;
    private CollectDao collectDao;
    /**
     * Up-vote count, loaded by setDingData and raised by one on each successful postDingData, then
     * shown on badge_ding.
     */
    int dingCount = 0;
    private Button fullscreen_btn;
    private ImageView imgBack;
    /**
     * Allows one down-vote per fragment instance: it turns false as soon as the first down-vote
     * request is queued, whatever the server answers.
     */
    private boolean iscai = true;
    /** Whether this article's videos were loaded into videoList, which the video button plays. */
    private boolean hasVideos;
    private boolean islandport;
    private ImageView ivCollect;
    private ImageView ivShare;
    private LinearLayout layoutStrategyHeader;
    private String litpic;
    private RequestQueue mQueue;
    private Handler messageHandler;
    private String title;
    private TextView tvStrategyDetailName;
    private TextView tvStrategyDetailTime;
    private String url;
    private FrameLayout videoframe;
    private View view;
    private View xCustomView;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    private View zhezhao;
    /**
     * Down-vote count, loaded by setDingData and raised by one on each successful postCaiData,
     * then shown on badge_cai.
     */
    int caiCount = 0;

    /**
     * Builds the view, reads the arguments and starts both network requests; aid must be a numeric
     * string, because initView and the collect button pass it through Integer.valueOf.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.online_news_detail, null);
        // The header, bottom bar and divider start hidden; setView shows the header only once
        // article data has arrived.
        this.view.findViewById(R.id.strategy_detail).setVisibility(View.GONE);
        this.view.findViewById(R.id.rl_bottom).setVisibility(View.GONE);
        this.view.findViewById(R.id.line).setVisibility(View.GONE);
        // UI updates from network callbacks are sent as messages to this main-looper handler
        // rather than run in place.
        this.messageHandler = new MessageHandler(Looper.getMainLooper());
        this.mQueue = MainApplication.queue;
        this.collectDao = CollectDao.getInstance(getActivity());
        this.aid = getArguments().getString("aid");
        this.litpic = getArguments().getString("litpic");
        this.title = getArguments().getString("title");
        // initView must run before the requests below, because their callbacks write into the
        // views it looks up.
        initView();
        // The article page shown in the WebView (a=show); getUrl builds the separate JSON metadata
        // address (a=view) for the same aid.
        this.url = "http://api.portal.example/index.php?m=Article&a=show&aid=" + this.aid;
        getStrategyDetail();
        getDingData();
        return this.view;
    }

    @SuppressLint({"NewApi"})
    private void initView() {
        this.zhezhao = this.view.findViewById(R.id.view_zhezhao);
        this.imgBack = (ImageView) this.view.findViewById(R.id.strategy_detail_back_img);
        this.ivShare = (ImageView) this.view.findViewById(R.id.strategy_detail_share_img);
        this.ivCollect = (ImageView) this.view.findViewById(R.id.strategy_detail_collect_img);
        this.tvStrategyDetailName = (TextView) this.view.findViewById(R.id.strategy_detail_name_tv);
        this.tvStrategyDetailTime = (TextView) this.view.findViewById(R.id.strategy_detail_time_tv);
        this.bodyView = (WebView) this.view.findViewById(R.id.strategy_detail_content_wv);
        this.bar = (ProgressBar) this.view.findViewById(R.id.strategy_detail_loading);
        this.fullscreen_btn = (Button) this.view.findViewById(R.id.fullscreen_btn);
        this.layoutStrategyHeader = (LinearLayout) this.view.findViewById(R.id.strategy_detail_main_msg);
        this.btn_comment = (Button) this.view.findViewById(R.id.btn_comment);
        this.btn_ding = (ImageView) this.view.findViewById(R.id.btn_ding);
        this.btn_cai = (ImageView) this.view.findViewById(R.id.btn_cai);
        this.badge_ding = new BadgeView(getActivity(), this.btn_ding);
        this.badge_ding.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
        this.badge_ding.setBadgeBackgroundColor(-31744);
        this.badge_ding.setTextSize(12.0f);
        this.badge_cai = new BadgeView(getActivity(), this.btn_cai);
        this.badge_cai.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
        this.badge_cai.setBadgeBackgroundColor(-31744);
        this.badge_cai.setTextSize(12.0f);
        this.videoframe = (FrameLayout) this.view.findViewById(R.id.video_view);
        this.layoutStrategyHeader.setVisibility(View.GONE);
        // JavaScript must stay on: the image-click script injected after each page load and the
        // video player both depend on it.
        this.bodyView.getSettings().setJavaScriptEnabled(true);
        this.bodyView.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.bodyView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.bodyView.getSettings().setAllowFileAccess(true);
        this.bodyView.getSettings().setDefaultTextEncodingName("UTF-8");
        this.bodyView.getSettings().setSupportMultipleWindows(true);
        this.bodyView.getSettings().setLoadWithOverviewMode(true);
        this.bodyView.getSettings().setUseWideViewPort(true);
        this.bodyView.getSettings().setUserAgentString("newsclient/1.0 (Linux; Android 4.2.1; en-us; Nexus 4 Build/JOP40D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");
        this.client = new webclient();
        // Only above API 13 does the WebView get the custom client that drives the progress bar
        // and fullscreen video; older versions get a plain WebChromeClient, so those features stay
        // inactive there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            this.bodyView.setWebChromeClient(this.client);
        } else {
            this.bodyView.setWebChromeClient(new WebChromeClient());
        }
        this.bodyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back first walks the WebView history and closes the activity only when there is
                // nothing to go back to.
                if (OnlineNewsDetailFragment.this.bodyView.canGoBack()) {
                    OnlineNewsDetailFragment.this.bodyView.goBack();
                } else {
                    OnlineNewsDetailFragment.this.getActivity().finish();
                }
            }
        });
        // A non-empty result from queryCollectData means this aid is already collected, so the
        // filled icon is shown.
        if (this.collectDao.queryCollectData(Integer.valueOf(this.aid).intValue()).size() != 0) {
            this.ivCollect.setImageResource(R.drawable.widget_bar_collected);
        } else {
            this.ivCollect.setImageResource(R.drawable.widget_bar_collect);
        }
        this.ivCollect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles the collect state: a stored aid is deleted and the icon reset, otherwise
                // a new record is saved.
                if (OnlineNewsDetailFragment.this.collectDao.queryCollectData(Integer.valueOf(OnlineNewsDetailFragment.this.aid).intValue()).size() != 0) {
                    OnlineNewsDetailFragment.this.collectDao.delete(Integer.valueOf(OnlineNewsDetailFragment.this.aid));
                    Toast.makeText(OnlineNewsDetailFragment.this.getActivity(), "取消收藏", Toast.LENGTH_SHORT).show();
                    OnlineNewsDetailFragment.this.ivCollect.setImageResource(R.drawable.widget_bar_collect);
                    return;
                }
                // The record holds only aid, title, thumbnail and the current date string from
                // StringUtils.getStringDate; short title, description and article URL are stored
                // as empty strings.
                CollectData collectData = new CollectData();
                collectData.setAid(Integer.valueOf(OnlineNewsDetailFragment.this.aid));
                collectData.setTitle(OnlineNewsDetailFragment.this.title);
                collectData.setShortTitle("");
                collectData.setDesc("");
                collectData.setPubdate(StringUtils.getStringDate());
                collectData.setLitpic(OnlineNewsDetailFragment.this.litpic);
                collectData.setArcurl("");
                OnlineNewsDetailFragment.this.collectDao.saveCollectData(collectData);
                Toast.makeText(OnlineNewsDetailFragment.this.getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                OnlineNewsDetailFragment.this.ivCollect.setImageResource(R.drawable.widget_bar_collected);
            }
        });
        this.fullscreen_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Exactly one video plays directly in FullScreenVideo with that URL; a null list
                // or any other size opens VidoListActivity, which is given no extras here. For
                // example, two videos open the list screen.
                if (OnlineNewsDetailFragment.videoList == null || OnlineNewsDetailFragment.videoList.size() != 1) {
                    Intent intent = new Intent(OnlineNewsDetailFragment.this.getActivity(), VidoListActivity.class);
                    OnlineNewsDetailFragment.this.startActivity(intent);
                    return;
                }
                String url = OnlineNewsDetailFragment.videoList.get(0);
                Intent it = new Intent(OnlineNewsDetailFragment.this.getActivity(), FullScreenVideo.class);
                it.putExtra("url", url);
                OnlineNewsDetailFragment.this.startActivity(it);
            }
        });
        this.btn_comment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(OnlineNewsDetailFragment.this.getActivity(), CommentListActivity.class);
                it.putExtra("aid", OnlineNewsDetailFragment.this.aid);
                it.putExtra("title", OnlineNewsDetailFragment.this.title);
                OnlineNewsDetailFragment.this.startActivity(it);
            }
        });
        // Every up-vote tap posts a new request once the click animation ends; unlike down-votes,
        // nothing blocks repeats.
        this.btn_ding.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
                    public void onClick(View v) {
                        OnlineNewsDetailFragment.this.postDingData();
                    }
                });
            }
        });
        this.btn_cai.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
                    public void onClick(View v) {
                        // The first tap queues the down-vote and clears the flag; later taps only
                        // show a toast refusing a repeat vote.
                        if (OnlineNewsDetailFragment.this.iscai) {
                            OnlineNewsDetailFragment.this.postCaiData();
                            OnlineNewsDetailFragment.this.iscai = false;
                            return;
                        }
                        ToastUtils.show(OnlineNewsDetailFragment.this.getActivity(), "请脚下留情，不能重复踩踏!");
                    }
                });
            }
        });
    }

    /**
     * Fetches the article's JSON metadata and hands the parsed NewsDetailInfo to setView; the
     * request may be served from Volley's cache.
     */
    private void getStrategyDetail() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, getUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    // Without a video array the fullscreen button is hidden
                    response.getJSONArray("bodyshipinarray");
                    OnlineNewsDetailFragment.this.setView(NetAddress.getNewsRaidersDetail(response, true));
                } catch (JSONException e) {
                    e.printStackTrace();
                    OnlineNewsDetailFragment.this.fullscreen_btn.setVisibility(View.GONE);
                    NewsDetailInfo info = NetAddress.getNewsRaidersDetail(response, true);
                    OnlineNewsDetailFragment.this.setView(info);
                }
            }
        }, new Response.ErrorListener() {
            // A failed load only shows a toast; the progress bar and hidden header stay as they
            // were.
            public void onErrorResponse(VolleyError error) {
                Message msg = Message.obtain();
                msg.obj = new MessageHandler.HandlerMission() {
                    public void exec() {
                        ToastUtils.show(OnlineNewsDetailFragment.this.getActivity(), "加载数据失败");
                    }
                };
                OnlineNewsDetailFragment.this.messageHandler.sendMessage(msg);
            }
        }) {
            // Each attempt waits 2000 ms before timing out, with up to 10 retries and a backoff
            // multiplier of 1.0.
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

            public RetryPolicy getRetryPolicy() {
                return this.retryPolicy;
            }
        };
        jsonObjectRequest.setShouldCache(true);
        this.mQueue.add(jsonObjectRequest);
    }

    /**
     * Applies article data: it stores the video list when there is one, fills the header, loads
     * the page and installs the JS bridge and page client.
     */
    private void setView(NewsDetailInfo data) {
        // A null info, null list or empty list all hide the fullscreen button and leave hasVideos
        // unchanged.
        if (data == null || data.getList() == null || data.getList().size() == 0) {
            this.fullscreen_btn.setVisibility(View.GONE);
        } else {
            // The same list object goes to both static fields, so changing it through one is seen
            // through the other.
            videoList = NewsDetailActivity.videoList = data.getList();
            this.hasVideos = true;
            this.fullscreen_btn.setVisibility(View.VISIBLE);
        }
        // Tapping the overlay view only hides it.
        this.zhezhao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OnlineNewsDetailFragment.this.zhezhao.setVisibility(View.GONE);
            }
        });
        this.tvStrategyDetailName.setText(data.getTitle());
        // The raw pubdate is reformatted by StringUtils.friendly_time2 before display.
        this.tvStrategyDetailTime.setText(StringUtils.friendly_time2(data.getPubdate()));
        this.bodyView.loadUrl(this.url);
        // The bridge name must match window.imagelistner in the script that addImageClickListner
        // injects.
        this.bodyView.addJavascriptInterface(new JavascriptInterface(getActivity()), "imagelistner");
        // Installing MyWebViewClient here means the image script is injected in onPageFinished
        // each time a page finishes loading.
        this.bodyView.setWebViewClient(new MyWebViewClient());
        this.bar.setVisibility(View.GONE);
        this.layoutStrategyHeader.setVisibility(View.VISIBLE);
    }

    // Makes every image in the page open the image preview through the JS bridge
    @android.webkit.JavascriptInterface
    private void addImageClickListner() {
        // The script first copies every img src into one array, then gives each image a click
        // handler whose closure keeps its own index; with three images, tapping the second calls
        // openImage([src0, src1, src2], 1).
        this.bodyView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); var array = [];for(var i=0;i<objs.length;i++)  {array.push(objs[i].src);}for(var i=0;i<objs.length;i++)  {    objs[i].onclick=(function(i)      {          return function(){window.imagelistner.openImage(array,i);  }    })(i)  }})()");
    }

    private String getUrl() {
        // Address of the JSON metadata used by getStrategyDetail, built from the same aid as the
        // page URL.
        return "http://api.portal.example/index.php?m=Article&a=view&aid=" + this.aid;
    }

    /**
     * onShowCustomView requests landscape and onHideCustomView portrait, and these branches adjust
     * the header and fullscreen button to match the new orientation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the header texts, the header block and the fullscreen button so the
        // content can fill the screen.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("webview", "   现在是横屏1");
            this.view.findViewById(R.id.strategy_detail).setVisibility(View.GONE);
            this.fullscreen_btn.setVisibility(View.GONE);
            this.view.findViewById(R.id.strategy_detail_name_tv).setVisibility(View.GONE);
            this.view.findViewById(R.id.strategy_detail_time_tv).setVisibility(View.GONE);
            this.bar.setVisibility(View.GONE);
            this.islandport = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("webview", "   现在是竖屏1");
            this.islandport = true;
            // The button returns only when setView found videos, so an article without videos
            // keeps it hidden after rotation.
            this.fullscreen_btn.setVisibility(this.hasVideos ? View.VISIBLE : View.GONE);
            this.view.findViewById(R.id.strategy_detail).setVisibility(View.VISIBLE);
            this.view.findViewById(R.id.strategy_detail_name_tv).setVisibility(View.VISIBLE);
            this.view.findViewById(R.id.strategy_detail_time_tv).setVisibility(View.VISIBLE);
            this.bar.setVisibility(View.GONE);
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pauses the WebView with the fragment and closes the analytics page span opened in onResume.
     */
    public void onPause() {
        super.onPause();
        if (this.bodyView != null) {
            this.bodyView.onPause();
        }
        MobclickAgent.onPageEnd("NewsDetailActivity");
        MobclickAgent.onPause(getActivity());
        StatService.onPause(this);
    }

    /**
     * Resumes the WebView and opens the analytics page span under the name "NewsDetailActivity",
     * matching the one used in onPause.
     */
    public void onResume() {
        super.onResume();
        if (this.bodyView != null) {
            this.bodyView.onResume();
        }
        MobclickAgent.onPageStart("NewsDetailActivity");
        MobclickAgent.onResume(getActivity());
        StatService.onResume(this);
    }

    /**
     * Returns false for any key other than back so the caller can handle it; back closes an open
     * fullscreen video first, otherwise it finishes the activity without walking the WebView
     * history.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (inCustomView()) {
            hideCustomView();
            return true;
        }
        getActivity().finish();
        return true;
    }

    public boolean inCustomView() {
        // A custom view is non-null only between onShowCustomView and onHideCustomView.
        return this.xCustomView != null;
    }

    public void hideCustomView() {
        // Delegates to the chrome client, which does nothing when no custom view is shown.
        this.client.onHideCustomView();
    }

    /**
     * Fetches the current vote counts; failures are ignored, so both badges simply stay hidden.
     */
    private void getDingData() {
        this.mQueue.add(new JsonObjectRequest("http://api.portal.example/index.php?m=Article&a=getDing&aid=" + this.aid, null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                OnlineNewsDetailFragment.this.setDingData(response);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

            public RetryPolicy getRetryPolicy() {
                return this.retryPolicy;
            }
        });
    }

    /**
     * Reads both counts and shows each badge only when its count is non-zero.
     */
    private void setDingData(JSONObject object) {
        try {
            // The data field is turned into a string and parsed again, so it can arrive either as
            // a nested object or as a JSON string.
            String data = object.get("data").toString();
            JSONObject jsonObject = new JSONObject(data);
            // The counts arrive as strings; for example goodpost "5" and badpost "0" give
            // dingCount 5 with badge "5", while the down-vote badge stays hidden.
            this.dingCount = Integer.valueOf(jsonObject.getString("goodpost")).intValue();
            this.caiCount = Integer.valueOf(jsonObject.getString("badpost")).intValue();
            Message msg = Message.obtain();
            msg.obj = new MessageHandler.HandlerMission() {
                public void exec() {
                    // A zero count leaves its badge hidden rather than showing "0".
                    if (OnlineNewsDetailFragment.this.dingCount != 0) {
                        OnlineNewsDetailFragment.this.badge_ding.setText(new StringBuilder(String.valueOf(OnlineNewsDetailFragment.this.dingCount)).toString());
                        OnlineNewsDetailFragment.this.badge_ding.show();
                    }
                    if (OnlineNewsDetailFragment.this.caiCount != 0) {
                        OnlineNewsDetailFragment.this.badge_cai.setText(new StringBuilder(String.valueOf(OnlineNewsDetailFragment.this.caiCount)).toString());
                        OnlineNewsDetailFragment.this.badge_cai.show();
                    }
                }
            };
            this.messageHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one up-vote of type good for this aid; the result is handled on the main looper
     * through messageHandler.
     */
    private void postDingData() {
        this.mQueue.add(new JsonObjectRequest("http://api.portal.example/index.php?m=Article&a=setDing&type=good&aid=" + this.aid, null, new Response.Listener<JSONObject>() {
            public void onResponse(final JSONObject response) {
                Message msg = Message.obtain();
                msg.obj = new MessageHandler.HandlerMission() {
                    public void exec() {
                        try {
                            // 1 means success: the local count is raised without refetching, so a
                            // shown 5 becomes 6; 0 shows a failure toast, and any other value is
                            // ignored.
                            if (response.getInt("data") == 1) {
                                ToastUtils.show(OnlineNewsDetailFragment.this.getActivity(), "顶赞成功");
                                OnlineNewsDetailFragment.this.dingCount = OnlineNewsDetailFragment.this.dingCount + 1;
                                OnlineNewsDetailFragment.this.badge_ding.setText(new StringBuilder(String.valueOf(OnlineNewsDetailFragment.this.dingCount)).toString());
                                OnlineNewsDetailFragment.this.badge_ding.show();
                                return;
                            } else if (response.getInt("data") == 0) {
                                ToastUtils.show(OnlineNewsDetailFragment.this.getActivity(), "顶赞失败");
                                return;
                            } else {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                OnlineNewsDetailFragment.this.messageHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

            public RetryPolicy getRetryPolicy() {
                return this.retryPolicy;
            }
        });
    }

    /**
     * Sends one down-vote of type bad for this aid; the response is handled the same way as in
     * postDingData.
     */
    private void postCaiData() {
        this.mQueue.add(new JsonObjectRequest("http://api.portal.example/index.php?m=Article&a=setDing&type=bad&aid=" + this.aid, null, new Response.Listener<JSONObject>() {
            public void onResponse(final JSONObject response) {
                Message msg = Message.obtain();
                msg.obj = new MessageHandler.HandlerMission() {
                    public void exec() {
                        try {
                            // 1 raises caiCount by one and refreshes its badge; 0 shows a failure
                            // toast; any other value is ignored.
                            if (response.getInt("data") == 1) {
                                ToastUtils.show(OnlineNewsDetailFragment.this.getActivity(), "踩踏成功");
                                OnlineNewsDetailFragment.this.caiCount = OnlineNewsDetailFragment.this.caiCount + 1;
                                OnlineNewsDetailFragment.this.badge_cai.setText(new StringBuilder(String.valueOf(OnlineNewsDetailFragment.this.caiCount)).toString());
                                OnlineNewsDetailFragment.this.badge_cai.show();
                                return;
                            } else if (response.getInt("data") == 0) {
                                ToastUtils.show(OnlineNewsDetailFragment.this.getActivity(), "踩踏失败");
                                return;
                            } else {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                OnlineNewsDetailFragment.this.messageHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

            public RetryPolicy getRetryPolicy() {
                return this.retryPolicy;
            }
        });
    }

    /**
     * Chrome client that drives the progress bar and places HTML5 fullscreen video into
     * videoframe.
     */
    class webclient extends WebChromeClient {
        webclient() {
        }

        /**
         * The bar is made visible on every progress update and hidden again once progress reaches
         * 100.
         */
        public void onProgressChanged(WebView view, int newProgress) {
            OnlineNewsDetailFragment.this.bar.setVisibility(View.VISIBLE);
            OnlineNewsDetailFragment.this.bar.setProgress(newProgress);
            if (newProgress == 100) {
                OnlineNewsDetailFragment.this.bar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        public Bitmap getDefaultVideoPoster() {
            return super.getDefaultVideoPoster();
        }

        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }

        /**
         * Forces landscape and hides the page; if a custom view is already shown, the new one is
         * refused at once through its own callback.
         */
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            OnlineNewsDetailFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            OnlineNewsDetailFragment.this.bodyView.setVisibility(View.GONE);
            if (OnlineNewsDetailFragment.this.xCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The view and callback are stored so onHideCustomView and onKeyDown can later remove
            // the same view and notify the same callback.
            OnlineNewsDetailFragment.this.videoframe.addView(view);
            OnlineNewsDetailFragment.this.xCustomView = view;
            OnlineNewsDetailFragment.this.xCustomViewCallback = callback;
            OnlineNewsDetailFragment.this.videoframe.setVisibility(View.VISIBLE);
            OnlineNewsDetailFragment.this.bodyView.getSettings().setJavaScriptEnabled(true);
            OnlineNewsDetailFragment.this.bodyView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        /**
         * Undoes onShowCustomView in reverse: it returns to portrait, removes the video view,
         * clears the fields and shows the page again.
         */
        public void onHideCustomView() {
            if (OnlineNewsDetailFragment.this.xCustomView != null) {
                OnlineNewsDetailFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                OnlineNewsDetailFragment.this.xCustomView.setVisibility(View.GONE);
                OnlineNewsDetailFragment.this.videoframe.removeView(OnlineNewsDetailFragment.this.xCustomView);
                OnlineNewsDetailFragment.this.xCustomView = null;
                OnlineNewsDetailFragment.this.videoframe.setVisibility(View.GONE);
                // The WebView is told the custom view is gone only after the field is cleared, so
                // inCustomView already reports false.
                OnlineNewsDetailFragment.this.xCustomViewCallback.onCustomViewHidden();
                OnlineNewsDetailFragment.this.bodyView.getSettings().setJavaScriptEnabled(true);
                OnlineNewsDetailFragment.this.bodyView.getSettings().setPluginState(WebSettings.PluginState.ON);
                OnlineNewsDetailFragment.this.bodyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Bridge object exposed to page JavaScript as imagelistner; it keeps the activity passed in
     * setView as its context.
     */
    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * The annotation makes this method callable from page JavaScript on API 17 and later.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String[] imageUrlList, int position) {
            // Opens the image preview at the tapped position inside the full list of page images.
            StringUtils.showImagePreview(this.context, position, imageUrlList);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        private MyWebViewClient() {
        }

        /**
         * Every link tap, whatever its scheme, is handed to the system as an ACTION_VIEW intent,
         * so the WebView keeps showing the article.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                OnlineNewsDetailFragment.this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app opens this link's scheme: the tap is ignored.
            }
            // The link is handled here, so the WebView does not load it too.
            return true;
        }

        /**
         * Injects the image-click script after each finished page, since script handlers from an
         * earlier page do not carry over.
         */
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            OnlineNewsDetailFragment.this.addImageClickListner();
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Turns JavaScript on again before each page starts, matching the settings made in
            // initView.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}

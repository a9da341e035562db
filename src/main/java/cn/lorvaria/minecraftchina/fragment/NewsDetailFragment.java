/*
 * Shows one article's detail: a header with title and time, an HTML body, a swipeable image
 * gallery and a button that plays the article's videos. onCreateView reads aid, title and litpic
 * from the host activity's intent and picks the detail URL, then sends two Volley requests.
 * getDetailMod fills the body and the gallery, and getStrategyDetail, which runs only when aid is
 * set and not "-1", fills the header and the video list through setView. The image URLs and the
 * video list live in static fields, so other screens can read them and each new article overwrites
 * them. hasVideos links setView to the orientation handler, which hides or restores the header
 * parts and the button.
 */
package cn.lorvaria.minecraftchina.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.FullScreenVideo;
import cn.lorvaria.minecraftchina.ImagePreviewActivity;
import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.NewsDetailActivity;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.VidoListActivity;
import cn.lorvaria.minecraftchina.dao.CollectDao;
import cn.lorvaria.minecraftchina.data.ModDeatails;
import cn.lorvaria.minecraftchina.data.NewsDetailInfo;
import cn.lorvaria.minecraftchina.util.MessageHandler;
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.StringUtils;
import cn.lorvaria.minecraftchina.util.ToastUtils;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFragment extends Fragment {

    /**
     * Static, so it holds the image URLs of the most recently loaded article for all instances;
     * each getDetailMod response replaces it.
     */
    private static String[] imgUrlString;
    private static Bitmap[] imgBitmaps;

    public static String[] getImgUrlString() {
        return imgUrlString;
    }

    public static void setImgUrlString(String[] imgUrlString) {
        NewsDetailFragment.imgUrlString = imgUrlString;
    }

    public static Bitmap[] getImgBitmaps() {
        return imgBitmaps;
    }

    public static void setImgBitmaps(Bitmap[] imgBitmaps) {
        NewsDetailFragment.imgBitmaps = imgBitmaps;
    }

    private TextView bodyView;
    private ScrollView scroll;
    private ProgressBar bar;
    private boolean islandport;
    private View view;
    private String aid;
    private JazzyViewPager viewPager;
    private RequestQueue mQueue;
    private Handler messageHandler;
    private TextView tvStrategyDetailName;
    private TextView tvStrategyDetailTime;
    private LinearLayout layoutStrategyHeader;
    private CollectDao collectDao;
    private Button fullscreen_btn;

    private String title;
    private String url;
    private String litpic;

    private View zhezhao;

    /**
     * Static and public so other screens can read it; setView swaps in the article's list, and the
     * button handler reads it at click time.
     */
    public static List<String> videoList = new ArrayList<String>();
    /** Whether this article's videos were loaded into videoList, which the video button plays. */
    private boolean hasVideos;
    private JazzyViewPager galleryPager;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not resolved against a
        // container.
        view = View.inflate(getActivity(), R.layout.newsdetailfragment, null);
        // Looked up in the host activity's layout, not in this fragment's view; it is null when
        // the activity has no view with that id.
        viewPager = (JazzyViewPager) getActivity().findViewById(R.id.pager);
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
        collectDao = CollectDao.getInstance(getActivity());

        // The intent must carry extras; a missing key gives null, and a null aid selects the
        // plain-URL mode below.
        Bundle bundle = getActivity().getIntent().getExtras();
        aid = bundle.getString("aid");
        title = bundle.getString("title");
        litpic = bundle.getString("litpic");
        initView();

        // A null aid or "-1" means the caller supplied a ready URL: title and url come straight
        // from the intent, the video button is hidden, and getStrategyDetail sends no request.
        if (aid != null && !aid.equals("-1")) {
            url = "http://api.example/index.php?m=wodeshijie&a=cundangView&aid=" + aid;
            //详情的接口
        } else {
            title = getActivity().getIntent().getStringExtra("title");
            url = getActivity().getIntent().getStringExtra("url");
            fullscreen_btn.setVisibility(View.GONE);

        }
        // The body request runs in both modes and the header request runs separately, so the two
        // responses can arrive in either order.
        getDetailMod(url);
        getStrategyDetail();
        return view;

    }


    @SuppressLint({"NewApi", "JavascriptInterface"})
    private void initView() {
        tvStrategyDetailName = (TextView) view.findViewById(R.id.strategy_detail_name_tv);
        tvStrategyDetailTime = (TextView) view.findViewById(R.id.strategy_detail_time_tv);
        bodyView = (TextView) view.findViewById(R.id.strategy_detail_content_wv);
        scroll = (ScrollView) view.findViewById(R.id.strategy_detail_sv);
        galleryPager = (JazzyViewPager) view.findViewById(R.id.listview);
        galleryPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));

        bar = (ProgressBar) view.findViewById(R.id.strategy_detail_loading);
        fullscreen_btn = (Button) view.findViewById(R.id.fullscreen_btn);
        layoutStrategyHeader = (LinearLayout) view.findViewById(R.id.strategy_detail_main_msg);
        zhezhao = view.findViewById(R.id.view_zhezhao);
        zhezhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zhezhao.setVisibility(View.GONE);
            }
        });
        videoframe = (FrameLayout) view.findViewById(R.id.video_view);
        // The header stays hidden until setView has a title and a time to show.
        layoutStrategyHeader.setVisibility(View.GONE);
        fullscreen_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // More than one video opens the list screen, and exactly one plays full screen.
                // The button is made visible only after setView stored a non-empty list, so get(0)
                // has an item to return.
                if (videoList.size() > 1) {


                    startActivity(new Intent(getActivity(),VidoListActivity.class));

                } else {
                    String videoUrl = videoList.get(0);
                    Intent intent = new Intent(getActivity(), FullScreenVideo.class);
                    intent.putExtra("url", videoUrl);
                    startActivity(intent);
                }
            }
        });
    }


    private void getDetailMod(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();
                        // Gson maps the whole response onto ModDeatails by field name.
                        ModDeatails modDeatails = gson.fromJson(response.toString(), ModDeatails.class);

                        // Html.fromHtml turns the HTML body into styled text for a TextView, so
                        // only the markup that class handles is kept.
                        bodyView.setText(Html.fromHtml(modDeatails.getBody()));
                        imgUrlString  = modDeatails.getImgurls();
                        // Keeps every image page alive once it is made: 6 URLs give a limit of 6.
                        // ViewPager raises any limit below 1 to 1.
                        galleryPager.setOffscreenPageLimit(imgUrlString.length);
                        galleryPager.setAdapter(new MyPagerAdapter(modDeatails.getImgurls()));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message m = Message.obtain();
                m.obj = new MessageHandler.HandlerMission() {
                    @Override
                    public void exec() {
                        ToastUtils.show(getActivity(), "加载数据失败");
                    }
                };
                messageHandler.sendMessage(m);
            }
        }) {

            // Same policy as the list: 2 s per attempt, 10 retries, no backoff growth. One policy
            // per request keeps its retry count.
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        jsonObjectRequest.setShouldCache(true);
        mQueue.add(jsonObjectRequest);
    }

    /**
     * 获取详情页数据
     */
    private void getStrategyDetail() {
        if (aid != null && !aid.equals("-1")) {
            String url = getUrl();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Used only as a probe: getJSONArray throws JSONException when
                                // bodyshipinarray is missing or is not an array, which sends
                                // control to the catch block.
                                response.getJSONArray("bodyshipinarray");
                                NewsDetailInfo info = NetAddress.getNewsRaidersDetail(response, true);
                                setView(info);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Without the array the button is hidden first, but the response
                                // is still parsed, and setView can show the button again if the
                                // parsed list is non-empty.
                                fullscreen_btn.setVisibility(View.GONE);
                                NewsDetailInfo info = NetAddress.getNewsRaidersDetail(response, true);
                                setView(info);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Message m = Message.obtain();
                    m.obj = new MessageHandler.HandlerMission() {
                        @Override
                        public void exec() {
                            ToastUtils.show(getActivity(), "加载数据失败");
                        }
                    };
                    messageHandler.sendMessage(m);
                }
            }) {

                private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

                @Override
                public RetryPolicy getRetryPolicy() {
                    return retryPolicy;
                }
            };
            jsonObjectRequest.setShouldCache(true);
            mQueue.add(jsonObjectRequest);
        }
    }

    @SuppressLint("JavascriptInterface")
    private void setView(NewsDetailInfo info) {
        // Missing info or an empty video list hides the button and leaves hasVideos unchanged.
        if (info == null || info.getList() == null || info.getList().size() == 0) {
            fullscreen_btn.setVisibility(View.GONE);
        } else {
            // The same list object is stored in this class's and NewsDetailActivity's static
            // videoList, so both screens see it.
            videoList = NewsDetailActivity.videoList = info.getList();
            // Remembered so that a return to portrait can show the button again.
            hasVideos = true;
            fullscreen_btn.setVisibility(View.VISIBLE);

        }


        tvStrategyDetailName.setText(info.getTitle());
        tvStrategyDetailTime.setText(StringUtils.friendly_time2(info.getPubdate()));
        bar.setVisibility(View.GONE);
        // The header is made visible only here, so in the plain-URL mode, which never calls
        // setView, it stays hidden.
        layoutStrategyHeader.setVisibility(View.VISIBLE);
    }

    private String getUrl() {
        // Article endpoint keyed by aid, separate from the cundangView URL that getDetailMod uses;
        // aid 42 gives a=view&aid=42.
        return "http://api.example/index.php?m=Article&a=view&aid=" + aid;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 处理横竖屏切换的情况
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 现在是横屏1
            Log.i("webview", "   现在是横屏1");
            // Landscape hides the detail view, the title, the time and the button, and islandport
            // becomes false.
            view.findViewById(R.id.strategy_detail).setVisibility(View.GONE);
            fullscreen_btn.setVisibility(View.GONE);
            view.findViewById(R.id.strategy_detail_name_tv).setVisibility(View.GONE);
            view.findViewById(R.id.strategy_detail_time_tv).setVisibility(View.GONE);
            bar.setVisibility(View.GONE);
            islandport = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 现在是竖屏1
            Log.i("webview", "   现在是竖屏1");
            islandport = true;
            // In portrait the button returns only if setView stored videos, so get(0) in the click
            // handler has an item.
            fullscreen_btn.setVisibility(hasVideos ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.strategy_detail).setVisibility(View.VISIBLE);
            view.findViewById(R.id.strategy_detail_name_tv).setVisibility(View.VISIBLE);
            view.findViewById(R.id.strategy_detail_time_tv).setVisibility(View.VISIBLE);
            bar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewsDetailActivity");
        MobclickAgent.onPause(getActivity());
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NewsDetailActivity");
        MobclickAgent.onResume(getActivity());
        StatService.onResume(this);
    }

    private View xCustomView;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    private FrameLayout videoframe;

    public boolean inCustomView() {
        return (xCustomView != null);
    }

    public void hideCustomView() {

    }

    /**
     * Methods with this annotation can be called from page JavaScript once an instance is added to
     * a WebView; openImage passes the URL array and the tapped index to the image preview.
     */
    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void openImage(String[] urls, int index) {
            StringUtils.showImagePreview(context, index, urls);
        }
    }

    /**
     * Gallery adapter with one ImageView per URL; instantiateItem returns the view itself as the
     * page key, which isViewFromObject checks by identity and destroyItem removes.
     */
    class MyPagerAdapter extends PagerAdapter {


        private String[] urls;

        public MyPagerAdapter(String[] urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            ImageView imageView = new ImageView(getActivity());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the whole URL array with the pager's current index, not this view's
                    // position.
                    ImagePreviewActivity.showImagePrivew(getActivity(), galleryPager.getCurrentItem(), urls);

                }
            });
            imageView.setImageResource(2131165281 + position);
            MainApplication.IMAGE_CACHE.get(urls[position], imageView);
            // The position is always less than urls.length, since the pager asks only for positions
            // below getCount.
            if (position < urls.length) {
                ((ViewPager) container).addView(imageView, position);
            }

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}

/*
 * Runs the app's home screen. On creation it builds a drop-down menu popup, registers an in-app
 * login broadcast receiver, starts an update check, wires the click listeners, requests banner
 * articles over the network and sets up a two-page guide pager. The banner response is parsed into
 * bannerList inside the request callback and handed to the main-looper handler, which calls
 * initData to attach an auto-scrolling, looping pager whose page changes move a radio-button
 * indicator. The popup's logout row is shown by the login receiver and hidden by the logout
 * action, and the login state is kept in shared preferences. Analytics sessions are opened in
 * onResume and closed in onPause, and the receiver is unregistered in onDestroy.
 */
package cn.lorvaria.minecraftchina;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.lorvaria.minecraftchina.adapter.ImagePagerAdapter;
import cn.lorvaria.minecraftchina.adapter.MyFragmentPagerAdapter;
import cn.lorvaria.minecraftchina.data.BannerData;
import cn.lorvaria.minecraftchina.data.GGData;
import cn.lorvaria.minecraftchina.fragment.GudegFragmentone;
import cn.lorvaria.minecraftchina.fragment.GudgeFragmentwo;
import cn.lorvaria.minecraftchina.util.DownloadServices;
import cn.lorvaria.minecraftchina.util.MessageHandler;
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.StringUtils;
import cn.lorvaria.minecraftchina.util.ToastUtils;
import cn.lorvaria.minecraftchina.util.UpdateManager;
import cn.lorvaria.minecraftchina.view.AutoScrollViewPager;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import cn.trinea.android.common.util.ListUtils;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainPage extends BaseActivity {
    private ProgressDialog dialog;
    private RequestQueue mQueue;
    private AutoScrollViewPager pager;// 轮播图
    private Button btn_search;
    private EditText searched;
    private ImageView imgone, imgtwo;
    /**
     * Starts empty and is replaced by the parsed banner response; initData runs only once it holds
     * at least one item.
     */
    private List<BannerData> bannerList = new ArrayList<BannerData>();
    private Handler messageHandler;
    private RadioGroup mGroup;
    ViewGroup bannerContainer;

    private ImageView btnMode;
    private PopupWindow pop;
    private View window;
    private RelativeLayout btn_logon;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private ImageView iv_line;
    private JazzyViewPager guidepager;

    public static boolean iscard = true;
    /**
     * Gets every back key press; see onKeyDown.
     */
    private DoubleClickExitHelper mDoubleClickExitHelper;


    /**
     * 注册登录结果发来的广播接收器
     */
    public static resultLoginReceive mLoginreceive;
    /**
     * 创建本地广播管理器
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * 本地广播的 action
     */
    private String loginAction = "cn.lorvaria.LOGIN";


    /**
     * 在 onDestroy 中置为 true
     */
    public boolean interceptFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        PushAgent.getInstance(this).onAppStart();
        // Bound to the main looper; both request callbacks send HandlerMission messages here for
        // their UI work.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mDoubleClickExitHelper = new DoubleClickExitHelper(this);
        // The request queue is shared with the whole application rather than created per activity.
        mQueue = MainApplication.queue;
        preferences = getSharedPreferences("minecraftchina", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // The popup content is inflated before initView and initListener because the listeners
        // look up its rows, and the login receiver and the logout action toggle iv_line and
        // btn_logon.
        window = View.inflate(MainPage.this, R.layout.popubwindow, null);
        btn_logon = (RelativeLayout) window.findViewById(R.id.pop_logon);
        iv_line = (ImageView) window.findViewById(R.id.iv_line);
        // Width is two fifths of the screen width in pixels, so a 1080 px screen gives 432 px;
        // height wraps the content. The popup is created non-focusable and made focusable a few
        // lines below.
        pop = new PopupWindow(window, this.getResources().getDisplayMetrics().widthPixels * 2 / 5, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable is set so that, together with setOutsideTouchable, a touch outside
        // the popup dismisses it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        /**
         * 注册广播接收器
         */
        mLoginreceive = new resultLoginReceive();
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction(loginAction);
        // Registered with the local manager, so only in-app broadcasts carrying the login action
        // reach it; onDestroy unregisters it.
        localBroadcastManager.registerReceiver(mLoginreceive, loginFilter);
        /**
         * 检查应用更新
         */
        UpdateManager.getUpdateManager().checkAppUpdate(MainPage.this, false, getString(R.string.updateurl));

        // initView must run first, because initListener, intGuide and initData use the views it
        // looks up.
        initView();// 声明控件
        initListener();// 设置跳转监听
        initAllItems();// 数据请求
        intGuide();
        ShowLorvaRiaBanner();
    }

    /**
     * Shows the ad image only when the application already holds ad data; otherwise the view keeps
     * the visibility set by the layout. Clicking it starts the download service with that data as
     * the "addata" extra.
     */
    public void ShowLorvaRiaBanner() {
        if (MainApplication.lorvariaAdBanner != null) {
            final GGData data = MainApplication.lorvariaAdBanner;
            ImageView image = (ImageView) findViewById(R.id.gamedogad);
            image.setVisibility(View.VISIBLE);
            // The picture is loaded through the shared image cache, keyed by the ad's getLitpic
            // value.
            MainApplication.IMAGE_CACHE.get(data.getLitpic(), image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent service = new Intent(getApplicationContext(), DownloadServices.class);
                    service.setAction("download.DownloadServices");
                    // Setting the package makes the action-based intent resolve only to a service
                    // inside this app.
                    service.setPackage(getPackageName());
                    service.putExtra("addata", data);
                    startService(service);
                }
            });

        }
    }

    /**
     * 声明/设置控件
     */
    private void initView() {
        bannerContainer = (ViewGroup) MainPage.this.findViewById(R.id.bannerContainer);
        pager = (AutoScrollViewPager) findViewById(R.id.tuijian_pager);
        guidepager = (JazzyViewPager) findViewById(R.id.guide_pager);
        mGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        btnMode = (ImageView) findViewById(R.id.btn_mode);
        imgone = (ImageView) findViewById(R.id.img_one);
        imgtwo = (ImageView) findViewById(R.id.img_two);

        /* 轮播图控件的高度为屏幕宽度的一半 */
        DisplayMetrics metrics = new DisplayMetrics();
        // Example: a 1080 px wide screen gives 540.0 and a height of 540. A width of 1081 gives
        // 540.5, which DecimalFormat's default half-even rounding formats as "540".
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        double height = width * 0.5;
        DecimalFormat decimalFormat = new DecimalFormat("0");// 取整
        String dH = decimalFormat.format(height);
        int imgHeight = Integer.parseInt(dH);
        // This is set during onCreate, before the first layout pass, so the pager is measured with
        // the new height from the start.
        pager.getLayoutParams().height = imgHeight;
        searched = (EditText) findViewById(R.id.searched);
        btn_search = (Button) findViewById(R.id.btn_search);
    }

    /**
     * 设置点击监听
     */
    private void initListener() {
        // The button, a focus on the field and a tap on the field all open the search page with
        // the same typeid extras.
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainPage.this, SearchPage.class);
                intent.putExtra("typeid", 724);
                intent.putExtra("type", "typeid");
                startActivity(intent);

            }
        });

        searched.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusability is removed on the first focus, so the field never takes focus or
                // typing again and later taps go through the click listener below.
                if (hasFocus) {
                    searched.setFocusable(false);
                    searched.setFocusableInTouchMode(false);
                    Intent intent = new Intent(MainPage.this, SearchPage.class);
                    intent.putExtra("typeid", 724);
                    intent.putExtra("type", "typeid");
                    startActivity(intent);
                }
            }
        });
        searched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainPage.this, SearchPage.class);
                intent.putExtra("typeid", 724);
                intent.putExtra("type", "typeid");
                startActivity(intent);
            }
        });

        btnMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the menu; when shown, it hangs below the mode button, shifted 20 px to
                // the right.
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    pop.showAsDropDown(v, 20, 0);
                }
            }
        });

        window.findViewById(R.id.pop_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, "我在示例站（site.example）发现了我的世界中文版攻略，觉得很好，推荐一下！http://download.example/soft/1153029.html");
                startActivity(Intent.createChooser(intent, "我的世界中文版攻略"));
            }
        });

        window.findViewById(R.id.pop_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackAPI.openFeedbackActivity();
            }
        });
        window.findViewById(R.id.pop_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
                UpdateManager.getUpdateManager().checkAppUpdate(MainPage.this, true, getString(R.string.updateurl));

            }
        });
        window.findViewById(R.id.pop_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainPage.this, CollectListPage.class);
                startActivity(intent);
            }
        });
        // The game-recommendation entry is made visible only for two channel values read from the
        // UMENG_CHANNEL meta-data. This channel opens a web page and the next one opens a
        // collection screen; for any other channel the entry keeps the visibility set by the
        // layout.
        if (StringUtils.getMetaValue(this, "UMENG_CHANNEL") != null && StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("jifeng")) {
            window.findViewById(R.id.yx).setVisibility(View.VISIBLE);
            window.findViewById(R.id.pop_yxtj).setVisibility(View.VISIBLE);
            window.findViewById(R.id.pop_yxtj).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainPage.this, GGWebActivity.class);
                    intent.putExtra("webtitle", "游戏推荐");
                    intent.putExtra("weburl", "http://h5game.gfan.com/html.php?gid=7");
                    startActivity(intent);
                }
            });
        }
        if (StringUtils.getMetaValue(this, "UMENG_CHANNEL") != null &&
                StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("lenovo")) {
            window.findViewById(R.id.yx).setVisibility(View.VISIBLE);
            window.findViewById(R.id.pop_yxtj).setVisibility(View.VISIBLE);
            window.findViewById(R.id.pop_yxtj).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainPage.this, PhoneassistCollection.class);
                    startActivity(intent);
                }
            });
        }

        window.findViewById(R.id.pop_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainPage.this, AboutActivity.class);
                startActivity(intent);
            }
        });
        window.findViewById(R.id.pop_logon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout resets uid to -1 and clears userName. commit writes synchronously before
                // the row and its divider are hidden, and they reappear only when the login
                // broadcast arrives.
                editor.putInt("uid", -1);
                editor.putString("userName", "");
                editor.commit();
                iv_line.setVisibility(View.GONE);
                btn_logon.setVisibility(View.GONE);
                Toast.makeText(MainPage.this, "您已退出登录", Toast.LENGTH_LONG).show();
                pop.dismiss();
            }
        });

    }

    /**
     * 请求轮播图数据
     */
    private void initAllItems() {
        // The URL asks for at most five banner articles, which matches the five radio buttons
        // mapped in initData.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "http://api.example/index.php?m=Article&a=lists&page=1&typeid=724&flag=f,p,l&pageSize=5",
                (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                // The field is replaced here and read later by the posted mission, so a null or
                // empty parse skips initData and leaves the banner pager without an adapter.
                bannerList = NetAddress.getBannerData(jsonObject);

                Message msg = Message.obtain();
                msg.obj = new MessageHandler.HandlerMission() {
                    @Override
                    public void exec() {
                        if (bannerList != null && bannerList.size() > 0) {
                            initData();
                        }
                    }
                };
                messageHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached only after Volley has used up the retry policy below, so the toast
                // appears once per failed request.
                Message msg = Message.obtain();
                msg.obj = new MessageHandler.HandlerMission() {
                    @Override
                    public void exec() {
                        ToastUtils.show(MainPage.this, "网络连接失败，请检查网络是否正常");
                    }
                };
                messageHandler.sendMessage(msg);

            }
        }) {
            //设置重试策略
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        // Lets Volley answer from its response cache when a usable entry exists.
        request.setShouldCache(true);
        mQueue.add(request);

    }


    /**
     * 初始化 引导页
     */
    private void intGuide() {
        // The guide has exactly two fragments, so the dot indicator in onPageSelected needs only
        // two states.
        ArrayList<Fragment> alfragment = new ArrayList<Fragment>();
        alfragment.add(new GudegFragmentone());
        alfragment.add(new GudgeFragmentwo());
        guidepager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
        guidepager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), alfragment));
        guidepager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Page 0 lights the first dot and other pages the second.
                if (position != 0) {
                    imgone.setImageResource(R.drawable.guide_point_norm);
                    imgtwo.setImageResource(R.drawable.guide_point_selct);
                } else {
                    imgtwo.setImageResource(R.drawable.guide_point_norm);
                    imgone.setImageResource(R.drawable.guide_point_selct);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }


    private void initData() {
        // Auto-scroll is started before the adapter is attached; the interval and stop-on-touch
        // settings follow.
        pager.startAutoScroll();
        // Because the adapter is set to loop, page positions can exceed the list size, and
        // onPageSelected reduces them modulo that size.
        pager.setAdapter(new ImagePagerAdapter(MainPage.this, bannerList).setInfiniteLoop(true));
        pager.setInterval(5000);
        pager.setStopScrollWhenTouch(true);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // % binds before +, so positions map to 1..size. With 5 banners, position 7 gives
                // 7 % 5 + 1 = 3 and checks radio2. A sixth banner would fall to default and leave
                // the selection unchanged. The size is never zero here, because initData runs only
                // for a non-empty list.
                switch (position % ListUtils.getSize(bannerList) + 1) {
                    case 1:
                        mGroup.check(R.id.radio0);
                        break;
                    case 2:
                        mGroup.check(R.id.radio1);
                        break;
                    case 3:
                        mGroup.check(R.id.radio2);
                        break;
                    case 4:
                        mGroup.check(R.id.radio3);
                        break;
                    case 5:
                        mGroup.check(R.id.radio4);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * 点击两次 退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handed entirely to the helper, whose return value decides whether the event
            // is consumed.
            return mDoubleClickExitHelper.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Saves the shared image cache under the "IMAGE_CACHE" key as the home screen is torn
        // down.
        MainApplication.IMAGE_CACHE.saveDataToDb(this, "IMAGE_CACHE");
        // Pairs with the registration in onCreate; skipping it would leave the receiver holding
        // this activity's views.
        localBroadcastManager.unregisterReceiver(mLoginreceive);
        interceptFlag = true;
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Opens the analytics sessions that onPause closes under the same "MainPage" page name.
        StatService.onResume(this);
        MobclickAgent.onPageStart("MainPage");
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPageEnd("MainPage");
        MobclickAgent.onPause(this);

    }

    /**
     * Collapses the notification shade by reflection on the status bar service: API 16 and below
     * use the collapse method, later versions use collapsePanels. Any failure, such as a missing
     * method or permission, is printed and swallowed, so the call then does nothing.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Method collapse;
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusBarService.getClass().getMethod("collapse");
            } else {
                collapse = statusBarService.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarService);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 接收 登录的广播 结果
     */
    class resultLoginReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the logout row and its divider on every login broadcast, undoing the hide done
            // on logout.
            iv_line.setVisibility(View.VISIBLE);
            btn_logon.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Returns this app's manifest meta-data string for metaKey. It returns null when either
     * argument is null, the package is not found, there is no meta-data, or the key is absent or
     * holds a non-string value.
     */
    public String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return apiKey;
    }

}

/*
 * Shows the detail page for one downloadable resource, described by the launching intent's extras,
 * and drives its download, unpacking, favourite toggle, up and down votes and comments. onCreate
 * reads the extras into fields and newRaiders, builds the views, wires the listeners, then starts
 * the vote fetch and comment-topic lookup and calls refresh. refresh reads the DownloadManager
 * record keyed by the resource title and sets the download button's label, progress bar and click
 * action from its state. Each DownloadRequestCallBack event calls refresh again, so the button
 * follows the transfer, and on success the zip is checked and extracted on a worker thread.
 * Network and worker results reach the UI as missions posted to messageHandler.
 */
package cn.lorvaria.minecraftchina;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.minecraftchina.adapter.PagerSlidingTabResDetailAdapter;
import cn.lorvaria.minecraftchina.dao.ResCollectDao;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.download.DownloadInfo;
import cn.lorvaria.minecraftchina.download.DownloadManager;
import cn.lorvaria.minecraftchina.download.DownloadService;
import cn.lorvaria.minecraftchina.fragment.ResCommentFragment;
import cn.lorvaria.minecraftchina.usemanager.LoginActivity;
import cn.lorvaria.minecraftchina.util.ButtonClickAnimationUtil;
import cn.lorvaria.minecraftchina.util.MessageHandler;
import cn.lorvaria.minecraftchina.util.MessageHandler.HandlerMission;
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.NetTool;
import cn.lorvaria.minecraftchina.util.StringUtils;
import cn.lorvaria.minecraftchina.util.ToastUtils;
import cn.lorvaria.minecraftchina.util.UpdateManager;
import cn.lorvaria.minecraftchina.view.BadgeView;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import cn.lorvaria.minecraftchina.view.JazzyViewPager.TransitionEffect;
import cn.lorvaria.minecraftchina.view.PagerSlidingTabStrip;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.DbUtils.DbUpgradeListener;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout has three tabs: 0 shows the download bar, and 1 and 2 show the comment bar. The
 * comment fragment is assumed to sit at adapter index 1.
 */
public class ResManagerDetailCzPage extends FragmentActivity {

    private RelativeLayout rl_bottom_download, rl_bottom_comment;
    /**
     * Comment topic id from loadTopicId. It stays 0 until that asynchronous lookup succeeds, and
     * is set back to 0 when the device is offline or the lookup fails.
     */
    public long topicId;
    private PagerSlidingTabStrip tabs;

    private JazzyViewPager viewPaper;
    private View zhezhao;
    private DisplayMetrics dm;
    private PagerSlidingTabResDetailAdapter adapter;
    /**
     * Static, so every instance shares it, and onCreate reassigns it. Every download target and
     * existence check is built as downPath + title + ".zip".
     */
    public static String downPath = Environment.getExternalStorageDirectory()
            + "/mineCraftdownload/cz/";
    private ResCollectDao resCollectDao;
    private EditText edtCommentContent;
    private Button btnCommit;
    private CyanSdk sdk;
    private ProgressDialog mProDialog;
    private Handler messageHandler;
    private ImageView back, collect, share;
    private String aid, title, litpic, writer, type, shorttitle, url, des,
            downios, vision;
    /**
     * Metadata of the shown resource. Its title is both the DownloadManager lookup key and the zip
     * file name, so resources with the same title share one record and one file.
     */
    private NewsRaiders newRaiders = new NewsRaiders();
    /**
     * clickCount is shown multiplied by 10 in the count label. restype is only copied into
     * newRaiders.
     */
    private int clickCount, restype;
    private DownloadManager downloadManager;
    private DownloadInfo downloadInfo;
    private DbUtils db;
    private RequestQueue mQueue;
    private ImageView btn_ding, btn_cai;
    private BadgeView badge_ding, badge_cai;
    private TextView tv_vision, tv_click;
    /**
     * Local vote totals, filled by setDingData and raised by one on each vote the server accepts.
     * They are not fetched again.
     */
    int dingCount = 0;
    int caiCount = 0;
    private Button downbtn;
    /**
     * Kept so refresh can restore the default button action. Each refresh first reinstalls it,
     * then the SUCCESS, FAILURE and no-record cases replace it.
     */
    private View.OnClickListener downListener;
    private ProgressBar progressBar;

    /**
     * Closes the page and session that onResume opened in both analytics agents, so the two
     * methods must stay paired.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ResManagerDetailCzPage");
        MobclickAgent.onPause(this);
        StatService.onPause(this);// 百度统计

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ResManagerDetailCzPage");
        MobclickAgent.onResume(this);
        StatService.onResume(this);// 百度统计

    }

    /**
     * Extras must be read before loadview, which uses type, aid, vision and the other fields.
     * loadlisten must run before refresh, because refresh reinstalls downListener, which
     * loadlisten assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // With no mounted external storage, downloads fall back to a fixed path in the app's data
        // directory. Extraction in onSuccess still targets external storage.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            downPath = Environment.getExternalStorageDirectory()
                    + "/mineCraftdownload/cz/";
        else
            downPath = "/data/data/cn.lorvaria.minecraftchina/mineCraftdownload/cz/";
        setContentView(R.layout.resmanagerdetail);
        sdk = CyanSdk.getInstance(this);

        // Built on the main looper so missions posted from Volley callbacks and the unzip thread
        // update views on the UI thread.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
        // The upgrade listener is empty, so a version change keeps the existing tables as they
        // are. This handle is used only to save the download record when the open button is
        // pressed.
        db = DbUtils.create(this, "lorvaria", 1, new DbUpgradeListener() {

            @Override
            public void onUpgrade(DbUtils dbUtils, int oldVersion,
                                  int newVersion) {
            }
        });
        resCollectDao = ResCollectDao.getInstance(this);
        downloadManager = DownloadService.getDownloadManager(this);
        // getExtras returns null when the intent has no extras, and the next line would then
        // throw, so the launching intent must supply them.
        Bundle bundle = this.getIntent().getExtras();
        aid = bundle.getString("aid");
        title = bundle.getString("title");
        litpic = bundle.getString("litpic");
        writer = bundle.getString("writer");
        type = bundle.getString("type");
        shorttitle = bundle.getString("shorttitle");
        url = bundle.getString("url");
        des = bundle.getString("des");
        downios = bundle.getString("downios");

        vision = bundle.getString("vision");

        restype = bundle.getInt("restype");
        clickCount = bundle.getInt("clickCount", 0);

        // Copies the extras into newRaiders, which serves as the favourite record and the
        // download's attached data.
        newRaiders.setAid(aid);
        newRaiders.setTitle(title);
        newRaiders.setLitpic(litpic);
        newRaiders.setWriter(writer);
        newRaiders.setTypename(type);
        newRaiders.setUrl(url);
        newRaiders.setDesc(des);
        newRaiders.setDownios(downios);
        newRaiders.setRestype(restype);
        newRaiders.setShortTitle(shorttitle);
        newRaiders.setClick(clickCount);
        // Order matters: loadview creates dm and tabs, which setTabsValue uses, and the views,
        // which loadlisten wires.
        loadview();
        loadlisten();
        setTabsValue();
        getDingData();
        loadTopicId();
        refresh();

    }

    /**
     * Looks up the views, fills header text, the favourite icon and the formatted download count,
     * and sets up the tab pager with its bottom-bar switching.
     */
    private void loadview() {
        rl_bottom_download = (RelativeLayout) findViewById(R.id.rl_bottom_download);
        rl_bottom_comment = (RelativeLayout) findViewById(R.id.rl_bottom_comment);
        this.edtCommentContent = (EditText) this
                .findViewById(R.id.et_comment_content);

        tv_vision = (TextView) findViewById(R.id.tv_vision);
        tv_click = (TextView) findViewById(R.id.tv_click);

        this.btnCommit = (Button) this.findViewById(R.id.btn_send);

        TextView tv_type = (TextView) findViewById(R.id.type);
        tv_type.setText("类型：" + type);

        btn_ding = (ImageView) findViewById(R.id.ding);
        btn_cai = (ImageView) findViewById(R.id.cai);

        this.badge_ding = new BadgeView(this, btn_ding);// 加载提示的布局，需要继承ImageView
        badge_ding.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        // 加载提示的位置，主要上下左右
        badge_ding.setBadgeBackgroundColor(0xFFFF8400);
        // 加载提示背景的颜色

        this.badge_cai = new BadgeView(this, btn_cai);// 加载提示的布局，需要继承ImageView
        badge_cai.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        // 加载提示的位置，主要上下左右
        badge_cai.setBadgeBackgroundColor(0xFFFF8400);

        badge_ding.setTextSize(12);
        badge_cai.setTextSize(12);
        back = (ImageView) findViewById(R.id.strategy_detail_back_img);
        collect = (ImageView) findViewById(R.id.strategy_detail_collect_img);
        share = (ImageView) findViewById(R.id.strategy_detail_share_img);
        zhezhao = findViewById(R.id.view_zhezhao);
        downbtn = (Button) findViewById(R.id.downbtn);
        progressBar = (ProgressBar) findViewById(R.id.downbtnprogress);

        // aid must be a decimal integer string, because Integer.valueOf throws
        // NumberFormatException otherwise. The same check recurs in the favourite listener.
        if (resCollectDao.queryCollectData(Integer.valueOf(aid)).size() != 0) {
            collect.setBackgroundResource(R.drawable.widget_bar_collected);
        } else
            collect.setBackgroundResource(R.drawable.widget_bar_collect);

        ImageView img = (ImageView) this
                .findViewById(R.id.app_list_item_ico_img);
        TextView nameText = (TextView) this
                .findViewById(R.id.app_list_item_name_text1);

        tv_vision.setText(vision);
        nameText.setText(shorttitle);

        TextView writerText = (TextView) this.findViewById(R.id.writer);
        // Treats both a missing extra and the literal text "null" as no author and shows a
        // fallback name.
        if (null != writer && !writer.equals("null")) {
            writerText.setText("作者：" + writer);
        } else {
            writerText.setText("作者：佚名");
        }

        // The label is a two-character prefix, then the number and unit, and the span colours the
        // number. The threshold uses clickCount * 10, so counts of 1000 or less land in the
        // thousands or plain branch.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("下载");
        // Example: clickCount 1500 gives 15000, which is over 10000, so s is "1.5". The span runs
        // from 2 to s.length() + 3 = 6 and covers "1.5" plus the one-character unit.
        if (clickCount * 10 > 10000) {
            String s = clickCount * 10 / 10000f + "";
            ssb.append(s);
            ssb.append("万次");
            ForegroundColorSpan fSpan = new ForegroundColorSpan(Color.parseColor("#F29300"));
            // End index s.length() + 3 includes the unit character after the number. The plain
            // branch below uses + 2, which covers digits only.
            ssb.setSpan(fSpan, 2, s.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (clickCount * 10 > 1000) {
            String s = clickCount * 10 / 1000f + "";
            ssb.append(s);
            ssb.append("千次");
            ForegroundColorSpan fSpan = new ForegroundColorSpan(Color.parseColor("#F29300"));
            ssb.setSpan(fSpan, 2, s.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Example: clickCount 50 gives s "500", and the span from 2 to 5 covers the three
            // digits.
            String s = clickCount * 10 + "";
            ssb.append(s);
            ssb.append("次");
            ForegroundColorSpan fSpan = new ForegroundColorSpan(Color.parseColor("#F29300"));
            ssb.setSpan(fSpan, 2, s.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        tv_click.setText(ssb);

        // Without a picture URL the icon keeps its layout default.
        if (null != litpic)
            MainApplication.IMAGE_CACHE.get(litpic, img);

        dm = getResources().getDisplayMetrics();
        viewPaper = (JazzyViewPager) findViewById(R.id.pager);
        // The 3 is passed to the adapter along with aid. The comment code later casts
        // adapter.getItem(1) to ResCommentFragment.
        adapter = new PagerSlidingTabResDetailAdapter(
                getSupportFragmentManager(), aid, 3);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        viewPaper.setTransitionEffect(TransitionEffect.Tablet);
        viewPaper.setAdapter(adapter);

        tabs.setViewPager(viewPaper);
        viewPaper.setCurrentItem(0);
        // The limit of 9 is above the tab count, so every tab's fragment stays created while the
        // user swipes between them.
        viewPaper.setOffscreenPageLimit(9);
        tabs.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            // Only positions 0 to 2 are handled. Any other position leaves the bottom bars as they
            // were.
            @Override
            public void onPageSelected(int position) {
                if (0 == position) {
                    rl_bottom_download.setVisibility(View.VISIBLE);
                    rl_bottom_comment.setVisibility(View.GONE);
                } else if (1 == position) {
                    rl_bottom_download.setVisibility(View.GONE);
                    rl_bottom_comment.setVisibility(View.VISIBLE);
                } else if (2 == position) {
                    rl_bottom_download.setVisibility(View.GONE);
                    rl_bottom_comment.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Public and called from onCreate and from every DownloadRequestCallBack event. It reloads the
     * record each time, so downloadInfo always reflects the manager's latest state for this title.
     */
    public void refresh() {

        downloadInfo = downloadManager.getDownloadInfo(newRaiders
                .getTitle());
        // While a download runs, loadlisten's listener (stop) applies; the other states set their own below.
        downbtn.setOnClickListener(downListener);
        // A running transfer may still report to a callback from an earlier page. Its base
        // callback is replaced when it is null or tagged with another page, so progress reaches
        // this page's views.
        if (downloadInfo != null) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                RequestCallBack<File> callBack = handler
                        .getRequestCallBack();
                if (callBack instanceof DownloadManager.ManagerCallBack) {
                    DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;

                    // The first check fills a missing callback, and the second catches one whose
                    // user tag is a different page instance.
                    if (managerCallBack.getBaseCallBack() == null) {
                        managerCallBack
                                .setBaseCallBack(new DownloadRequestCallBack());
                    }
                    if (managerCallBack.getBaseCallBack().getUserTag() != this) {
                        managerCallBack
                                .setBaseCallBack(new DownloadRequestCallBack());
                    }
                }
            }
        }
        // The progress bar is updated before the state switch, so every state shows the stored
        // percentage.
        if (downloadInfo != null) {
            if (downloadInfo.getFileLength() > 0)
            // 百分比
            {

                // Example: progress 512000 of fileLength 1024000 gives 51200000 / 1024000 = 50. A
                // length of 0 or less skips the division and shows 0.
                progressBar
                        .setProgress((int) (downloadInfo.getProgress()
                                * 100 / downloadInfo.getFileLength()));
                LogUtils.i("下载中"
                        + (int) (downloadInfo.getProgress() * 100 / downloadInfo
                        .getFileLength()));
            } else {
                progressBar.setProgress(0);
            }
            downbtn.setVisibility(View.VISIBLE);
            downbtn.setText("下载");
            // The label is reset before the switch. Each state then picks a label and progress-bar
            // visibility, and only SUCCESS and FAILURE replace the click action.
            switch (downloadInfo.getState()) {
                // A WAITING or STARTED record without a handler has no live transfer, so the label
                // offers a fresh download. With a handler, the label shows a preparing state.
                case WAITING:

                    if (downloadInfo.getHandler() == null) {
                        downbtn.setText("下载");
                        progressBar.setVisibility(View.GONE);
                    } else {
                        downbtn.setText("准备");
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case STARTED:
                    if (downloadInfo.getHandler() == null) {
                        downbtn.setText("下载");
                        progressBar.setVisibility(View.GONE);
                    } else {
                        downbtn.setText("准备");
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                // Without a handler the LOADING record has no transfer behind it, so the label
                // offers to resume and downListener's resume path applies. Otherwise the label
                // offers to pause.
                case LOADING:
                    if (downloadInfo.getHandler() == null) {
                        downbtn.setText("继续");
                        progressBar.setVisibility(View.GONE);
                    } else {
                        downbtn.setText("暂停");
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                // A leftover zip means partial data exists, so the label offers to continue and
                // the bar stays visible. Otherwise the page looks like a fresh download.
                // downListener handles both by adding a new download.
                case CANCELLED:
                    if (new File(downPath + newRaiders.getTitle() + ".zip")
                            .exists()) {
                        downbtn.setText("继续");
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        downbtn.setText("下载");
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                // The record counts as finished only while the zip is still on disk. If the file
                // was deleted, the record is dropped and the button starts over.
                case SUCCESS:
                    if (new File(downPath + newRaiders.getTitle() + ".zip")
                            .exists()) {
                        downbtn.setText("打开");
                        progressBar.setVisibility(View.GONE);
                        downbtn.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Kills the target package's background processes before launching
                                // it through its launch intent. The package name is a fixed
                                // constant.
                                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                activityManager
                                        .killBackgroundProcesses("com.mojang.minecraftpe");

                                Intent mainIntent = getPackageManager()
                                        .getLaunchIntentForPackage(
                                                "com.mojang.minecraftpe");

                                // getLaunchIntentForPackage returns null when the package is not
                                // installed, and a notice dialog is shown instead.
                                if (mainIntent != null)
                                    startActivity(mainIntent);
                                else
                                    UpdateManager.getUpdateManager()
                                            .showNoticegameDialog(
                                                    ResManagerDetailCzPage.this);
                                try {

                                    // Writes the record back as SUCCESS after each open. A
                                    // DbException is only printed.
                                    if (downloadInfo != null) {
                                        downloadInfo
                                                .setState(HttpHandler.State.SUCCESS);
                                        db.saveOrUpdate(downloadInfo);
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } else {
                        // removeDownload failures are only printed, and the button is rebuilt as a
                        // new download either way.
                        try {
                            downloadManager.removeDownload(downloadInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        downbtn.setText("下载");
                        progressBar.setVisibility(View.GONE);
                        downbtn.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Creates an empty file at the target when it is missing.
                                // createNewFile throws IOException when the directory does not
                                // exist, and that is printed while the download is still
                                // requested.
                                File file = new File(downPath + newRaiders.getTitle() + ".zip");
                                if (!file.exists()) {
                                    try {
                                        file.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    downloadManager.addNewDownload(
                                            newRaiders.getDownios(),
                                            newRaiders.getTitle(),
                                            downPath
                                                    + newRaiders.getTitle()
                                                    + ".zip", false, false,
                                            new DownloadRequestCallBack(),
                                            newRaiders, 3);
                                    progressBar
                                            .setVisibility(View.VISIBLE);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                    break;
                // A failed transfer always restarts through addNewDownload with a fresh callback.
                case FAILURE:
                    downbtn.setText("继续");
                    progressBar.setVisibility(View.GONE);
                    downbtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            File file = new File(downPath + newRaiders.getTitle() + ".zip");
                            if (!file.exists()) {
                                try {
                                    file.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                downloadManager.addNewDownload(
                                        newRaiders.getDownios(),
                                        newRaiders.getTitle(),
                                        downPath + newRaiders.getTitle()
                                                + ".zip", false, false,
                                        new DownloadRequestCallBack(),
                                        newRaiders, 3);
                                progressBar.setVisibility(View.VISIBLE);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                        }
                    });
            }
        } else {
            // With no record for this title, the button starts the first download.
            downbtn.setText("下载");
            progressBar.setVisibility(View.GONE);
            downbtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    File file = new File(downPath + newRaiders.getTitle() + ".zip");
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        downloadManager.addNewDownload(
                                newRaiders.getDownios(),
                                newRaiders.getTitle(), downPath
                                        + newRaiders.getTitle() + ".zip",
                                false, false,
                                new DownloadRequestCallBack(), newRaiders, 3);
                        progressBar.setVisibility(View.VISIBLE);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Styles the tab strip. The sizes are converted from dp or sp with the DisplayMetrics that
     * loadview stored.
     */
    private void setTabsValue() {

        tabs.setShouldExpand(true);
        tabs.setDividerColor(Color.parseColor("#00000000"));
        tabs.setTextColor(Color.BLACK);
        // Underline and indicator heights are set to 0 dp here.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));
        tabs.setIndicatorColor(Color.parseColor("#ff56ba22"));
        tabs.setSelectedTextColor(Color.parseColor("#ff56ba22"));
        // This later call replaces the 0 set above, so the indicator ends with the raw height 5.
        tabs.setIndicatorHeight(5);
        tabs.setTabBackground(0);
    }

    /**
     * Wires every click handler on the page. The download handler is stored in downListener so
     * refresh can reinstall it, and it reads downloadInfo from the last refresh at click time.
     */
    private void loadlisten() {
        downbtn.setOnClickListener(downListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // WAITING and STARTED fall through into LOADING after showing the bar. CANCELLED
                // re-adds the download. FAILURE breaks out to re-add it and then refreshes.
                // SUCCESS hits default and does nothing here.
                if (null != downloadInfo) {
                    switch (downloadInfo.getState()) {
                        case WAITING:
                            progressBar.setVisibility(View.VISIBLE);
                        case STARTED:
                            progressBar.setVisibility(View.VISIBLE);
                        case LOADING:
                            try {
                                // A record with no transfer behind it (left by an earlier run) resumes.
                                if (downloadInfo.getHandler() == null) {
                                    downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
                                    return;
                                }
                                // A live transfer is stopped by removing its record. The following
                                // refresh calls show the button in its fresh-download state.
                                downloadManager.removeDownload(downloadInfo);
                            } catch (DbException e) {
                                LogUtils.e(e.getMessage(), e);
                            }
                            return;
                        // Re-adds the download to the same path, so an existing partial zip is
                        // kept on disk rather than recreated.
                        case CANCELLED:
                            File file = new File(downPath + newRaiders.getTitle() + ".zip");
                            if (!file.exists()) {
                                try {
                                    file.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                downloadManager.addNewDownload(
                                        newRaiders.getDownios(),
                                        newRaiders.getTitle(),
                                        downPath + newRaiders.getTitle()
                                                + ".zip", false, false,
                                        new DownloadRequestCallBack(),
                                        newRaiders, 3);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            progressBar.setVisibility(View.VISIBLE);
                            return;
                        // Breaks out of the switch to the shared addNewDownload call, which is
                        // followed by an immediate refresh.
                        case FAILURE:
                            break;
                        default:
                            return;
                    }
                    try {
                        downloadManager.addNewDownload(
                                newRaiders.getDownios(),
                                newRaiders.getTitle(),
                                downPath + newRaiders.getTitle()
                                        + ".zip", false, false,
                                new DownloadRequestCallBack(),
                                newRaiders, 3);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Refreshes at once so the button reflects the new record without waiting for
                    // onStart.
                    refresh();
                } else {
                    // No record yet: creates the target file if it is missing, then starts the
                    // download with a callback tagged to this page.
                    try {
                        File file = new File(downPath + newRaiders.getTitle() + ".zip");
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        downloadManager.addNewDownload(
                                newRaiders.getDownios(), newRaiders.getTitle(),
                                downPath + newRaiders.getTitle() + ".zip",
                                false, false, new DownloadRequestCallBack(),
                                newRaiders, 3);
                        progressBar.setVisibility(View.VISIBLE);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // Tapping the overlay hides it. Nothing here shows it again.
        zhezhao.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                zhezhao.setVisibility(View.GONE);
            }
        });
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Toggles the favourite by querying the DAO each time instead of caching the state, so the
        // icon follows the stored data.
        collect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (resCollectDao.queryCollectData(Integer.valueOf(aid)).size() != 0) {

                    resCollectDao.delete(Integer.valueOf(aid));
                    Toast.makeText(getApplicationContext(), "取消收藏",
                            Toast.LENGTH_SHORT).show();
                    collect.setBackgroundResource(R.drawable.widget_bar_collect);
                } else {
                    // Stamps the save time into newRaiders just before storing it.
                    newRaiders.setPubdate(StringUtils.getStringDate());
                    resCollectDao.saveCollectData(newRaiders);
                    Toast.makeText(getApplicationContext(), "收藏成功",
                            Toast.LENGTH_SHORT).show();
                    collect.setBackgroundResource(R.drawable.widget_bar_collected);
                }

            }
        });

        btnCommit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text shorter than 5 characters is rejected with a toast before any network or
                // login check.
                if (edtCommentContent.getText().toString().length() < 5)
                    Toast.makeText(ResManagerDetailCzPage.this, "评论最少5个字哦",
                            Toast.LENGTH_SHORT).show();
                else {
                    CommitCommentSdk();
                }
            }
        });
        btn_ding.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The vote request is sent from the animation's callback, so it goes out only once
                // the click animation hands control back.
                ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
                    @Override
                    public void onClick(View view) {
                        postDingData();
                    }
                });

            }
        });
        btn_cai.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
                    @Override
                    public void onClick(View view) {
                        postCaiData();
                    }
                });
            }
        });
    }

    /**
     * Shows a cancelable progress dialog and hides the keyboard, then submits the comment when a
     * user id is stored and the network is up. Every path dismisses the dialog.
     */
    private void CommitCommentSdk() {
        mProDialog = ProgressDialog.show(this, null, "正在发送,请稍等...", true,
                true);
        mProDialog.setCancelable(true);
        mProDialog.setCanceledOnTouchOutside(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtCommentContent.getWindowToken(), 0);
        // A uid of -1, the default when the key is absent, means no logged-in user and leads to
        // the login screen.
        int uid = this.getSharedPreferences("minecraftchina",
                Context.MODE_PRIVATE).getInt("uid", -1);
        if (uid != -1) {
            try {
                if (NetTool.isConnecting(getApplicationContext())) {
                    // Posts against topicId, which is still 0 if loadTopicId has not finished or
                    // has failed. The remaining numeric and text arguments are passed as given.
                    sdk.submitComment(topicId, edtCommentContent.getText()
                            .toString(), 0, "", 42, 5, "metadata",
                            new CyanRequestListener<SubmitResp>() {

                                @Override
                                public void onRequestSucceeded(SubmitResp t) {
                                    // On success the comment tab reloads and the input is cleared.
                                    // On failure the typed text is kept for another try.
                                    mProDialog.dismiss();
                                    Toast.makeText(ResManagerDetailCzPage.this,
                                            "评论成功", Toast.LENGTH_SHORT).show();
                                    ((ResCommentFragment) adapter.getItem(1))
                                            .loadComments();
                                    edtCommentContent.setText("");
                                }

                                @Override
                                public void onRequestFailed(CyanException e) {
                                    mProDialog.dismiss();
                                    Toast.makeText(getApplicationContext(),
                                            "评论失败", Toast.LENGTH_SHORT).show();

                                }
                            });
                } else {
                    mProDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "网络断开啦",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (CyanException e) {
                // A CyanException thrown by the call itself, not by the callback, gets a toast
                // asking the user to check the device clock and time zone.
                mProDialog.dismiss();
                Toast.makeText(ResManagerDetailCzPage.this, "请检查手机时间和时区是否正确",
                        Toast.LENGTH_SHORT).show();
            }

        } else {
            // Not logged in: the dialog closes and the login screen opens. The typed comment stays
            // in the field.
            mProDialog.dismiss();
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }

    }

    /**
     * Looks up the comment topic for aid, using the comment URL built by NetAddress and the title,
     * and stores its id asynchronously in topicId.
     */
    private void loadTopicId() {
        if (NetTool.isConnecting(this)) {
            sdk.loadTopic(aid, NetAddress.getComment(new String[][]{{"aid",
                            aid}}), title, null, 50, 1, null, "", 1, 5,
                    new CyanRequestListener<TopicLoadResp>() {

                        @Override
                        public void onRequestFailed(CyanException e) {
                            // Both failure and the offline branch leave topicId at 0.
                            topicId = 0;
                        }

                        @Override
                        public void onRequestSucceeded(TopicLoadResp resp) {
                            topicId = resp.topic_id;
                        }
                    });
        } else
            topicId = 0;
    }

    //获取文档的顶踩数据
    private void getDingData() {
        // Volley sends a GET here because the body is null. Errors are ignored, so the badges stay
        // hidden when the fetch fails.
        String url = "http://api.resource-hub.example/index.php?m=Article&a=getDing&aid=" + aid;
        JsonObjectRequest request = new JsonObjectRequest(url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                setDingData(response);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            // 2000 ms per attempt, up to 10 retries, and a multiplier of 1.0 that keeps the
            // timeout fixed. Example: an unanswered request can take up to 11 × 2000 = 22000 ms
            // before giving up.
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }

        };
        mQueue.add(request);
    }

    //解析文档顶踩数据
    private void setDingData(JSONObject response) {
        try {
            // Converting "data" to text and parsing it again accepts both a nested object and a
            // JSON string. goodpost and badpost must be integer strings, and a JSONException or
            // NumberFormatException is only printed.
            String data = response.get("data").toString();
            JSONObject jsondata = new JSONObject(data);
            dingCount = Integer.valueOf(jsondata.getString("goodpost"));
            caiCount = Integer.valueOf(jsondata.getString("badpost"));
            Message msg = Message.obtain();
            final HandlerMission mission = new MessageHandler.HandlerMission() {
                @Override
                public void exec() {
                    // A zero count keeps its badge hidden.
                    if (dingCount != 0) {
                        badge_ding.setText(dingCount + "");
                        badge_ding.show();
                    }
                    if (caiCount != 0) {
                        badge_cai.setText(caiCount + "");
                        badge_cai.show();
                    }
                }
            };
            msg.obj = mission;
            messageHandler.sendMessage(msg);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    //顶文档
    private void postDingData() {
        // The server's integer "data" decides the result: 1 counts the up vote locally and shows
        // the badge, 0 shows a failure toast, and any other value does nothing.
        String url = "http://api.resource-hub.example/index.php?m=Article&a=setDing&type=good&aid=" + aid;
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {

                        Message msg = Message.obtain();
                        final HandlerMission mission = new MessageHandler.HandlerMission() {
                            @Override
                            public void exec() {
                                try {
                                    // Runs in the mission posted to the main-looper handler. A
                                    // missing or non-integer "data" throws JSONException, which is
                                    // only printed.
                                    if (response.getInt("data") == 1) {
                                        ToastUtils.show(ResManagerDetailCzPage.this, "顶赞成功");
                                        dingCount++;
                                        badge_ding.setText(dingCount + "");
                                        badge_ding.show();
                                    } else if (response.getInt("data") == 0) {
                                        ToastUtils.show(ResManagerDetailCzPage.this, "顶赞失败");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        msg.obj = mission;
                        messageHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }

        };
        mQueue.add(request);
    }

    //踩文档
    private void postCaiData() {
        // Mirrors postDingData with type=bad, updating caiCount and the second badge.
        String url = "http://api.resource-hub.example/index.php?m=Article&a=setDing&type=bad&aid=" + aid;
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {

                        Message msg = Message.obtain();
                        final HandlerMission mission = new MessageHandler.HandlerMission() {
                            @Override
                            public void exec() {
                                try {
                                    // 1 raises the local count and shows the badge, 0 shows a
                                    // failure toast, and other values are ignored.
                                    if (response.getInt("data") == 1) {
                                        ToastUtils.show(ResManagerDetailCzPage.this, "踩踏成功");
                                        caiCount++;
                                        badge_cai.setText(caiCount + "");
                                        badge_cai.show();
                                    } else if (response.getInt("data") == 0) {
                                        ToastUtils.show(ResManagerDetailCzPage.this, "踩踏失败");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        msg.obj = mission;
                        messageHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }

        };
        mQueue.add(request);
    }

    /**
     * Runs before extractAll, so an archive with any entry resolving outside destDir is rejected
     * before any file is written.
     */
    private static void checkEntries(ZipFile zFile, String destDir)
            throws ZipException, IOException {
        File base = new File(destDir);
        // Canonical paths resolve ".." segments and symbolic links, so the comparison uses the
        // real target location.
        String basePath = base.getCanonicalPath();
        for (Object o : zFile.getFileHeaders()) {
            String name = ((FileHeader) o).getFileName();
            String entryPath = new File(base, name).getCanonicalPath();
            // Appending the separator stops sibling prefixes from matching. Example: base
            // "/x/worlds" rejects "/x/worlds2/a" and, for entry "../y", "/x/y", but accepts
            // "/x/worlds/a".
            if (!entryPath.equals(basePath)
                    && !entryPath.startsWith(basePath + File.separator)) {
                throw new ZipException("invalid zip entry: " + name);
            }
        }
    }

    /**
     * Forwards every download event to refresh, so the button and progress bar follow the
     * transfer. On success it unpacks the archive.
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {

        /** Tagged with its page, so refresh can tell it from an earlier page's callback. */
        DownloadRequestCallBack() {
            setUserTag(ResManagerDetailCzPage.this);
        }

        /**
         * Same as calling refresh directly. The events below use it.
         */
        private void refreshListItem() {

            ResManagerDetailCzPage.this.refresh();
        }

        /**
         * Runs refresh when the transfer starts, so the button leaves the fresh-download state.
         */
        @Override
        public void onStart() {
            ResManagerDetailCzPage.this.refresh();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            LogUtils.i("下载中..............");
            refreshListItem();
        }

        /**
         * Toasts the download directory, refreshes the button to its finished state, then unpacks
         * off the UI thread.
         */
        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            ToastUtils.show(ResManagerDetailCzPage.this, "文件下载到：" + downPath
                    + "目录下");

            refreshListItem();
            ToastUtils.show(ResManagerDetailCzPage.this, "开始解压");
            // Extraction uses a plain thread, and the only UI work happens in the mission posted
            // back through messageHandler.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        ZipFile zFile = new ZipFile(
                                downPath + newRaiders.getTitle() + ".zip");
                        // The destination is fixed on external storage, whatever downPath was set
                        // to.
                        String path = Environment
                                .getExternalStorageDirectory()
                                + "/games/com.mojang/minecraftWorlds";
                        // A ZipException from checkEntries skips extractAll and the completion
                        // toast. Errors here are only printed, with no message to the user.
                        checkEntries(zFile, path);
                        zFile.extractAll(path);
                        // The completion toast goes through messageHandler because this code runs
                        // on the worker thread.
                        Message msg = Message.obtain();
                        HandlerMission mission = new MessageHandler.HandlerMission() {
                            @Override
                            public void exec() {
                                ToastUtils.show(ResManagerDetailCzPage.this, "解压完成");
                            }
                        };
                        msg.obj = mission;
                        messageHandler.sendMessage(msg);
                    } catch (ZipException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        /**
         * Shows the failure message from the download library, then refreshes so the FAILURE state
         * offers a retry.
         */
        @Override
        public void onFailure(HttpException error, String msg) {

            ToastUtils.show(ResManagerDetailCzPage.this, msg);
            refreshListItem();
        }

        /**
         * A cancel only refreshes the button, which then checks for a partial zip to decide how to
         * present the CANCELLED state.
         */
        @Override
        public void onCancelled() {

            refreshListItem();
        }
    }

}

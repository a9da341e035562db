/*
 * Shows the detail screen for one downloadable resource. It copies the launching intent's extras
 * into a NewsRaiders record, fills the header views, and hosts a tabbed pager whose page changes
 * swap the bottom bar between a download button and a comment box. The download button's label and
 * click action come from refresh. refresh looks up the record by title in the shared
 * DownloadManager and attaches this page's DownloadRequestCallBack, so every start, progress,
 * success, failure or cancel event runs refresh again. On success, a worker thread checks that
 * every zip entry stays inside the Minecraft worlds folder and then extracts the archive. Likes,
 * dislikes and comments go over the network, and their view updates are sent as HandlerMission
 * messages to a handler on the main looper.
 */
package cn.lorvaria.minecraftchina;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.NetTool;
import cn.lorvaria.minecraftchina.util.StringUtils;
import cn.lorvaria.minecraftchina.util.ToastUtils;
import cn.lorvaria.minecraftchina.util.UpdateManager;
import cn.lorvaria.minecraftchina.view.BadgeView;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import cn.lorvaria.minecraftchina.view.PagerSlidingTabStrip;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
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
 * Lint's handler-leak warning is suppressed for the whole activity, whose anonymous listeners,
 * callbacks and handler missions all hold references to this page.
 */
@SuppressLint("HandlerLeak")
public class ResManagerDetailPage extends FragmentActivity {

    /**
     * Favourites store keyed by the integer form of aid; it is checked when the page is built and
     * toggled by the collect button.
     */
    private ResCollectDao resCollectDao;
    private ImageView back;
    private ImageView collect;
    private ImageView share;
    private Button downbtn;
    /**
     * The click listener built in loadlisten. refresh puts it back on the button at the start of
     * every call. The SUCCESS and FAILURE branches and the no-record branch then replace it with
     * their own listener, and the other states keep it.
     */
    private View.OnClickListener downListener;
    /**
     * The record handed to the download manager and the favourites store. Its title is both the
     * download lookup key and the zip file's base name.
     */
    private NewsRaiders newRaiders = new NewsRaiders();
    
    /**
     * Copied from the intent extras in onCreate; missing string extras stay null. aid must parse
     * as an integer, because loadview and the collect listener call Integer.valueOf on it.
     */
    private String aid, title, litpic, writer, type, shorttitle, url, des, downios, vision;
    /**
     * restype defaults to 0 when the extra is absent. clickCount is multiplied by 10 before it is
     * shown.
     */
    private int restype, clickCount;

    private ProgressBar progressBar;
    private DownloadManager downloadManager;
    private DbUtils db;
    /**
     * Re-fetched on every refresh call. It is null when the manager has no record for this title,
     * and the download listener branches on it.
     */
    private DownloadInfo downloadInfo;
    private JazzyViewPager viewPaper;
    private PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;
    private RelativeLayout rl_bottom_download, rl_bottom_comment;
    private EditText edtCommentContent;
    private TextView tv_vision,tv_click;
    private Button btnCommit;

    private PagerSlidingTabResDetailAdapter adapter;

    /**
     * Overlay view that hides itself when tapped.
     */
    private View zhezhao;

    private CyanSdk sdk;

	/**
	 * Static and so shared by all instances. onCreate recomputes it from the storage state. It
	 * ends with a slash, and each download target is downPath + title + ".zip".
	 */
	public static String downPath = Environment.getExternalStorageDirectory() + "/mineCraftdownload/gamed/";

    private ImageView btn_ding, btn_cai;
    private BadgeView badge_ding, badge_cai;
    /**
     * Start from the server's counts in setDingData and are raised by one locally after each
     * accepted like or dislike.
     */
    int dingCount = 0, caiCount = 0;
    /**
     * Comment topic id. It is 0 until loadTopicId's request succeeds, and it stays 0 if that
     * request fails or there is no network.
     */
    public long topicId;
    
    @Override
	protected void onPause() {
		super.onPause();
		// Closes the page-level analytics session opened in onResume.
		MobclickAgent.onPageEnd("ResManagerDetailPage");
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opens the page-level analytics session, which onPause closes.
		MobclickAgent.onPageStart("ResManagerDetailPage");
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

    /**
     * Handler on the main looper. Network callbacks and the unzip thread send it messages whose
     * obj is a HandlerMission holding the view updates.
     */
    private Handler messageHandler;

    /**
     * Volley queue shared through MainApplication and used by the like and dislike requests.
     */
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resmanagerdetail);
        
        // Downloads go to external storage when it is mounted, or else under the app's own data
        // directory. The unzip destination always uses external storage.
        if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			downPath = Environment.getExternalStorageDirectory()
					+ "/mineCraftdownload/gamed/";
		} else {
			downPath = "/data/data/cn.lorvaria.minecraftchina/mineCraftdownload/gamed/";
		}

        sdk = CyanSdk.getInstance(this);
        // Built on the main looper, so messages sent from the unzip worker thread are handled on
        // the UI thread.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
        // Database "lorvaria" at version 1 with an empty upgrade listener, so a version change
        // runs no migration. Only the SUCCESS "open" click writes to it.
        db = DbUtils.create(this, "lorvaria", 1, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(final DbUtils db, int oldVersion, int newVersion) {
            }
        });

        resCollectDao = ResCollectDao.getInstance(this);

        downloadManager = DownloadService.getDownloadManager(this);

        // getExtras returns null when the intent carries no extras, and the next line would then
        // throw. Absent int extras read as 0.
        final Bundle bundle = getIntent().getExtras();
        this.aid = bundle.getString("aid");
        this.title = bundle.getString("title");
        this.litpic = bundle.getString("litpic");
        this.writer = bundle.getString("writer");
        this.type = bundle.getString("type");
        this.shorttitle = bundle.getString("shorttitle");
        this.url = bundle.getString("url");
        this.des = bundle.getString("des");
        this.downios = bundle.getString("downios");
        this.restype = bundle.getInt("restype");
        this.vision = bundle.getString("vision");
        this.clickCount = bundle.getInt("clickCount", 0);

        // Only these fields reach the record; pubdate is filled in later by the collect listener.
        newRaiders.setAid(aid);
        newRaiders.setTitle(title);
        newRaiders.setLitpic(litpic);
        newRaiders.setWriter(writer);
        newRaiders.setTypename(type);
        newRaiders.setUrl(url);
        newRaiders.setDesc(des);
        newRaiders.setDownios(downios);
        newRaiders.setRestype(this.restype);
        newRaiders.setVersion(this.vision);
        newRaiders.setClick(clickCount);

        // The order matters. loadview binds the views and dm, loadlisten uses those views and
        // stores downListener, setTabsValue needs tabs and dm, and refresh reuses downListener.
        loadview();
        loadlisten();
        setTabsValue();
        getDingData();
        loadTopicId();

		// Runs last, so the button reflects any download the manager already holds for this title,
		// even one started on an earlier visit.
		refresh();

    }
    
    private void loadview() {
        // Two bottom bars sharing one slot; the page-change listener below shows exactly one of
        // them for pages 0 to 2.
        rl_bottom_download = (RelativeLayout) findViewById(R.id.rl_bottom_download);
        rl_bottom_comment = (RelativeLayout) findViewById(R.id.rl_bottom_comment);
        edtCommentContent = (EditText) findViewById(R.id.et_comment_content);
        tv_vision = (TextView) findViewById(R.id.tv_vision);
        tv_click = (TextView) findViewById(R.id.tv_click);
        btnCommit = (Button) findViewById(R.id.btn_send);

        TextView type_text = (TextView) findViewById(R.id.type);
        type_text.setText("类型：" + type);

        btn_ding = (ImageView) findViewById(R.id.ding);
        btn_cai = (ImageView) findViewById(R.id.cai);

        // Badges sit at the top right of the like and dislike icons with an orange background.
        // They stay hidden until a non-zero count arrives.
        badge_ding = new BadgeView(this, btn_ding);
        badge_ding.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badge_ding.setBadgeBackgroundColor(0xFFFF8400);

        badge_cai = new BadgeView(this, btn_cai);
        badge_cai.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badge_cai.setBadgeBackgroundColor(0xFFFF8400);

        badge_ding.setTextSize(12);
        badge_cai.setTextSize(12);

        back = (ImageView) findViewById(R.id.strategy_detail_back_img);
        collect = (ImageView) findViewById(R.id.strategy_detail_collect_img);
        share = (ImageView) findViewById(R.id.strategy_detail_share_img);
		zhezhao =  findViewById(R.id.view_zhezhao);
		
        downbtn = (Button) findViewById(R.id.downbtn);
        progressBar = (ProgressBar) findViewById(R.id.downbtnprogress);

        // Chooses the filled or empty favourites icon by whether any saved row has this aid.
        if (resCollectDao.queryCollectData(Integer.valueOf(aid)).size() != 0) {
            collect.setBackgroundResource(R.drawable.widget_bar_collected);
        } else {
            collect.setBackgroundResource(R.drawable.widget_bar_collect);
        }

        ImageView image = (ImageView) findViewById(R.id.app_list_item_ico_img);
        TextView nameText = (TextView) findViewById(R.id.app_list_item_name_text1);
        
        tv_vision.setText(this.vision);

        nameText.setText(this.shorttitle);

        TextView writertext = (TextView) findViewById(R.id.writer);

        // A missing author may arrive as null or as the literal text "null"; both show the
        // anonymous label.
        if (writer != null && !writer.equals("null")) {
            writertext.setText("作者：" + writer);
        } else {
            writertext.setText("作者：佚名");
        }
        
        // Builds "下载" + number + unit and colours the number starting at index 2, just after the
        // two-character prefix.
        SpannableStringBuilder sp = new SpannableStringBuilder();
        sp.append("下载");
        
        // Example: clickCount 1500 gives value 15000, which is over 10000, so the text is
        // "下载1.5万次". The span 2..6 covers "1.5万" because its end adds 1 to take in the unit
        // character.
        float value = clickCount * 10;
        
        if (value > 10000) {
			String valueString = "" + (float)value / 10000;
			sp.append(valueString);
			sp.append("万次");
			sp.setSpan(new ForegroundColorSpan(Color.parseColor("#F29300")), 2, 3 + valueString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		} else if (value > 1000) {
			// Example: clickCount 250 gives 2500, which becomes "下载2.5千次", with the span again
			// covering the number and "千".
			String valueString = "" + (float)value / 1000;
			sp.append(valueString);
			sp.append("千次");
			sp.setSpan(new ForegroundColorSpan(Color.parseColor("#F29300")), 2, 3 + valueString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// At or below 1000 the raw integer is shown and the span ends at 2 + length, so it
			// colours only the digits. Example: clickCount 50 gives "下载500次" with span 2..5.
			String valueString = "" + clickCount * 10;
			sp.append(valueString);
			sp.append("次");
			sp.setSpan(new ForegroundColorSpan(Color.parseColor("#F29300")), 2, 2 + valueString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
        
        tv_click.setText(sp);

        if (litpic != null) {
            // The icon is loaded through the shared image cache only when a picture URL was
            // passed.
            MainApplication.IMAGE_CACHE.get(litpic, image);
        }

        // Kept in a field so setTabsValue can convert dp and sp values into pixels.
        dm = getResources().getDisplayMetrics();
        viewPaper = (JazzyViewPager) findViewById(R.id.pager);
        // The adapter receives aid and restype to build the tab pages. CommitCommentSdk later
        // treats its item 1 as the comments fragment.
        adapter = new PagerSlidingTabResDetailAdapter(
                getSupportFragmentManager(), aid, restype);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        viewPaper.setAdapter(adapter);
        tabs.setViewPager(viewPaper);
        viewPaper.setCurrentItem(0);
        // Up to nine pages on each side of the current one are kept alive instead of being
        // destroyed while swiping.
        viewPaper.setOffscreenPageLimit(9);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the download bar; pages 1 and 2 show the comment bar. Any other
                // position leaves the bars unchanged.
                if (position == 0) {
                    rl_bottom_download.setVisibility(View.VISIBLE);
                    rl_bottom_comment.setVisibility(View.GONE);
                } else if (position == 1) {
                    rl_bottom_download.setVisibility(View.GONE);
                    rl_bottom_comment.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    rl_bottom_download.setVisibility(View.GONE);
                    rl_bottom_comment.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Recomputes the download bar from the manager's current record. It is called from onCreate,
     * from every DownloadRequestCallBack event, and from the FAILURE branch of the download
     * listener. Because it also swaps click listeners, a state change while the page is open
     * changes what the next click does.
     */
    public void refresh() {
        // Looks the record up by title, so two resources with the same title would share one
        // record and one zip path.
        downloadInfo = downloadManager.getDownloadInfo(newRaiders.getTitle());
        // While a download runs, loadlisten's listener (stop) applies; the other states set their own below.
        downbtn.setOnClickListener(downListener);


        // Only a live transfer whose callback is the manager's wrapper gets rewired; a wrapper
        // with no base callback first receives one for this page.
        if (downloadInfo != null) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                RequestCallBack<File> callBack = handler.getRequestCallBack();
                if (callBack instanceof DownloadManager.ManagerCallBack) {
                    DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
                    if (managerCallBack.getBaseCallBack() == null) {
                        managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
                    }
                    // Any other base callback, an earlier instance's included, is replaced too, so
                    // only this page's callback receives progress events while it is open.
                    if (managerCallBack.getBaseCallBack().getUserTag() != this) {
                        managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
                    }
                }
            }

        }

        if (downloadInfo != null) {
            // Percentage as whole numbers: 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
            // The fileLength > 0 guard avoids a division by zero before the size is known.
            if (downloadInfo.getFileLength() > 0) {
                progressBar.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo
                        .getFileLength()));
                LogUtils.i("下载中" + (int) (downloadInfo.getProgress() * 100 / downloadInfo
                        .getFileLength()));
            } else {
                progressBar.setProgress(0);
            }
            // Defaults set before the switch; each state below then sets its own label and
            // progress visibility.
            downbtn.setVisibility(View.VISIBLE);
            downbtn.setText("下载");

            HttpHandler.State state = downloadInfo.getState();

            switch (state) {
                // A WAITING or STARTED record with no handler has no transfer running, so it is
                // shown as a plain download. Otherwise the label reads "准备" with the bar visible.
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
                // A LOADING record without a handler shows "继续", and the stored listener resumes
                // it. With a handler it shows "暂停", and the stored listener removes it.
                case LOADING:

                    if (downloadInfo.getHandler() == null) {
                        downbtn.setText("继续");
                        progressBar.setVisibility(View.GONE);
                    } else {
                        downbtn.setText("暂停");
                        progressBar.setVisibility(View.VISIBLE);

                    }

                    break;
                // A partial zip on disk shows "继续" with the bar; otherwise "下载". In both cases the
                // stored listener stays on the button and re-adds the download.
                case CANCELLED:
                    if (new File(ResManagerDetailPage.downPath
                            + newRaiders.getTitle() + ".zip").exists()) {
                        downbtn.setText("继续");
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        downbtn.setText("下载");
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                // The "open" action is offered only while the finished zip is still on disk.
                case SUCCESS:
                    if (new File(ResManagerDetailPage.downPath
                            + newRaiders.getTitle() + ".zip").exists()) {
                        downbtn.setText("打开");
                        progressBar.setVisibility(View.GONE);
                        downbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Ends the game's background process first, so the launch below
                                // starts it fresh.
                                ActivityManager mActivityManager = (ActivityManager) ResManagerDetailPage.this
                                        .getSystemService(Context.ACTIVITY_SERVICE);
                                mActivityManager
                                        .killBackgroundProcesses("com.mojang.minecraftpe");

                                Intent intent = getPackageManager()
                                        .getLaunchIntentForPackage(
                                                "com.mojang.minecraftpe");
                                // getLaunchIntentForPackage returns null when the package is not
                                // installed, and a notice dialog is shown instead.
                                if (null != intent) {
                                    startActivity(intent);
                                } else {
                                    UpdateManager.getUpdateManager()
                                            .showNoticegameDialog(ResManagerDetailPage.this);
                                }
                                try {
                                    // Writes the record back with SUCCESS state each time the game
                                    // is opened from here.
                                    if (downloadInfo != null) {

                                        downloadInfo.setState(HttpHandler.State.SUCCESS);
                                        db.saveOrUpdate(downloadInfo);
                                    }

                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {

                        try {
                            // The finished file is gone, so the stale record is dropped and the
                            // button offers a fresh download.
                            downloadManager.removeDownload(downloadInfo);

                        } catch (DbException e1) {
                            e1.printStackTrace();
                        }
                        downbtn.setText("下载");
                        progressBar.setVisibility(View.GONE);
                        downbtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                File mfile = new File(
                                        ResManagerDetailPage.downPath
                                                + newRaiders.getTitle() + ".zip");

                                // An empty target file is created first. If createNewFile throws,
                                // for example because the folder is missing, the error is only
                                // logged and the download is still queued.
                                if (!(mfile.exists())) {
                                    try {
                                        mfile.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                try {
                                    downloadManager
                                            .addNewDownload(
                                                    newRaiders.getDownios(),
                                                    newRaiders.getTitle(),
                                                    ResManagerDetailPage.downPath
                                                            + newRaiders
                                                            .getTitle()
                                                            + ".zip",
                                                    false,
                                                    false,
                                                    new DownloadRequestCallBack(),
                                                    newRaiders, restype);
                                    // The bar is shown only when addNewDownload did not throw.
                                    progressBar.setVisibility(View.VISIBLE);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                    }

                    break;
                // FAILURE drops the failed record and re-adds the download, so the transfer
                // targets the existing file again.
                case FAILURE:
                    // Offers a retry. The click creates the target file if needed and queues the
                    // download again with a new callback for this page.
                    downbtn.setText("继续");
                    progressBar.setVisibility(View.GONE);
                    downbtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            File mfile = new File(ResManagerDetailPage.downPath
                                    + newRaiders.getTitle() + ".zip");

                            if (!(mfile.exists())) {
                                try {
                                    mfile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            try {
                                downloadManager
                                        .addNewDownload(
                                                newRaiders.getDownios(),
                                                newRaiders.getTitle(),
                                                ResManagerDetailPage.downPath
                                                        + newRaiders.getTitle()
                                                        + ".zip",
                                                false,
                                                false,
                                                new DownloadRequestCallBack(),
                                                newRaiders, restype);
                                progressBar.setVisibility(View.VISIBLE);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }

                    });
                    break;
            }

        } else {
            // No record exists for this title, so the button starts a new download to downPath +
            // title + ".zip".
            downbtn.setText("下载");
            progressBar.setVisibility(View.GONE);
            downbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    File mfile = new File(ResManagerDetailPage.downPath
                            + newRaiders.getTitle() + ".zip");

                    if (!(mfile.exists())) {
                        try {
                            mfile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        downloadManager
                                .addNewDownload(
                                        newRaiders.getDownios(),
                                        newRaiders.getTitle(),
                                        ResManagerDetailPage.downPath
                                                + newRaiders.getTitle()
                                                + ".zip",
                                        false,
                                        false,
                                        new DownloadRequestCallBack(),
                                        newRaiders, restype);
                        progressBar.setVisibility(View.VISIBLE);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

            });

        }
    }

    /**
     * Must run after loadview, which sets tabs and dm.
     */
    private void setTabsValue() {
        tabs.setShouldExpand(true);
        tabs.setDividerColor(Color.parseColor("#00000000"));
        tabs.setTextColor(Color.BLACK);
        // Underline and indicator are first set to 0 dp. The later call sets the indicator height
        // to 5 raw pixels, which overrides the 0 here.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        // 16 sp is converted to pixels with the screen metrics before being passed as the tab text
        // size.
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));
        tabs.setIndicatorColor(Color.parseColor("#ff56ba22"));
        tabs.setSelectedTextColor(Color.parseColor("#ff56ba22"));
        tabs.setIndicatorHeight(5);
        tabs.setTabBackground(0);
    }

    /**
     * Binds every button on the page. The download listener is also stored in downListener so
     * refresh can put it back.
     */
    private void loadlisten() {

        downbtn.setOnClickListener(downListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Uses the record cached by the last refresh, not a new lookup, so its state can
                // lag the manager until the next callback runs refresh.
                if (downloadInfo != null) {
                    HttpHandler.State state = downloadInfo.getState();

                    switch (state) {
                        // Nothing happens here. While the finished zip exists, refresh has already
                        // replaced this listener with the open action.
                        case SUCCESS:

                            break;
                        // WAITING and STARTED fall through to LOADING, so clicking while queued or
                        // running removes the download, which acts as a cancel. A record with no
                        // transfer behind it (left by an earlier run) resumes instead.
                        case WAITING:
                            progressBar.setVisibility(View.VISIBLE);
                            // falls through
                        case STARTED:
                            progressBar.setVisibility(View.VISIBLE);
                            // falls through
                        case LOADING:
                            try {
                                // With no transfer behind the record, it is resumed with a new
                                // callback for this page; the break leaves the switch before the
                                // remove below.
                                if (downloadInfo.getHandler() == null) {
                                    downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
                                    break;
                                }
                                downloadManager
                                        .removeDownload(downloadInfo);
                            } catch (DbException e) {
                                LogUtils.e(e.getMessage(), e);
                            }
                            break;
                        // CANCELLED drops its record and queues the download once.
                        case CANCELLED:

                            // Same target path as every other branch, so a partial file from the
                            // cancelled transfer is reused rather than recreated.
                            File mfile = new File(ResManagerDetailPage.downPath
                                    + newRaiders.getTitle() + ".zip");

                            if (!(mfile.exists())) {
                                try {
                                    mfile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            try {
                                downloadManager
                                        .addNewDownload(
                                                newRaiders.getDownios(),
                                                newRaiders.getTitle(),
                                                ResManagerDetailPage.downPath
                                                        + newRaiders.getTitle()
                                                        + ".zip",
                                                false,
                                                false,
                                                new DownloadRequestCallBack(),
                                                newRaiders, restype);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            // The bar is shown even when addNewDownload threw, unlike the branches
                            // that show it only after a successful add.
                            progressBar.setVisibility(View.VISIBLE);
                            break;
                        case FAILURE:
                            try {
                                downloadManager
                                        .addNewDownload(
                                                newRaiders.getDownios(),
                                                newRaiders.getTitle(),
                                                ResManagerDetailPage.downPath
                                                        + newRaiders.getTitle()
                                                        + ".zip",
                                                false,
                                                false,
                                                new DownloadRequestCallBack(),
                                                newRaiders, restype);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            // refresh runs only on the FAILURE path, and it rebinds the button to
                            // the new state.
                            refresh();
                            break;

                    }
                } else {
                    try {
                        // No record: the target file is created if missing and a new download is
                        // queued with a callback for this page.
                        File mfile = new File(ResManagerDetailPage.downPath
                                + newRaiders.getTitle() + ".zip");

                        if (!(mfile.exists())) {
                            try {
                                mfile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        downloadManager
                                .addNewDownload(
                                        newRaiders.getDownios(),
                                        newRaiders.getTitle(),
                                        ResManagerDetailPage.downPath
                                                + newRaiders.getTitle()
                                                + ".zip",
                                        false,
                                        false,
                                        new DownloadRequestCallBack(),
                                        newRaiders, restype);
                        progressBar.setVisibility(View.VISIBLE);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

            }

        });

		// Tapping the overlay only hides it; nothing else is reset.
		zhezhao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zhezhao.setVisibility(View.GONE);
			}
		});

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });



        collect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Toggles the favourite: an existing row for this aid is deleted, otherwise the
                // record is saved with the current date string as pubdate.
                if (resCollectDao.queryCollectData(Integer.valueOf(aid)).size() != 0) {
                    resCollectDao.delete(Integer.valueOf(aid));
                    Toast.makeText(getApplicationContext(), "取消收藏",
                            Toast.LENGTH_SHORT).show();
                    collect.setBackgroundResource(R.drawable.widget_bar_collect);
                } else {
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
                // Fewer than five characters, spaces included, is rejected before any network call
                // or dialog.
                if (edtCommentContent.getText().toString().length() < 5) {
                    Toast.makeText(ResManagerDetailPage.this, "评论最少5个字哦",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                CommitCommentSdk();
            }

        });

        btn_ding.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The animation helper runs postDingData through its own callback, so the request
                // starts from that callback, not directly from this click.
                ButtonClickAnimationUtil.animateClickView(view, new ButtonClickAnimationUtil.ClickAnimation() {
                    @Override
                    public void onClick(View view) {
                        postDingData();
                    }
                });
            }
        });

        btn_cai.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same pattern as the like button, but it sends the dislike request.
                ButtonClickAnimationUtil.animateClickView(view, new ButtonClickAnimationUtil.ClickAnimation() {
                    @Override
                    public void onClick(View view) {
                        postCaiData();
                    }
                });
            }
        });
    }

    /**
     * Kept in a field so the SDK callbacks can dismiss the dialog shown when sending started.
     */
    private ProgressDialog mProDialog;

    /**
     * Shows a cancelable progress dialog and hides the keyboard. It then needs a stored uid; -1
     * means no login and opens LoginActivity. With a uid and a connection the comment is submitted
     * to topicId. Every exit path dismisses the dialog.
     */
    private void CommitCommentSdk() {

        mProDialog = ProgressDialog.show(this, null, "正在发送,请稍等...", true, true);
        mProDialog.setCancelable(true);
        mProDialog.setCanceledOnTouchOutside(true);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtCommentContent.getWindowToken(), 0);

        SharedPreferences prefs = getSharedPreferences("minecraftchina", Context.MODE_PRIVATE);
        // Reads the uid from the "minecraftchina" preferences; -1 is the default when no uid was
        // saved.
        int uid = prefs.getInt("uid", -1);

        if (uid != -1) {
            try {
                if (NetTool.isConnecting(getApplicationContext())) {
                    // topicId is this page's value, filled in asynchronously by loadTopicId. It is 0
                    // if the topic lookup failed, had no network, or has not finished yet.
                    sdk.submitComment(topicId,
                            edtCommentContent.getText().toString(), 0, "", 42, 5,
                            "metadata", new CyanRequestListener<SubmitResp>() {
                                @Override
                                public void onRequestSucceeded(SubmitResp resp) {
                                    // On success the comments page is reloaded through the adapter
                                    // and the input box is cleared.
                                    mProDialog.dismiss();
                                    Toast.makeText(ResManagerDetailPage.this,
                                            "评论成功", Toast.LENGTH_SHORT).show();
                                    ((ResCommentFragment) adapter.getItem(1)).loadComments();
                                    edtCommentContent.setText("");
                                }

                                @Override
                                public void onRequestFailed(final CyanException exception) {
                                    mProDialog.dismiss();
                                    Toast.makeText(getApplicationContext(),
                                            "评论失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    mProDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "网络断开啦",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (CyanException e) {
                // A CyanException thrown while the request is being built is reported as a clock
                // or time-zone problem.
                mProDialog.dismiss();
                Toast.makeText(this, "请检查手机时间和时区是否正确", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            mProDialog.dismiss();
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
    }

    /**
     * Asks the comment SDK for this article's topic, using aid, a comment URL built from aid, and
     * the title, and stores the returned id in topicId when it arrives. Without a network topicId
     * is set to 0 at once.
     */
    @SuppressWarnings("deprecation")
    private void loadTopicId() {
		if (NetTool.isConnecting(this)) {
			sdk.loadTopic(aid, NetAddress.getComment(new String[][] { new String[]{"aid", this.aid } }), this.title,
					null, 50, 1, null, "", 1, 5, new CyanRequestListener<TopicLoadResp>() {

				@Override
				public void onRequestFailed(CyanException exception) {
					topicId = 0;
				}

				@Override
				public void onRequestSucceeded(TopicLoadResp resp) {
					topicId = resp.topic_id;
				}
			});
		} else {
			topicId = 0;
		}
	}

    /**
     * Fetches the like and dislike counts for aid; the response goes to setDingData. Errors are
     * ignored, so the badges stay hidden.
     */
    private void getDingData() {


        String url = "http://api.resportal.example/index.php?m=Article&a=getDing&aid=" + aid;

        mQueue.add(new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        setDingData(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }

        }) {
            // Each attempt times out after 2000 ms, with up to 10 retries and a backoff multiplier
            // of 1.0, so the timeout stays at 2 s on every retry.
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2 * 1000, 10, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        });
    }

    /**
     * Parses the counts and sends a mission that shows each badge. Any JSON or number error is
     * logged and leaves both counts and badges unchanged.
     */
    private void setDingData(JSONObject jsonObject) {

        try {


            // The "data" field is read as text and parsed again, so it may arrive as either a
            // nested object or a JSON string. The counts inside are strings parsed as integers;
            // an empty or non-numeric count leaves the badges as they are.
            String data = jsonObject.get("data").toString();
            JSONObject jsonData = new JSONObject(data);


            // Both counts are parsed before either field changes its view, so a bad "badpost"
            // still updates dingCount but skips the badge message.
            dingCount = Integer.valueOf(jsonData.getString("goodpost"));
            caiCount = Integer.valueOf(jsonData.getString("badpost"));

            Message msg = Message.obtain();
            msg.obj = new MessageHandler.HandlerMission() {
                @Override
                public void exec() {
                    // A zero count keeps its badge hidden rather than showing "0".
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
            messageHandler.sendMessage(msg);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }



    /**
     * Sends a "good" vote for aid. A data value of 1 shows success and raises the like badge by
     * one, 0 shows failure, and any other value does nothing.
     */
    private void postDingData() {


        String url = "http://api.resportal.example/index.php?m=Article&a=setDing&type=good&aid=" + aid;

        mQueue.add(new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {

                        Message msg = Message.obtain();
                        msg.obj = new MessageHandler.HandlerMission() {
                            @Override
                            public void exec() {
                                try {
                                    // getInt throws JSONException when "data" is missing or not
                                    // numeric; that is logged and no toast is shown.
                                    if (response.getInt("data") == 1) {

                                        ToastUtils.show(ResManagerDetailPage.this, "顶赞成功");
                                        dingCount++;
                                        badge_ding.setText(dingCount + "");
                                        badge_ding.show();
                                    } else if (response.getInt("data") == 0) {

                                        ToastUtils.show(ResManagerDetailPage.this, "顶赞失败");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        messageHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }

        }) {
            // Same timeout and retry settings as the count request; a vote may therefore be sent
            // again after a timeout.
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2 * 1000, 10, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        });
    }


    /**
     * Sends a "bad" vote for aid and handles the response the same way as postDingData, updating
     * caiCount and the dislike badge.
     */
    private void postCaiData() {


        String url = "http://api.resportal.example/index.php?m=Article&a=setDing&type=bad&aid=" + aid;

        mQueue.add(new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {

                        Message msg = Message.obtain();
                        msg.obj = new MessageHandler.HandlerMission() {
                            @Override
                            public void exec() {
                                try {
                                    // 1 means the dislike was recorded; the local count is raised
                                    // without fetching the server's total again.
                                    if (response.getInt("data") == 1) {

                                        ToastUtils.show(ResManagerDetailPage.this, "踩踏成功");
                                        caiCount++;
                                        badge_cai.setText(caiCount + "");
                                        badge_cai.show();
                                    } else if (response.getInt("data") == 0) {

                                        ToastUtils.show(ResManagerDetailPage.this, "踩踏失败");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        messageHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }

        }) {
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2 * 1000, 10, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        });
    }


    /**
     * Resolves both paths canonically, so "." and ".." segments and symbolic links are collapsed
     * first. Example: base /sdcard/games/com.mojang/minecraftWorlds with entry "../x" resolves to
     * /sdcard/games/com.mojang/x and fails. The separator suffix also rejects a sibling folder
     * such as "minecraftWorldsX".
     */
    private static boolean isInsideFolder(File base, String entryName) throws IOException {
        String basePath = base.getCanonicalPath();
        String target = new File(base, entryName).getCanonicalPath();
        return target.equals(basePath) || target.startsWith(basePath + File.separator);
    }

    /**
     * Per-download callback from this page; each event calls refresh so the button and bar follow
     * the transfer.
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {

        /** Tagged with its page, so refresh can tell it from an earlier page's callback. */
        DownloadRequestCallBack() {
            setUserTag(ResManagerDetailPage.this);
        }

        /**
         * Delegates to the page's refresh, which re-reads the record and recomputes the button.
         */
        private void refreshListItem() {
            ResManagerDetailPage.this.refresh();
        }

        @Override
        public void onStart() {
            ResManagerDetailPage.this.refresh();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

            LogUtils.i("下载中..............");
            refreshListItem();

        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // Reports the download folder, then refreshes before extraction starts so the button
            // already shows the finished state.
            ToastUtils.show(ResManagerDetailPage.this,
                    "文件下载到：" + downPath + "目录下");
            refreshListItem();

            ToastUtils.show(ResManagerDetailPage.this, "开始解压");

            // Extraction runs on its own thread. Every entry is checked before anything is
            // written, so one entry outside the worlds folder stops the whole archive.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        ZipFile zipFile = new ZipFile(downPath
                                + newRaiders.getTitle() + ".zip");
                        // The destination is always the external worlds folder, even when downPath
                        // fell back to internal storage.
                        String desPath = Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftWorlds";
                        for (Object header : zipFile.getFileHeaders()) {
                            String entryName = ((FileHeader) header).getFileName();
                            if (!isInsideFolder(new File(desPath), entryName)) {
                                throw new ZipException("invalid entry: " + entryName);
                            }
                        }
                        zipFile.extractAll(desPath);

                        // The completion toast is sent through the main-looper handler because
                        // this code runs on the worker thread.
                        Message msg = Message.obtain();
                        msg.obj = new MessageHandler.HandlerMission() {

                            @Override
                            public void exec() {
                                ToastUtils.show(ResManagerDetailPage.this, "解压完成");
                            }
                        };
                        messageHandler.sendMessage(msg);

                    } catch (ZipException e) {
                        // Extraction errors, including a rejected entry, are only logged; no
                        // message reaches the user.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }

        @Override
        public void onFailure(HttpException error, String msg) {

            // Shows the library's failure text, then refreshes so the FAILURE branch offers "继续".
            ToastUtils.show(ResManagerDetailPage.this, msg);
            refreshListItem();

        }

        @Override
        public void onCancelled() {
            // A cancel only refreshes; refresh's CANCELLED branch picks the label from whether the
            // partial zip exists.
            refreshListItem();
        }

    }


}

/*
 * Shows the detail page for one downloadable PNG resource whose fields arrive as intent extras,
 * and drives its download, collect, share, vote and comment actions. onCreate copies the extras
 * into a NewsRaiders record, then calls loadview, loadlisten, setTabsValue, getDingData,
 * loadTopicId and refresh in that order, since later steps use views and the stored listener set
 * up by earlier ones. refresh() looks up the DownloadInfo keyed by the resource title and sets the
 * progress bar, button text and click listener for its state; DownloadRequestCallBack calls
 * refresh() on every download event so the page follows the transfer. Vote counts are fetched and
 * posted through the shared Volley queue and their badge updates go through messageHandler;
 * topicId is filled asynchronously by loadTopicId and read when a comment is submitted.
 */
package cn.lorvaria.minecraftchina;

import android.app.ProgressDialog;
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载详情类
 */
public class ResManagerDetailPngPage extends FragmentActivity {

    /**
     * Filled from the intent extras in onCreate; aid must be a numeric string because loadview and
     * the collect button parse it with Integer.valueOf.
     */
    private String aid, title, litpic, writer, url, type, shorttitle, des, downios, vision;
    private int restype;
    /**
     * Defaults to 0 when the extra is missing; loadview shows ten times this value as the download
     * count.
     */
    private int clickCount;/** 点击量 */

    /**
     * btn_ding and btn_cai are the up and down vote images; each carries a BadgeView showing its
     * count.
     */
    private ImageView back, collect, share, btn_ding, btn_cai;
    private BadgeView badge_ding, badge_cai;
    private JazzyViewPager viewPaper;
    private DisplayMetrics dm;
    private TextView tv_vision, tv_click;

    /**
     * Static, so every instance shares it; onCreate reassigns it from the storage state before any
     * local path is built from it by getLocalFilePath.
     */
    public static String downPath = Environment.getExternalStorageDirectory()+"/mineCraftdownload/Skin/";/** 皮肤资源下载路径 */
    private ProgressBar progressBar;
    /**
     * Record for this title, re-read by each refresh(); null when no download has been registered,
     * and the click listeners read the field at click time, not at binding time.
     */
    private DownloadInfo downloadInfo;
    private DownloadManager downloadManager;
    /** 底部菜单：下载 */
    private Button downbtn;
    /**
     * Kept so refresh() can reinstall it; it holds the stop/resume behaviour used while a download
     * is waiting, started or loading.
     */
    private View.OnClickListener downListener;
    /** 通用菜单列表项目 */
    private NewsRaiders newRaiders = new NewsRaiders();
    /**
     * Only used in the SUCCESS click handler of refresh() to save the download record's state
     * again.
     */
    private DbUtils db;
    /**
     * Queried by aid to decide whether the collect icon shows the collected or uncollected
     * drawable.
     */
    private ResCollectDao resCollectDao;

    /**
     * Item 1 is cast to ResCommentFragment after a comment is submitted, so that position must
     * hold the comment fragment.
     */
    private PagerSlidingTabResDetailAdapter adapter;
    private PagerSlidingTabStrip tabs;
    
    // 搜狐畅言
    private CyanSdk sdk;
    
    /**统一的handler */
    private Handler messageHandler;

    /**
     * 畅言评论主题id，根据文章aid加载得到
    */
    public long topicId;	
    /**
     * The application-wide Volley queue, shared with other screens; vote requests are added to it.
     */
    private RequestQueue mQueue;
    // 底部菜单
    private RelativeLayout rl_bottom_download, rl_bottom_comment;
    // 评论菜单
    private Button btnCommit;
    /**
     * Text of a new comment; it is cleared after a successful submit.
     */
    private EditText edtCommentContent;

    /**
     * Overlay view that hides itself when tapped.
     */
    private View zhezhao;
    
    /**
     * Ends the analytics page timing that onResume starts, so the two calls must stay paired under
     * the same page name.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ResManagerDetailPngPage");
        MobclickAgent.onPause(this);
        StatService.onPause(this);/**百度统计 */
    }

    /**
     * Starts page timing under the same name onPause ends.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ResManagerDetailPngPage");
        MobclickAgent.onResume(this);
        StatService.onResume(this);/** 百度统计 */
        
    }
    
    /**
     * The launching intent must carry extras, since getExtras() is dereferenced without a null
     * check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chooses the download directory before any view or listener can build a file path;
        // without mounted external storage the app's private data directory is used instead.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 如果SD卡存在
            downPath =Environment.getExternalStorageDirectory()+"/mineCraftdownload/Skin/";
        } else {
            // 如果SD卡不存在
            downPath = "/data/data/cn.lorvaria.minecraftchina/mineCraftdownload/Skin/";
        }

        // Must precede every findViewById call in loadview.
        setContentView(R.layout.resmanagerdetail);
        sdk=CyanSdk.getInstance(this);
        // Bound to the main looper; setDingData, postDingData and postCaiData send HandlerMission
        // objects here for their badge updates.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        // Reuses the queue held by MainApplication rather than creating one per page.
        mQueue=MainApplication.queue;

        
        /** 通用数据库 */
        db = DbUtils.create(this, "lorvaria", 1, new DbUtils.DbUpgradeListener() {
            
            @Override
            public void onUpgrade(DbUtils utils, int oldVersion, int newVersion) {
                
            }
        });
        
        resCollectDao =ResCollectDao.getInstance(this);
        // The download manager is obtained from DownloadService, so download records outlive this
        // activity and refresh() can rebind to one started earlier.
        downloadManager = DownloadService.getDownloadManager(this);
        
        // Missing string extras come back as null; missing int extras restype and clickCount come
        // back as 0.
        Bundle bundle = getIntent().getExtras();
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
        restype=bundle.getInt("restype");
        clickCount=bundle.getInt("clickCount",0);
        
        // Copies the extras into newRaiders, the object both the download and collect paths pass
        // on.
        newRaiders.setAid(aid);
        newRaiders.setTitle(title);
        newRaiders.setLitpic(litpic);
        newRaiders.setWriter(writer);
        newRaiders.setTypename(type);
        newRaiders.setUrl(url);
        newRaiders.setDesc(des);
        newRaiders.setDownios(downios);
        newRaiders.setRestype(restype);
        newRaiders.setVersion(vision);
        newRaiders.setClick(clickCount);
        
        // loadview must run first because it finds downbtn, tabs and dm; loadlisten must run
        // before refresh because refresh reinstalls the downListener that loadlisten creates.
        loadview();
        loadlisten();
        setTabsValue();
        // Asynchronous; the vote badges appear only after the server answers.
        getDingData();// 获取顶踩值
        // Asynchronous; topicId stays 0 until the topic loads.
        loadTopicId();
        // Sets the download button to match any record already kept for this title.
        refresh();/** 刷新下载状态 */
    }

    /**
     * Finds the views, fills the header texts and badges, and builds the tab pager.
     */
    private void loadview() {
        rl_bottom_download = (RelativeLayout) findViewById(R.id.rl_bottom_download);
        rl_bottom_comment = (RelativeLayout) findViewById(R.id.rl_bottom_comment);
        edtCommentContent = (EditText) findViewById(R.id.et_comment_content);

        tv_vision = (TextView) findViewById(R.id.tv_vision);
        tv_click = (TextView) findViewById(R.id.tv_click);
        btnCommit = (Button) findViewById(R.id.btn_send);
        
        TextView tv_type = (TextView) findViewById(R.id.type);
        // type comes from the extras, so a missing extra shows the literal text null after the
        // label.
        tv_type.setText("类型：" + type);

        btn_ding = (ImageView) findViewById(R.id.ding);
        btn_cai = (ImageView) findViewById(R.id.cai);

        // Badges are created hidden; setDingData and the vote handlers show them only once a
        // nonzero count is known.
        badge_ding = new BadgeView(this, btn_ding);
        badge_ding.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badge_ding.setBadgeBackgroundColor(Color.rgb(255, 132, 0));

        badge_cai = new BadgeView(this, btn_cai);
        badge_ding.setTextSize(12);
        badge_cai.setTextSize(12);
        badge_cai.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badge_cai.setBadgeBackgroundColor(Color.rgb(255, 132, 0));

        back = (ImageView) findViewById(R.id.strategy_detail_back_img);
        collect = (ImageView) findViewById(R.id.strategy_detail_collect_img);
        share = (ImageView) findViewById(R.id.strategy_detail_share_img);

        zhezhao =  findViewById(R.id.view_zhezhao);
        downbtn = (Button) findViewById(R.id.downbtn);
        progressBar = (ProgressBar) findViewById(R.id.downbtnprogress);
 
        // A non-empty result means the resource is already collected; a non-numeric aid throws
        // NumberFormatException here.
        if (resCollectDao.queryCollectData(Integer.valueOf(aid)).size() != 0) {
			collect.setBackgroundResource(R.drawable.widget_bar_collected);
		} else {
			collect.setBackgroundResource(R.drawable.widget_bar_collect);
		}

        ImageView imageView = (ImageView) findViewById(R.id.app_list_item_ico_img);
        TextView tvShorttitle = (TextView) findViewById(R.id.app_list_item_name_text1);
        tv_vision.setText(vision);
        tvShorttitle.setText(shorttitle);
        
        TextView tvWriter = (TextView) findViewById(R.id.writer);
        // Both a real null and the literal string "null" fall back to the anonymous-author label.
        if (writer == null || writer.equals("null")) {
            tvWriter.setText("作者：佚名");
        } else {
            tvWriter.setText("作者：" + writer);
        }
     // 拼接下载次数文本
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("下载");
        
        // Shown count is clickCount times ten, as a float so the unit branches below yield
        // decimals; for example clickCount 1500 gives 15000, which prints as 1.5 with the
        // ten-thousand unit.
        float clickTimes=clickCount*10;
        
		// Strictly greater than, so exactly 10000 falls to the next branch and prints as 10.0 with
		// the thousand unit.
		if (clickTimes > 10000) {
			String temp = "" + clickTimes / 10000;
			sb.append(temp);
			sb.append("万次");
			ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#F29300"));
			// The span starts after the two-character prefix and ends one past the number, so it
			// colours the digits and the unit character; with temp "1.5" it covers indexes 2 to 6.
			sb.setSpan(fcs, 2, 3 + temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							
		} else if (clickTimes > 1000) {
			// clickCount 120 gives 1200, which prints as 1.2 with the thousand unit; a value of
			// exactly 1000 falls through to the plain branch.
			String temp = "" + clickTimes / 1000;
			sb.append(temp);
			sb.append("千次");
			ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#F29300"));
			sb.setSpan(fcs, 2, 3 + temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							
		} else {
			// Integer product, so small counts print without a decimal point, for example
			// clickCount 50 gives 500.
			String temp = "" + clickCount*10;
			sb.append(temp);
			sb.append("次");
			ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#F29300"));
			// Here the span covers only the digits, from index 2 to 2 plus their length, leaving
			// the unit uncoloured.
			sb.setSpan(fcs, 2, 2 + temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
		}
		tv_click.setText(sb);
        
        // No image is requested when the extras carry no thumbnail.
        if (litpic != null) {
            MainApplication.IMAGE_CACHE.get(litpic, imageView);
        }
        // Display metrics used by setTabsValue to convert dip and sp sizes to pixels, so
        // setTabsValue must run after this.
        dm = getResources().getDisplayMetrics();

        viewPaper = (JazzyViewPager) findViewById(R.id.pager);
        
        // The adapter receives the resource aid so its pages can load data for this resource.
        adapter = new PagerSlidingTabResDetailAdapter(getSupportFragmentManager(), aid,5);
        
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        viewPaper.setAdapter(adapter);
        // The strip must be attached after the adapter is set so it can read the page titles.
        tabs.setViewPager(viewPaper);
        
        viewPaper.setCurrentItem(0);
        // Keeps up to nine pages on each side alive instead of destroying them when they scroll
        // off screen.
        viewPaper.setOffscreenPageLimit(9);
        

        
    }

    /**
     * 根据资源标题拼接本地文件路径，标题中的目录分隔符替换为下划线
     */
    private String getLocalFilePath(String suffix) {
        // String.valueOf turns a null title into the text null; both separators become underscores
        // so the title cannot create subdirectories, for example a/b\c becomes a_b_c before the
        // suffix is added.
        String name = String.valueOf(newRaiders.getTitle()).replace('/', '_').replace('\\', '_');
        return downPath + name + suffix;
    }

    /**
     * 后台下载刷新 显示进度与状态
     */
    public void refresh() {
    	
    	// The title is the lookup key, so two resources with the same title share one record.
    	downloadInfo = downloadManager.getDownloadInfo(newRaiders.getTitle());// 获取当前资源的下载信息
        // While a download runs, loadlisten's listener (stop) applies; the other states set their own below.
        downbtn.setOnClickListener(downListener);
    	
        // 重新绑定下载回调，使进度刷新到当前页面
        if (downloadInfo != null) {
            // A record can exist without a running handler, for example one stored from an earlier
            // run; then there is no callback to rebind.
            HttpHandler<File> handler = downloadInfo.getHandler();
            // The handler's callback is a ManagerCallBack that wraps a base callback. Installing a
            // DownloadRequestCallBack as the base makes progress events call refresh() on a page.
            // A base callback of another page, or of an earlier instance of this one, is replaced.
            if (handler != null) {//获取callback之后将callback 转回自定义callback
                RequestCallBack<File> callback = handler.getRequestCallBack();
                if (callback instanceof DownloadManager.ManagerCallBack) {
                    DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callback;
                    // The null case is filled first so the tag test below never reads a missing
                    // base callback; a callback created here already carries this page as its tag
                    // and passes that test.
                    if (managerCallBack.getBaseCallBack() == null) {
                        managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
                    }
                    if(managerCallBack.getBaseCallBack().getUserTag() != this){
                        managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
                    }
                }
            }
        }

        // Percent is progress times 100 over file length, for example 512 of 2048 gives 25; the
        // length check avoids dividing by zero before the size is known.
        if (downloadInfo != null) {
            if (downloadInfo.getFileLength() > 0) {//获取总进度与当前进度之后，计算出当前百分比，显示进度
                progressBar.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
                LogUtils.i("下载中" + (int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
            } else {
                progressBar.setProgress(0);
            }
            // Defaults that apply to any state the switch below leaves untouched.
            downbtn.setVisibility(View.VISIBLE);
            downbtn.setText("下载");
            switch (downloadInfo.getState()) {
                // An existing local file is taken as resumable data; the start paths create an
                // empty file before queuing, so the file may exist with no content.
                case CANCELLED:
                    if (new File(getLocalFilePath(".png")).exists()) {
                        downbtn.setText("继续");
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        downbtn.setText("下载");
                        progressBar.setVisibility(View.GONE);
                    }
                    // Decides at click time again, since the file may have been deleted after this
                    // listener was bound.
                    downbtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (new File(getLocalFilePath(".png")).exists()) {
                                try {
                                    downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            } else {
                            	try {
									// Removes the stale record before queuing a fresh one under
									// the same title.
									downloadManager.removeDownload(downloadInfo);
									downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(),
				                                getLocalFilePath(".png"), true, false,
				                                new DownloadRequestCallBack(),newRaiders,5);
								} catch (Exception e) {
									e.printStackTrace();
								}
                            }
                        }
                    });
                    break;
                // The resume-or-restart choice is the same as for CANCELLED, but the bar is hidden
                // and the button always reads continue.
                case FAILURE:
                    downbtn.setText("继续");
                    progressBar.setVisibility(View.GONE);
                    downbtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                if (new File(getLocalFilePath(".png")).exists()) {
                                    downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
                                } else {
                                	downloadManager.removeDownload(downloadInfo);
                                	downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(),
                                            getLocalFilePath(".png"), true, false,
                                            new DownloadRequestCallBack(),newRaiders,5);
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                // A finished record whose file has been deleted is dropped and the button offers a
                // new download.
                case SUCCESS:
                        if (!new File(getLocalFilePath(".png")).exists()) {
                            try {
                                downloadManager.removeDownload(downloadInfo);
                            } catch (DbException e) {
                                 e.printStackTrace();
                            }
                            downbtn.setText("下载");
                            progressBar.setVisibility(View.GONE);
                        } else {
                            downbtn.setText("完成");
                            progressBar.setVisibility(View.GONE);
                        }
                        downbtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Clicking after the file vanished removes the record, recreates
                                // an empty file and queues the transfer again.
                                if (!new File(getLocalFilePath(".png")).exists()) {
                                    try {
                                        downloadManager.removeDownload(downloadInfo);
                                    } catch (DbException e) {
                                         e.printStackTrace();
                                    }
                                    downbtn.setText("下载");
                                    progressBar.setVisibility(View.GONE);
                                    File file = new File(getLocalFilePath(".png"));
                                    if (!file.exists()) {
                                        try {
                                            file.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    try {
                                        downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(),
                                                getLocalFilePath(".png"), true, false,
                                                new DownloadRequestCallBack(),newRaiders,5);
                                        progressBar.setVisibility(View.VISIBLE);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    downbtn.setText("完成");
                                    progressBar.setVisibility(View.GONE);
                                    // The file is present: no action beyond a notice that
                                    // importing is not yet available, after which the SUCCESS
                                    // state is written to the database again.
                                    ToastUtils.show(ResManagerDetailPngPage.this, "导入功能正在开发中,具体请参考教程导入");
                                    try {
                                        if (downloadInfo != null) {
                                            downloadInfo.setState(HttpHandler.State.SUCCESS);
                                            db.saveOrUpdate(downloadInfo);
                                        }
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        });
                        break;
                    // These states keep downListener from the top of refresh(); a record with no
                    // handler has no live transfer, so the button offers to download.
                    case WAITING:
                    case STARTED:
                            if (downloadInfo.getHandler() == null) {
                                downbtn.setText("下载");
                                progressBar.setVisibility(View.GONE);
                            } else {
                                downbtn.setText("准备");
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            break;
                        // With a live handler the button offers pause and downListener removes the
                        // transfer; without one it offers continue and downListener resumes.
                        case LOADING:
                                if (downloadInfo.getHandler() == null) {
                                    downbtn.setText("继续");
                                    progressBar.setVisibility(View.GONE);
                                } else {
                                    downbtn.setText("暂停");
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                                break;
                        default:
                                break;
            }
        } else {
            downbtn.setText("下载");
            progressBar.setVisibility(View.GONE);
            downbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        File file = new File(getLocalFilePath(".png"));
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(),
                                getLocalFilePath(".png"), false, false, new DownloadRequestCallBack(),newRaiders,5);
                        progressBar.setVisibility(View.VISIBLE);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * dm must already be set by loadview, since every size here is converted with it.
     */
    private void setTabsValue() {

        tabs.setShouldExpand(true);
        // Alpha 00 makes the divider fully transparent.
        tabs.setDividerColor(Color.parseColor("#00000000"));
        tabs.setTextColor(Color.BLACK);
        // Zero dip gives zero pixels, hiding the underline.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        // Converts 16 sp to pixels for the current display's font scale.
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        tabs.setIndicatorColor(Color.parseColor("#ff56ba22"));
        tabs.setSelectedTextColor(Color.parseColor("#ff56ba22"));
        // This later call sets the indicator height to 5 pixels, replacing the 0 dip set above.
        tabs.setIndicatorHeight(5);
        tabs.setTabBackground(0);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Page 0 shows the download bar; pages 1 and 2 show the comment bar; any other page
            // leaves both bars as they were.
            @Override
            public void onPageSelected(int position) {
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
     * Wires every clickable view on the page; the download listener is also stored in downListener
     * for refresh() to reinstall.
     */
    private void loadlisten() {
        // This listener takes effect only until refresh() replaces it, which it does in every
        // state except WAITING, STARTED and LOADING.
        downbtn.setOnClickListener(downListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The record is read from the field refresh() last set, so its state reflects the
                // latest refresh, not the moment this listener was made.
                if (downloadInfo != null) {
                    HttpHandler.State state = downloadInfo.getState();
                    switch (state) {
                        // break leaves the switch and reaches the add-and-refresh code after it,
                        // which only this case does.
                        case FAILURE:
                            // 失败后重新加入下载
                            break;
                        // There is no break between these cases, so WAITING and STARTED run on
                        // into LOADING, and all three remove the running download and return;
                        // a record with no transfer behind it (left by an earlier run) resumes.
                        case WAITING:
                            progressBar.setVisibility(View.VISIBLE);
                        case STARTED:
                            progressBar.setVisibility(View.VISIBLE);
                        case LOADING:
                            // 进行中的任务直接移除
                            try {
                                // No handler means no live transfer, so it is resumed with a
                                // callback for this page instead of removed.
                                if (downloadInfo.getHandler() == null) {
                                    downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
                                    return;
                                }
                                downloadManager.removeDownload(downloadInfo);
                            } catch (DbException e) {
                                LogUtils.e(e.getMessage(), e);
                            }
                            return;
                        // CANCELLED drops its record, queues its own download and returns.
                        case CANCELLED:
                            // Creates the target file before queuing when it is absent, as the
                            // other start paths do.
                            File file = new File(getLocalFilePath(".png"));
                            if (!file.exists()) {
                                try {
                                    file.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(),
                                        getLocalFilePath(".png"), false, false,
                                        new DownloadRequestCallBack(),newRaiders,5);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            progressBar.setVisibility(View.VISIBLE);
                            return;
                        // Other states, SUCCESS included, do nothing from this listener.
                        default:
                            return;
                    }
                    // Reached only from FAILURE: queues a fresh download under the same title.
                    try {
                        downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(),
                                getLocalFilePath(".png"), false, false,
                                new DownloadRequestCallBack(),newRaiders,5);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Rebinds the button to the state of the newly queued record.
                    refresh();
                } else {
                    // No record yet: create the empty target file if needed, queue the download
                    // and show the bar.
                    File file = new File(getLocalFilePath(".png"));
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(), getLocalFilePath(".png"), false, false, new DownloadRequestCallBack(),newRaiders,5);
                        progressBar.setVisibility(View.VISIBLE);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        zhezhao.setOnClickListener(new View.OnClickListener() {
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
        
        // Toggles collection by aid; the icon and toast follow whichever branch ran.
        collect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (resCollectDao.queryCollectData(Integer.valueOf(aid)).size() != 0) {
                	resCollectDao.delete(Integer.valueOf(aid));
                    Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_SHORT).show();
                    collect.setBackgroundResource(R.drawable.widget_bar_collect);
                } else {
                    // The collection entry is stamped with the current date string before it is
                    // saved.
                    newRaiders.setPubdate(StringUtils.getStringDate());
                    resCollectDao.saveCollectData(newRaiders);

                    Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                    collect.setBackgroundResource(R.drawable.widget_bar_collected);
                }
            }
        });
        
        // Shares a fixed text through the system chooser; nothing about this resource is included.
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, "我在方块站（blocksite.example）发现了我的世界中文版攻略，觉得很好，推荐一下！" + "http://android.blocksite.example/soft/1153029.html");
                startActivity(Intent.createChooser(intent, "我的世界中文版攻略"));
            }
        });
        
        btnCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Length counts every character, including spaces, so five spaces pass the check.
				if (edtCommentContent.getText().toString().length()<5) {
					Toast.makeText(ResManagerDetailPngPage.this,"评论最少5个字哦", Toast.LENGTH_SHORT).show();
				}else {
					CommitCommentSdk();
				}
			}

			
		});
        
        btn_ding.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The vote request is sent from the animation callback, so it is issued once the
				// click animation has run.
				ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
					
					@Override
					public void onClick(View v) {
						postDingData();
					}
				});
				
			}
		});
        
        btn_cai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
					
					@Override
					public void onClick(View v) {
						postCaiData();
					}
				});
				
			}
        });
    }
    
    /**
     * Shared by CommitCommentSdk and its listener; each submit shows a new dialog that its outcome
     * dismisses.
     */
    private ProgressDialog mProDialog;
    
    /**
     * 提交评论
     */
    private void CommitCommentSdk() {
		// Shown before the login and network checks so the user sees progress at once; it is
		// cancelable by back press or a touch outside.
		mProDialog = ProgressDialog.show(this, null, "正在发送,请稍等...", true,
				true);
		mProDialog.setCancelable(true);
		mProDialog.setCanceledOnTouchOutside(true);
		
	    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    // Hides the keyboard before the request so the result toast is not covered.
	    imm.hideSoftInputFromWindow(edtCommentContent.getWindowToken(), 0);
	    
		SharedPreferences sharedPreferences = getSharedPreferences(
				"minecraftchina", MODE_PRIVATE);
		
		// -1 is the default when no user id is stored, which means no one is logged in.
		int uid = sharedPreferences.getInt("uid", -1);
		
		if (uid != -1) {

			try {
				// Submits against topicId, which is 0 if loadTopicId failed, found no network, or
				// has not answered yet.
				if (NetTool.isConnecting(getApplicationContext())) {
					sdk.submitComment(topicId, edtCommentContent.getText()
							.toString(), 0, "", 42, 5f, "metadata",
							new CyanRequestListener<SubmitResp>() {

								@Override
								public void onRequestSucceeded(
										SubmitResp submitResp) {
									mProDialog.dismiss();
									Toast.makeText(ResManagerDetailPngPage.this,"评论成功", Toast.LENGTH_SHORT).show();
									
									((ResCommentFragment) adapter.getItem(1)).loadComments();
									edtCommentContent.setText("");
								}

								@Override
								public void onRequestFailed(CyanException e) {
									mProDialog.dismiss();
									Toast.makeText(getApplicationContext(), "评论失败",
											Toast.LENGTH_SHORT).show();
								}
							});
				} else {
					mProDialog.dismiss();
					Toast.makeText(getApplicationContext(), "网络断开啦",
							Toast.LENGTH_SHORT).show();
				}
			} catch (CyanException e) {
				mProDialog.dismiss();
				Toast.makeText(this, "请检查手机时间和时区是否正确", Toast.LENGTH_SHORT).show();
			}
		} else {
			mProDialog.dismiss();
			// Not logged in: the dialog is closed and the login screen opens instead of
			// submitting.
			startActivity(new Intent(getApplicationContext(),LoginActivity.class));
		}
		
	}
    
    /**加载topicID */
    private void loadTopicId(){
		if (NetTool.isConnecting(this)) {
			/** 根据文章的aid获取文章是否初始化过SDK主题(topicId),如果没有就初始化
			 */
			sdk.loadTopic(aid, NetAddress.getComment(new String[][] { { "aid", aid } }), title, null,50, 1, null, "", 1,5,
					new CyanRequestListener<TopicLoadResp>() {
	
						@Override
						public void onRequestFailed(CyanException e) {
							topicId=0;
							
						}
	
						@Override
						public void onRequestSucceeded(TopicLoadResp resp) {
							topicId = resp.topic_id;
							
						}
					});
	
		} else {
				topicId=0;
		}
	}
    /* ========================点赞点踩 StartLine========================*/
    int dingCount=0,caiCount=0;
    /**
     * Reads the current up and down vote counts for this aid with a GET request; errors are
     * ignored, so the badges simply stay hidden.
     */
    private void getDingData() {
  		String URL = "http://zhushouapi.blocksite.example/index.php?m=Article&a=getDing&aid="+aid;
  		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(URL, null,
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
  			// Volley's policy: 2000 ms initial timeout, up to 10 retries, and with multiplier 1.0
  			// each retry's timeout grows by its own size, giving 2 s, 4 s, 8 s and so on.
  			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

  			@Override
  			public RetryPolicy getRetryPolicy() {
  				return retryPolicy;
  			}
  		};
  		mQueue.add(jsonObjectRequest);
  	}
    
    /**
     * Sets dingCount and caiCount from the reply, then queues the badge update on messageHandler.
     */
    private void setDingData(JSONObject jsonObject){
    	try {
    		
			// "data" holds a nested object, which is re-parsed from its string form. goodpost and
			// badpost arrive as strings and are parsed as integers; an empty or non-numeric value
			// leaves the counts as they are.
			String data=jsonObject.get("data").toString();
			JSONObject dataObject=new JSONObject(data);
			dingCount=Integer.valueOf(dataObject.getString("goodpost"));
			caiCount=Integer.valueOf(dataObject.getString("badpost"));
			Message message = Message.obtain();
			message.obj = new MessageHandler.HandlerMission() {
				
				@Override
				public void exec() {
					// A zero count leaves its badge hidden; for example goodpost 12 and badpost 0
					// show a ding badge of 12 and no cai badge.
					if (dingCount!=0) {
						badge_ding.setText(""+dingCount);
						badge_ding.show();
					}
					if (caiCount!=0) {
						badge_cai.setText(""+caiCount);
						badge_cai.show();
					}
				}
			};
			messageHandler.sendMessage(message);
			
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
    }
    
    // 顶
    private void postDingData(){
    	// Sends an up vote for this aid; the reply's data field decides the outcome.
    	String URL="http://zhushouapi.blocksite.example/index.php?m=Article&a=setDing&type=good&aid="+aid;
    	
    	JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(URL, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {

							@Override
							public void exec() {
								try {
									// 1 means accepted: the local count is raised by one without
									// refetching, for example 12 becomes 13; 0 shows a failure
									// toast; other values do nothing and a missing field is only
									// logged.
									if (response.getInt("data") == 1) {
										ToastUtils.show(ResManagerDetailPngPage.this, "顶赞成功");
										dingCount++;
										badge_ding.setText("" + dingCount);
										badge_ding.show();
									} else if (response.getInt("data") == 0) {
										ToastUtils.show(ResManagerDetailPngPage.this, "顶赞失败");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						};
						messageHandler.sendMessage(message);
							
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			// Same retry policy as getDingData: 2000 ms start, 10 retries, multiplier 1.0.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		mQueue.add(jsonObjectRequest);
    }
    
    // 踩
    private void postCaiData(){
    	// Mirror of postDingData with type=bad, updating caiCount and its badge.
    	String URL="http://zhushouapi.blocksite.example/index.php?m=Article&a=setDing&type=bad&aid="+aid;
    	
    	JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(URL, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {

							@Override
							public void exec() {
								try {
									// 1 raises caiCount by one and shows it; 0 shows a failure
									// toast; other values change nothing.
									if (response.getInt("data") == 1) {
										ToastUtils.show(ResManagerDetailPngPage.this, "踩踏成功");
										caiCount++;
										badge_cai.setText("" + caiCount);
										badge_cai.show();
									} else if (response.getInt("data") == 0) {
										ToastUtils.show(ResManagerDetailPngPage.this, "踩踏失败");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						};
						messageHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			// Same retry policy as the other vote requests.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		mQueue.add(jsonObjectRequest);
    }
    /* =======================点赞点踩 EndLine========================= */

    //********************** 下载回调接口 **********************
    private class DownloadRequestCallBack extends RequestCallBack<File> {

        /** Tagged with its page, so refresh() can tell it from an earlier page's callback. */
        DownloadRequestCallBack() {
            setUserTag(ResManagerDetailPngPage.this);
        }

        /**
         * Every event handler funnels into refresh(), which reads state from the download record
         * rather than from the event arguments.
         */
        private void refreshListItem() {
        	ResManagerDetailPngPage.this.refresh();
        }

        /**
         * Refreshes so the button leaves its idle text as soon as the transfer starts.
         */
        @Override
        public void onStart() {
        	ResManagerDetailPngPage.this.refresh();
        }

        /**
         * Each progress event reruns refresh(), which redraws the bar from the record's progress
         * and file length.
         */
        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            LogUtils.i("下载中..............");
            refreshListItem();
        }

        /**
         * Reports the shared download directory, then refresh() switches the button to its
         * finished state.
         */
        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            ToastUtils.show(ResManagerDetailPngPage.this, "文件下载到：" + downPath + "目录下");
            refreshListItem();
        }

        /**
         * Shows the library's failure message, then refresh() binds the FAILURE continue action.
         */
        @Override
        public void onFailure(HttpException error, String msg) {
            ToastUtils.show(ResManagerDetailPngPage.this, msg);
            refreshListItem();
        }

        /**
         * refresh() then shows continue or download depending on whether the local file exists.
         */
        @Override
        public void onCancelled() {
            refreshListItem();
        }
    }

}

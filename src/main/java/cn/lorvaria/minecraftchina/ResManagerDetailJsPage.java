/*
 * Shows the details of one downloadable JS resource and drives its download, collection flag,
 * comments and up/down votes. onCreate copies the Intent extras into a NewsRaiders record, then
 * must call loadview, loadlisten and setTabsValue in that order before refresh, because refresh
 * reinstalls the listener that loadlisten creates. refresh looks up the DownloadManager record by
 * title and picks the download button's label, progress bar and click action from that record's
 * state. Every DownloadRequestCallBack event calls refresh again, so the button follows the
 * transfer. Comments go through the Cyan SDK using the topicId that loadTopicId fills, and the
 * vote counts arrive through Volley and reach the views as missions sent through messageHandler.
 */
package cn.lorvaria.minecraftchina;

import android.annotation.SuppressLint;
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
 * 工具详情页
 */
public class ResManagerDetailJsPage extends FragmentActivity {

	/**
	 * Static and shared by every instance; onCreate reassigns it from the storage state, and
	 * getDownloadFilePath builds every download path from it, so it must end with a separator.
	 */
	@SuppressLint("SdCardPath")
	public static String downPath = Environment.getExternalStorageDirectory()
			+ "/mineCraftdownload/JS/";

	/**
	 * Filled from the Intent extras in onCreate; its title is both the DownloadManager lookup key
	 * and the file name, and the whole record is passed to the download and collection calls.
	 */
	private NewsRaiders newRaiders = new NewsRaiders();
	
	/**
	 * Overlay view that hides itself when tapped (see loadlisten).
	 */
	private View zhezhao;
	private ImageView back;
	private ImageView collect;
	private ImageView share;
	/**
	 * Re-read by every refresh; null means the manager holds no record for this title, and every
	 * click listener branches on it.
	 */
	private DownloadInfo downloadInfo;
	private DownloadManager downloadManager;
	private Button downbtn;
	/**
	 * Created in loadlisten; refresh sets it on the button first, so it must exist before the
	 * first refresh.
	 */
	private View.OnClickListener downListener;
	private ProgressBar progressBar;
	private RelativeLayout rl_bottom_download, rl_bottom_comment;
	private EditText edtCommentContent;
	private String aid;
	private String title;
	private String litpic;
	private String writer;
	private String type;
	private String shorttitle;
	private String url;
	private String des;
	private String downios;
	private String vision;
	/**
	 * Taken from the extras with a default of 0; loadview shows it multiplied by 10 as the
	 * download count.
	 */
	private int clickCount;
	private int restype;

	// cyansdk评论数据
	public long topicId;
	private CyanSdk sdk;
	private DisplayMetrics dm;
	private JazzyViewPager viewPaper;
	private PagerSlidingTabStrip tabs;
	private PagerSlidingTabResDetailAdapter adapter;
	private Button btnCommit;
	private ProgressDialog mProDialog;
	private TextView tv_vision;
	private TextView tv_click;
	
	
	// 数据库
		private DbUtils db;
		/**
		 * Queried and changed with Integer.valueOf(aid), so aid must be a numeric string.
		 */
		private ResCollectDao resCollectDao;
		
	//ding cai button
		private ImageView btn_ding;
		private ImageView btn_cai;
		private BadgeView badge_ding;
		private BadgeView badge_cai;
		/**
		 * Set from the server by setDingData and raised by one after each successful vote; both
		 * are read only inside the missions sent through messageHandler.
		 */
		int dingCount = 0;
		int caiCount = 0;

	//volly after post

		private RequestQueue mQueue;
			/**
			 * Bound to the main looper; the vote callbacks hand it HandlerMission objects in
			 * Message.obj to update the badges.
			 */
			private Handler messageHandler;



	@Override
	protected void onPause() {
		super.onPause();

		// The page name must match the one passed to onPageStart in onResume so the two calls pair
		// up.
		MobclickAgent.onPageEnd("ResManagerDetailJsPage");

		MobclickAgent.onPause(this);

		
		StatService.onPause(this);
	
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("ResManagerDetailJsPage"); // 统计页面

		MobclickAgent.onResume(this);
		
		StatService.onResume(this);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With external storage mounted, files go to the external directory; otherwise they go to
		// a fixed path under the app's data directory, overwriting the static default.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	         downPath = Environment.getExternalStorageDirectory()
				+ "/mineCraftdownload/JS/";
			}else {
				downPath ="/data/data/cn.lorvaria.minecraftchina/mineCraftdownload/JS/";
			}
		setContentView(R.layout.resmanagerdetail);
		sdk = CyanSdk.getInstance(this);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		// Uses the application-wide request queue, so the vote requests share it with the rest of
		// the app.
		mQueue = MainApplication.queue;
		
		
		// 数据库
		db = DbUtils.create(this, "lorvaria",1,new DbUtils.DbUpgradeListener() {
			
			@Override
			public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
				
			}
		});
		resCollectDao = ResCollectDao.getInstance(this);
		
		downloadManager = DownloadService.getDownloadManager(this);
		// The launching Intent must carry these extras; aid must parse as an integer, because
		// loadview and the collect button call Integer.valueOf on it.
		Bundle bundle = getIntent().getExtras();
		aid = bundle.getString("aid"); //文章id
		title = bundle.getString("title");//标题
		litpic = bundle.getString("litpic");//图片
		writer = bundle.getString("writer");//作者
		type = bundle.getString("type");//类型
		shorttitle = bundle.getString("shorttitle");//简短版标题
		url = bundle.getString("url");//url
		des = bundle.getString("des");//描述
		downios = bundle.getString("downios");//下载地址
		vision = bundle.getString("vision");//版本
		restype = bundle.getInt("restype");
		// Missing ints default to 0: restype through getInt's default and clickCount through the
		// explicit 0.
		clickCount = bundle.getInt("clickCount", 0);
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
		
		
		// Order matters: loadlisten sets listeners on views that loadview finds, setTabsValue uses
		// the tabs and metrics that loadview stores, and refresh needs downListener from
		// loadlisten.
		loadview();
		loadlisten();
		setTabsValue();
		
		
	//ding cai button
		getDingData();
	//end ding cai button
		 /*cyan评论开始*/
		loadTopicId();
		/*cyan评论结束*/

		refresh();
	}
	
	@SuppressWarnings("deprecation")
	private void loadview() {
		
		rl_bottom_download = (RelativeLayout) findViewById(R.id.rl_bottom_download);
		rl_bottom_comment = (RelativeLayout) findViewById(R.id.rl_bottom_comment);
		edtCommentContent = (EditText) findViewById(R.id.et_comment_content);
		tv_vision = (TextView) findViewById(R.id.tv_vision);
		tv_click = (TextView) findViewById(R.id.tv_click);
		btnCommit = (Button) findViewById(R.id.btn_send);
		
		TextView tv_type = (TextView) findViewById(R.id.type);
		tv_type.setText("类型：" + type);
		
		btn_ding = (ImageView) findViewById(R.id.ding);
		btn_cai = (ImageView) findViewById(R.id.cai);
		badge_ding = new BadgeView(this, btn_ding);
		badge_ding.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);// 设置提示的位置
		badge_ding.setBadgeBackgroundColor(0xFFFF8400);// 设置提示的背景颜色
		badge_cai = new BadgeView(this, btn_cai);
		badge_cai.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);// 设置提示的位置
		badge_cai.setBadgeBackgroundColor(0xFFFF8400);// 设置提示的背景颜色

		badge_ding.setTextSize(12);
		badge_cai.setTextSize(12);
		
		back = (ImageView) findViewById(R.id.strategy_detail_back_img);
		collect = (ImageView) findViewById(R.id.strategy_detail_collect_img);
		share = (ImageView) findViewById(R.id.strategy_detail_share_img);
		zhezhao = findViewById(R.id.view_zhezhao);
		
		downbtn = (Button) findViewById(R.id.downbtn);
		// 进度条
		progressBar = (ProgressBar) findViewById(R.id.downbtnprogress);
		// A non-empty query result means the resource is already collected, so the filled icon is
		// shown.
		if (resCollectDao.queryCollectData(Integer.valueOf(aid)).size() != 0) {
			collect.setBackgroundResource(R.drawable.widget_bar_collected);
		} else {
			collect.setBackgroundResource(R.drawable.widget_bar_collect);
		}
		ImageView ico = (ImageView) findViewById(R.id.app_list_item_ico_img);
		
		TextView itemName = (TextView) findViewById(R.id.app_list_item_name_text1);
		tv_vision.setText(vision);
		itemName.setText(shorttitle);
		
		
		
		TextView author = (TextView) findViewById(R.id.writer);
		// The literal string "null" counts as missing as well, so the author then shows as
		// anonymous.
		if (writer != null && !writer.equals("null")) {
			author.setText("作者：" + writer);
		}
		else {
			author.setText("作者：佚名");
		}
		
		
		//SpannableStringBuilder 下载多少次
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		stringBuilder.append("下载");
		
		// The shown count is clickCount*10. Example: 1500 gives 15000, above 10000, so
		// 15000f/10000 = "1.5", shown as 下载1.5万次, with the span from 2 to 6 colouring "1.5万".
		// Exactly 10000 (clickCount 1000) falls to the next branch and shows "10.0千次".
		if (clickCount*10 > 10000) {
			float count = clickCount*10;
			String dowinfo = (count/10000) + "";
			stringBuilder.append(dowinfo);
			stringBuilder.append("万次");
			ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#F29300"));
			stringBuilder.setSpan(span, 2, dowinfo.length()+3,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else if (clickCount*10 > 1000) {
			float count = clickCount*10;
			String dowinfo = (count/1000) + "";
			stringBuilder.append(dowinfo);
			stringBuilder.append("千次");
			ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#F29300"));
			stringBuilder.setSpan(span, 2, dowinfo.length()+3,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else {
			// Example: clickCount 50 gives "500"; the span ends at length+2 = 5, so only the
			// digits are coloured here, while the other branches also colour the unit character.
			String dowinfo = (clickCount*10) + "";
			stringBuilder.append(dowinfo);
			stringBuilder.append("次");
			ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#F29300"));
			stringBuilder.setSpan(span, 2, dowinfo.length()+2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv_click.setText(stringBuilder);
		//end 下载多少次
		
		
		if (litpic != null) {
			MainApplication.IMAGE_CACHE.get(litpic, ico);
		}
		dm = getResources().getDisplayMetrics();
		// ViewPager
		viewPaper = (JazzyViewPager) findViewById(R.id.pager);

		// Tab positions matter elsewhere: position 0 shows the download bar, 1 and 2 show the
		// comment bar, and CommitCommentSdk casts the page at index 1 to ResCommentFragment.
		adapter = new PagerSlidingTabResDetailAdapter(getSupportFragmentManager(), aid,4);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPaper.setAdapter(adapter);
		tabs.setViewPager(viewPaper);
		viewPaper.setCurrentItem(0);
		// A limit of 9 keeps every page alive while swiping, so the comment fragment at index 1
		// still exists when a submit reloads it.
		viewPaper.setOffscreenPageLimit(9);
	}

	/**
	 * Runs from onCreate, from downListener after a FAILURE restart, and on every
	 * DownloadRequestCallBack event, so it runs many times during a transfer; each run re-reads
	 * the record and rebinds the label, progress bar and click listener.
	 */
	public void refresh() {
		downloadInfo = downloadManager.getDownloadInfo(newRaiders.getTitle());
		// While a download runs, loadlisten's listener (stop) applies; the other states set their own below.
		downbtn.setOnClickListener(downListener);
		if (downloadInfo != null) {
			// A transfer started by an earlier page instance still reports to that page's
			// callback; this block puts in a new DownloadRequestCallBack, tagged with this
			// instance, when the base callback is missing or tagged with another object, so
			// progress reaches this page.
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				RequestCallBack<File> callBack = handler.getRequestCallBack();
				if (callBack instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
					if (managerCallBack.getBaseCallBack() == null) {
						managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
					}
					if (managerCallBack.getBaseCallBack().getUserTag() != this) {
						managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
					}
				}
			}
		}
		if (downloadInfo != null) {
			if (downloadInfo.getFileLength() > 0L) {
				// Percent from bytes: 512000 of 2048000 gives 512000*100/2048000 = 25. A length of
				// 0 or less is handled separately to avoid dividing by zero.
				progressBar.setProgress((int) (downloadInfo.getProgress() * 100L / downloadInfo.getFileLength()));
				LogUtils.i("下载中" + (int) (downloadInfo.getProgress() * 100L / downloadInfo.getFileLength()));
			}
			else {
				progressBar.setProgress(0);
			}
			// These defaults stand for any state not handled in the switch, which keeps the "下载"
			// label.
			downbtn.setVisibility(View.VISIBLE);
			downbtn.setText("下载");
			HttpHandler.State state = downloadInfo.getState();
			// Only CANCELLED, SUCCESS, FAILURE and the no-record case install a new click
			// listener. The other states keep loadlisten's listener, set again above.
			switch (state) {
			case WAITING:
				// A record with no HttpHandler has no live transfer behind it, so it shows as a
				// fresh download; with a handler it shows as being prepared.
				if (downloadInfo.getHandler() == null) {
					downbtn.setText("下载");
					progressBar.setVisibility(View.GONE);
				}
				else {
					downbtn.setText("准备");
					progressBar.setVisibility(View.VISIBLE);
				}
				break;
			case STARTED:
				if (downloadInfo.getHandler() == null) {
					downbtn.setText("下载");
					progressBar.setVisibility(View.GONE);
				}
				else {
					downbtn.setText("准备");
					progressBar.setVisibility(View.VISIBLE);
				}
				break;
			case LOADING:
				// Without a handler the transfer is not running and can be continued; with one it
				// is running and the button offers pause.
				if (downloadInfo.getHandler() == null) {
					downbtn.setText("继续");
					progressBar.setVisibility(View.GONE);
				}
				else {
					downbtn.setText("暂停");
					progressBar.setVisibility(View.VISIBLE);
				}
				break;
			case CANCELLED:
				// The file at the target path is the test for a partial download. The no-record
				// click creates an empty file first, so a download cancelled at once still finds a
				// file here and resumes.
				if (new File(getDownloadFilePath(".js")).exists()) {
					downbtn.setText("继续");
					progressBar.setVisibility(View.VISIBLE);
				}
				else {
					downbtn.setText("下载");
					progressBar.setVisibility(View.GONE);
				}
				downbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (new File(getDownloadFilePath(".js")).exists()) {
							try {
								downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
							}
							catch (DbException e) {
								e.printStackTrace();
							}
						}
						else {
							// With no file left, the old record is removed before a fresh download
							// is added under the same title.
							try {
								downloadManager.removeDownload(downloadInfo);
								downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(),
										getDownloadFilePath(".js"), true, false,
										new DownloadRequestCallBack(), newRaiders, 4);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				break;
			case SUCCESS:
				// The record says done but the file is gone, so the record is dropped and the
				// button goes back to a fresh download.
				if (!new File(getDownloadFilePath(".js")).exists()) {
					try {
						downloadManager.removeDownload(downloadInfo);
					}
					catch (DbException e) {
						e.printStackTrace();
					}
					downbtn.setText("下载");
					progressBar.setVisibility(View.GONE);
				}
				else {
					downbtn.setText("完成");
					progressBar.setVisibility(View.GONE);
				}
				downbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!new File(getDownloadFilePath(".js")).exists()) {
							try {
								downloadManager.removeDownload(downloadInfo);
							}
							catch (DbException e) {
								e.printStackTrace();
							}
							downbtn.setText("下载");
							progressBar.setVisibility(View.GONE);
							
							
							// Creates an empty target file before the new download is added, in
							// the same way as the no-record branch.
							File file = new File(getDownloadFilePath(".js"));
							if (!file.exists()) {
								try {
									file.createNewFile();
								}
								catch (IOException e) {
									e.printStackTrace();
								}
							}
							try {
								downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(),
										getDownloadFilePath(".js"), true, false,
										new DownloadRequestCallBack(), newRaiders,4);
								progressBar.setVisibility(View.VISIBLE);
							}
							catch (DbException e1) {
								e1.printStackTrace();
							}
						}
						else {
							downbtn.setText("完成");
							progressBar.setVisibility(View.GONE);
							// A finished file only produces a notice; the record is then saved as
							// SUCCESS in the local database.
							ToastUtils.show(ResManagerDetailJsPage.this, "导入功能正在开发中,具体请参考教程导入");
							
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
			case FAILURE:
				// A failed transfer always shows "继续"; the click resumes if the partial file
				// exists and otherwise restarts from scratch.
				downbtn.setText("继续");
				progressBar.setVisibility(View.GONE);
				downbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (new File(getDownloadFilePath(".js")).exists()) {
								downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
							}
							else {
								downloadManager.removeDownload(downloadInfo);
								downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(),
										getDownloadFilePath(".js"), true, false,
										new DownloadRequestCallBack(), newRaiders,4);
							}
						}
						catch (DbException e) {
							e.printStackTrace();
						}
					}
				});
				break;
			default:
				break;
			}
		}
		else {
			// No record: the click creates an empty target file, then adds a new download with
			// both flags false.
			downbtn.setText("下载");
			progressBar.setVisibility(View.GONE);
			downbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						File file = new File(getDownloadFilePath(".js"));
						if (!file.exists()) {
							try {
								file.createNewFile();
							}
							catch (IOException e) {
								e.printStackTrace();
							}
						}
						downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(),
								getDownloadFilePath(".js"), false, false, new DownloadRequestCallBack(),
								newRaiders, 4);
						progressBar.setVisibility(View.VISIBLE);
						
					}
					catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Builds downPath + title + suffix, but only when the canonical form of that file stays inside
	 * the canonical download directory. Example: title "Tool" returns downPath + "Tool.js"; title
	 * "../x" resolves above the directory, so the fallback keeps only the last name segment and
	 * gives base/x.js. An IOException also leads to the fallback.
	 */
	private String getDownloadFilePath(String suffix) {
		String fileName = newRaiders.getTitle() + suffix;
		File base = new File(downPath);
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			if (new File(base, fileName).getCanonicalPath().startsWith(basePath)) {
				return downPath + fileName;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return new File(base, new File(fileName).getName()).getPath();
	}
	
	/**
	 * Uses dm, so loadview must run first.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.parseColor("#00000000"));
		tabs.setTextColor(Color.BLACK);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#ff56ba22"));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(Color.parseColor("#ff56ba22"));
		// Runs after the 0 dp indicator height above and replaces it, leaving 5 px.
		tabs.setIndicatorHeight(5);


		tabs.setTabBackground(0);
		// Keeps the bottom bar in step with the tab: download at 0, comment at 1 and 2; any other
		// position leaves the bars as they are.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					rl_bottom_download.setVisibility(View.VISIBLE);
					rl_bottom_comment.setVisibility(View.GONE);
					
				}
				else if (position == 1) {
					rl_bottom_download.setVisibility(View.GONE);
					rl_bottom_comment.setVisibility(View.VISIBLE);
				}
				else if (position == 2) {
					rl_bottom_download.setVisibility(View.GONE);
					rl_bottom_comment.setVisibility(View.VISIBLE);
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
	
	/*listener*/
	private void loadlisten() {
		// refresh installs its own listeners for CANCELLED, SUCCESS, FAILURE and the no-record
		// case, so those branches here run only while the button still holds this listener, for
		// example before the next refresh.
		downbtn.setOnClickListener(downListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (downloadInfo != null) {
					HttpHandler.State state = downloadInfo.getState();
					switch (state) {
					// There are no breaks, so WAITING and STARTED fall through to LOADING after
					// showing the bar.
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
							// A record with a live handler is handed to removeDownload when
							// tapped; the return skips refresh, and the download callbacks refresh
							// the button instead.
							downloadManager.removeDownload(downloadInfo);
						}
						catch (DbException e) {
							LogUtils.e(e.getMessage(), e);
						}
						return;
					// Same as a fresh start: creates the empty target file, then adds a new
					// download.
					case CANCELLED: {
						File file = new File(getDownloadFilePath(".js"));
						if (!file.exists()) {
							try {
								file.createNewFile();
							}
							catch (IOException e) {
								e.printStackTrace();
							}
						}
						try {
							downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(),
									getDownloadFilePath(".js"), false, false,
									new DownloadRequestCallBack(), newRaiders, 4);
						}
						catch (DbException e) {
							e.printStackTrace();
						}
						progressBar.setVisibility(View.VISIBLE);
						return;
					}
					// The only case that breaks instead of returning, so refresh runs right after
					// the new download is queued.
					case FAILURE:
						try {
							downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(),
									getDownloadFilePath(".js"), false, false,
									new DownloadRequestCallBack(), newRaiders, 4);
						}
						catch (DbException e) {
							e.printStackTrace();
						}
						break;
					default:
						return;
					}
					refresh();
				}
				else {
					// No record yet: same steps as refresh's no-record click.
					try {
						File file = new File(getDownloadFilePath(".js"));
						if (!file.exists()) {
							try {
								file.createNewFile();
							}
							catch (IOException e) {
								e.printStackTrace();
							}
						}
						downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(),
								getDownloadFilePath(".js"), false, false, new DownloadRequestCallBack(),
								newRaiders, 4);
						progressBar.setVisibility(View.VISIBLE);
					}
					catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		});
		zhezhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once hidden, the overlay stays hidden for the rest of the page's life.
				zhezhao.setVisibility(View.GONE);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResManagerDetailJsPage.this.finish();
			}
		});
		collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 查询收藏
				int collectedCount = resCollectDao.queryCollectData(Integer.valueOf(aid)).size();

				if (collectedCount != 0) {
					resCollectDao.delete(Integer.valueOf(aid));
					Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_SHORT).show();
					collect.setBackgroundResource(R.drawable.widget_bar_collect);
				}
				else {
					newRaiders.setPubdate(StringUtils.getStringDate());
					resCollectDao.saveCollectData(newRaiders);
					Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
					collect.setBackgroundResource(R.drawable.widget_bar_collected);
				}
			}
		});
		/*提交评论*/
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check counts characters of the raw text, spaces included, so five spaces
				// pass it.
				if (edtCommentContent.getText().toString().length() < 5) {
					Toast.makeText(ResManagerDetailJsPage.this, "评论最少5个字哦", Toast.LENGTH_SHORT).show();
				}
				else {
					CommitCommentSdk();
				}
			}
		});

		//ding cai button listener
		btn_ding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
					@Override
					public void onClick(View view) {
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
					public void onClick(View view) {
						postCaiData();
					}
				});
			}
		});
	}
	/**
	 * 通过sdk提交评论
	 */
	private void CommitCommentSdk() {
		// The dialog is shown before the login check, so every path below must dismiss it.
		mProDialog = ProgressDialog.show(this, null, "正在发送,请稍等...", true, true);
		mProDialog.setCancelable(true);
		mProDialog.setCanceledOnTouchOutside(true);
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(edtCommentContent.getWindowToken(), 0);
		// 获取用户id
		SharedPreferences logData = getSharedPreferences("minecraftchina", MODE_PRIVATE);
		// -1 is the default when no uid is stored and means not logged in, which opens
		// LoginActivity instead of submitting.
		int uid = logData.getInt("uid", -1);
		// 如果用户没有登陆，跳转登陆
		if (uid != -1) {
			try {
				if (NetTool.isConnecting(getApplicationContext())) {
					// Success reloads the comment page at index 1 and clears the input; failure
					// and a thrown CyanException only dismiss the dialog and show a message.
					sdk.submitComment(topicId, edtCommentContent.getText().toString(), 0, "", 42, 5, "metadata",
							new CyanRequestListener<SubmitResp>() {
						@Override
						public void onRequestSucceeded(SubmitResp resp) {
							mProDialog.dismiss();
							Toast.makeText(ResManagerDetailJsPage.this, "评论成功", Toast.LENGTH_SHORT).show();
							((ResCommentFragment) adapter.getItem(1)).loadComments();
							edtCommentContent.setText("");
						}
						@Override
						public void onRequestFailed(CyanException cyanException) {
							mProDialog.dismiss();
							Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
				else {
					mProDialog.dismiss();
					Toast.makeText(getApplicationContext(), "网络断开啦", Toast.LENGTH_SHORT).show();
				}
			}
			catch (CyanException e) {
				mProDialog.dismiss();
				Toast.makeText(this, "请检查手机时间和时区是否正确", Toast.LENGTH_SHORT).show();
			}
		}
		else {
			mProDialog.dismiss();
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		}
	}

	/*获取cyan topic id*/
	private void loadTopicId() {

		// Without a network, topicId is set to 0 at once; otherwise it is set when the request
		// returns.
		if (NetTool.isConnecting(this)) {


			// The topic is keyed by aid; each page keeps its own topicId.
			sdk.loadTopic(aid, NetAddress.getComment(new String[][] { { "aid", aid } }), title, null, 50, 1, null,
					"", 1, 5, new CyanRequestListener<TopicLoadResp>() {
				@Override
				public void onRequestSucceeded(TopicLoadResp resp) {
					topicId = resp.topic_id;
				}

				@Override
				public void onRequestFailed(CyanException e) {
					topicId = 0;
				}
			});
		}
		else {
			topicId = 0;
		}
	}
		/**
		 * 获取顶踩数据
		 */
	    private void getDingData() {
	        // The response goes straight to setDingData and errors are ignored. With
	        // DefaultRetryPolicy(2000, 10, 1f), a failed request is retried up to 10 times and the
	        // timeout grows by its own size each time: 2000, 4000, 8000 ms and so on.
	        String url = "http://api.example/index.php?m=Article&a=getDing&aid=" + aid;
	        // 新建JsonObjectRequest对象,获取JSONObject数据
			mQueue.add(new JsonObjectRequest(url, null,
	                new Response.Listener<JSONObject>() {
	                    @Override
	                    public void onResponse(JSONObject jsonObject) {
	                        setDingData(jsonObject);

	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError volleyError) {

	                    }
	                }) {
	            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1f);

	            @Override
	            public RetryPolicy getRetryPolicy() {
	                return retryPolicy;
	            }
	        });
	    }

		/*设置ding cai 数据*/
		private void setDingData(JSONObject jsonObject) {
			try {
				// Going through toString and reparsing accepts "data" whether it arrives as a
				// nested object or as a JSON string.
				String data = jsonObject.get("data").toString();
				JSONObject jsonData = new JSONObject(data);
				// An empty or non-numeric value makes Integer.valueOf throw and leaves the
				// counts as they are.
				dingCount = Integer.valueOf(jsonData.getString("goodpost"));
				caiCount = Integer.valueOf(jsonData.getString("badpost"));

				// 调用handler更新
				Message m = Message.obtain();
				m.obj = new MessageHandler.HandlerMission() {
					@Override
					public void exec() {
						// A count of 0 leaves its badge hidden rather than showing "0".
						if (dingCount != 0) {
							badge_ding.setText(dingCount+"");
							badge_ding.show();
						}
						if (caiCount != 0) {
							badge_cai.setText(caiCount+"");
							badge_cai.show();
						}
					}
				};
				messageHandler.sendMessage(m);
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}

		/*ding*/
		private void postDingData() {
	        // Same retry policy as getDingData. Only data 1 raises the local count by one, and the
	        // count is not read back from the server; data 0 shows the failure toast, and any
	        // other value does nothing.
	        String url = "http://api.example/index.php?m=Article&a=setDing&type=good&aid=" + aid;
	        mQueue.add(new JsonObjectRequest(url, null,
	                new Response.Listener<JSONObject>() {
	                    @Override
	                    public void onResponse(final JSONObject jsonObject) {
	                        Message msg = Message.obtain();
	                        msg.obj = new MessageHandler.HandlerMission() {
	                            @Override
	                            public void exec() {
	                                //do update ui
	                                try {
	                                    if (jsonObject.getInt("data") == 1) {
	                                        ToastUtils.show(ResManagerDetailJsPage.this, "顶赞成功");
	                                        dingCount++;
	                                        badge_ding.setText(dingCount+"");
	                                        badge_ding.show();
	                                    } else if (jsonObject.getInt("data") == 0) {
	                                        ToastUtils.show(ResManagerDetailJsPage.this, "顶赞失败");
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
	                    public void onErrorResponse(VolleyError volleyError) {

	                    }
	                }) {
	            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1f);

	            @Override
	            public RetryPolicy getRetryPolicy() {
	                return retryPolicy;
	            }
	        });
	    }

		/*cai*/
		private void postCaiData() {
			// Mirrors postDingData with type=bad, updating caiCount and its badge instead.
			String url = "http://api.example/index.php?m=Article&a=setDing&type=bad&aid=" + aid;
			mQueue.add(new JsonObjectRequest(url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject jsonObject) {
							Message msg = Message.obtain();
							msg.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									//do update ui
									try {
										if (jsonObject.getInt("data") == 1) {
											ToastUtils.show(ResManagerDetailJsPage.this, "踩踏成功");
											caiCount++;
											badge_cai.setText(caiCount+"");
											badge_cai.show();
										} else if (jsonObject.getInt("data") == 0) {
											ToastUtils.show(ResManagerDetailJsPage.this, "踩踏失败");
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
				public void onErrorResponse(VolleyError volleyError) {

				}
			}) {
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1f);

				@Override
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;
				}
			});
	    }






	/*下载回调*/
	private class DownloadRequestCallBack extends RequestCallBack<File> {

		/** Tagged with its page, so refresh can tell it from an earlier page's callback. */
		DownloadRequestCallBack() {
			setUserTag(ResManagerDetailJsPage.this);
		}

		private void refreshListItem() {
			ResManagerDetailJsPage.this.refresh();
		}

		@Override
		public void onStart() {
			ResManagerDetailJsPage.this.refresh();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			LogUtils.i("下载中..............");
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// Names only the directory, not the file name built by getDownloadFilePath.
			ToastUtils.show(ResManagerDetailJsPage.this, "文件下载到：" + downPath + "目录下");
			refreshListItem();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Shows the message from the download library unchanged, then refreshes so the button
			// reflects the FAILURE state.
			ToastUtils.show(ResManagerDetailJsPage.this, msg);
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}
	


}

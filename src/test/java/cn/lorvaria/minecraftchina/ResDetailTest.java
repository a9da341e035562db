/*
 * Robolectric tests for resource detail pages (skins, maps, saves and JS plugins) and for login,
 * against a stub server shared by the class, with TestSupport.reset run before each test. open
 * starts a page with the same extras the list screens pass and then idles the main looper, so work
 * posted during setup has run before the test goes on. The tests check the header fields and tabs,
 * downloads into external storage, including records left behind by an earlier run, and favourites
 * stored through ResCollectDao. They also check vote badges read by reflection, comments that need
 * five characters and a login, and what login stores, broadcasts and sends.
 */
package cn.lorvaria.minecraftchina;

import static cn.lorvaria.minecraftchina.TestSupport.tapAnimated;
import static cn.lorvaria.minecraftchina.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.adapter.PagerSlidingTabResDetailAdapter;
import cn.lorvaria.minecraftchina.dao.ResCollectDao;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.download.DownloadInfo;
import cn.lorvaria.minecraftchina.download.DownloadManager;
import cn.lorvaria.minecraftchina.download.DownloadService;
import cn.lorvaria.minecraftchina.usemanager.LoginActivity;
import cn.lorvaria.minecraftchina.view.BadgeView;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: resource detail pages, favourites, votes, comments and login. */
@RunWith(RobolectricTestRunner.class)
public class ResDetailTest {
	/**
	 * The stub server is started once for the class and shared by every test in it.
	 */
	@ClassRule
	public static final ExternalResource SERVER = TestSupport.stubServer();

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/** Opens a detail page with the bundle the lists pass for resource aid (stub rows in res.json). */
	private static <T extends Activity> T open(Class<T> page, String aid, String title, String ext, int restype) {
		// The aid sets the image, page and download URLs, ext sets the downloaded file's
		// extension, and clickCount is fixed at 5.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), page)
				.putExtra("aid", aid).putExtra("title", title).putExtra("shorttitle", "短" + title)
				.putExtra("litpic", "http://img.stub.example/res/" + aid + ".png").putExtra("writer", "方块工坊")
				.putExtra("type", "皮肤").putExtra("url", "http://www.stub.example/res/" + aid + ".html")
				.putExtra("des", "d").putExtra("downios", "http://down.stub.example/res/" + aid + ext)
				.putExtra("vision", "通用").putExtra("restype", restype).putExtra("clickCount", 5);
		T activity = Robolectric.buildActivity(page, intent).setup().get();
		// Idling the main looper runs the callbacks that setup posted, so the views are filled
		// before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void skinDetailShowsHeaderTabsDownloadsAndShares() throws Exception {
		// restype 5 is the value the skin pages are opened with throughout this class.
		final ResManagerDetailPngPage page = open(ResManagerDetailPngPage.class, "7101", "我的世界苦力怕皮肤", ".png", 5);
		// The name line shows the short title; open builds it by putting a prefix before the
		// title.
		assertEquals("短我的世界苦力怕皮肤", text(page, R.id.app_list_item_name_text1));
		assertEquals("类型：皮肤", text(page, R.id.type));
		assertEquals("作者：方块工坊", text(page, R.id.writer));
		// With a clickCount extra of 5, the page shows a count of 50.
		assertEquals("下载50次", text(page, R.id.tv_click));
		PagerAdapter tabs = ((JazzyViewPager) page.findViewById(R.id.pager)).getAdapter();
		assertTrue(tabs instanceof PagerSlidingTabResDetailAdapter);
		// The three tab titles are joined so that one assertion checks both their text and their
		// order.
		assertEquals("内容点评教程", "" + tabs.getPageTitle(0) + tabs.getPageTitle(1) + tabs.getPageTitle(2));

		page.findViewById(R.id.downbtn).performClick();
		// The skin lands in the Skin folder under the external storage directory, named after the
		// title plus ".png".
		final File png = new File(Environment.getExternalStorageDirectory(), "mineCraftdownload/Skin/我的世界苦力怕皮肤.png");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The button text changes to the finished label once the file has been written.
				return text(page, R.id.downbtn).equals("完成");
			}
		});
		assertTrue(png.length() > 0);

		page.findViewById(R.id.strategy_detail_share_img).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share chooser wraps a SEND intent, which is read back from EXTRA_INTENT and checked
		// for the recommendation text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("推荐一下"));
	}

	@Test
	public void favouriteTogglesTwice() throws Exception {
		ResManagerDetailPage page = open(ResManagerDetailPage.class, "7301", "空岛生存地图", ".zip", 1);
		ResCollectDao dao = ResCollectDao.getInstance(page);
		page.findViewById(R.id.strategy_detail_collect_img).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// After the first tap, the stored favourite is found by the numeric aid and carries the
		// page's title.
		assertEquals("空岛生存地图", dao.queryCollectData(7301).get(0).getTitle());
		page.findViewById(R.id.strategy_detail_collect_img).performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		// The second tap removes the record, so the query returns an empty list.
		assertEquals(0, dao.queryCollectData(7301).size());
	}

	@Test
	public void failedSaveReleasesTheWriteLock() throws Exception {
		final ResCollectDao dao = ResCollectDao.getInstance(RuntimeEnvironment.getApplication());
		NewsRaiders item = new NewsRaiders();
		item.setAid("42");
		item.setTitle("t");
		dao.saveCollectData(item);
		// A second save under the same aid fails, and the DAO must recover from that failure.
		dao.saveCollectData(item); // same aid: the insert fails
		ExecutorService reader = Executors.newSingleThreadExecutor();
		// The read runs on another thread; if the failed save had kept the write lock held, this
		// query would block.
		Future<Integer> rows = reader.submit(new Callable<Integer>() {
			public Integer call() {
				return dao.queryCollectData(42).size();
			}
		});
		// get gives up after 10 seconds with a TimeoutException, which fails the test instead of
		// hanging it.
		assertEquals(1, (int) rows.get(10, TimeUnit.SECONDS));
		reader.shutdownNow();
	}

	@Test
	public void votesShowCountsAndAddOne() throws Exception {
		final ResManagerDetailCzPage page = open(ResManagerDetailCzPage.class, "7401", "极限生存存档", ".zip", 3);
		View ding = page.findViewById(R.id.ding);
		// The vote control is tapped through tapAnimated, and the success toast is awaited before
		// the badge is read.
		tapAnimated(ding);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "顶赞成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After one vote the badge shows 1.
		assertEquals("1", badge(page).getText().toString());
		// a new page reads the stored count back
		final ResManagerDetailCzPage again = open(ResManagerDetailCzPage.class, "7401", "极限生存存档", ".zip", 3);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "1".equals(badge(again).getText().toString());
			}
		});
	}

	@Test
	public void reopenedPagesFollowTheRunningDownload() throws Exception {
		// each page is opened again while the download its first instance started runs
		open(ResManagerDetailPngPage.class, "7101", "我的世界苦力怕皮肤", ".png", 5).findViewById(R.id.downbtn).performClick();
		final ResManagerDetailPngPage skin = open(ResManagerDetailPngPage.class, "7101", "我的世界苦力怕皮肤", ".png", 5);
		open(ResManagerDetailPage.class, "7301", "空岛生存地图", ".zip", 1).findViewById(R.id.downbtn).performClick();
		final ResManagerDetailPage map = open(ResManagerDetailPage.class, "7301", "空岛生存地图", ".zip", 1);
		// The skin's finished label and the map's open label show that each new page instance
		// tracks the download its earlier instance started.
		waitFor(() -> text(skin, R.id.downbtn).equals("完成") && text(map, R.id.downbtn).equals("打开"));
	}

	@Test
	public void leftOverDownloadsFinishFromTheDetailButton() throws Exception {
		File ext = Environment.getExternalStorageDirectory();
		File creeper = new File(ext, "mineCraftdownload/Skin/我的世界苦力怕皮肤.png");
		File ender = new File(ext, "mineCraftdownload/Skin/我的世界末影人皮肤.png");
		// Five download records are left behind in different states: LOADING, WAITING, two
		// CANCELLED and one FAILURE.
		TestSupport.leftDownload("我的世界苦力怕皮肤", "http://down.stub.example/res/7101.png", creeper, HttpHandler.State.LOADING);
		TestSupport.leftDownload("我的世界末影人皮肤", "http://down.stub.example/res/7102.png", ender, HttpHandler.State.WAITING);
		TestSupport.leftDownload("空岛生存地图", "http://down.stub.example/res/7301.zip",
				new File(ext, "mineCraftdownload/gamed/空岛生存地图.zip"), HttpHandler.State.CANCELLED);
		TestSupport.leftDownload("极限生存存档", "http://down.stub.example/res/7401.zip",
				new File(ext, "mineCraftdownload/cz/极限生存存档.zip"), HttpHandler.State.CANCELLED);
		TestSupport.leftDownload("迷宫跑酷地图", "http://down.stub.example/res/7302.zip",
				new File(ext, "mineCraftdownload/gamed/迷宫跑酷地图.zip"), HttpHandler.State.FAILURE);

		// a transfer cut off by the app's end continues
		final ResManagerDetailPngPage cut = open(ResManagerDetailPngPage.class, "7101", "我的世界苦力怕皮肤", ".png", 5);
		// The interrupted transfer shows the continue label instead of a fresh download.
		assertEquals("继续", text(cut, R.id.downbtn));
		cut.findViewById(R.id.downbtn).performClick();
		waitFor(() -> text(cut, R.id.downbtn).equals("完成"));
		assertTrue(creeper.length() > 0);

		// cancelled and failed downloads start again, once each, into the file the page looks for
		final ResManagerDetailPngPage paused = open(ResManagerDetailPngPage.class, "7102", "我的世界末影人皮肤", ".png", 5);
		DownloadManager manager = DownloadService.getDownloadManager(paused);
		// Stopping the record through the manager makes the entry look paused from its list row
		// before the detail button is pressed.
		manager.stopDownload(manager.getDownloadInfo("我的世界末影人皮肤")); // paused from its list row meanwhile
		paused.findViewById(R.id.downbtn).performClick();
		final ResManagerDetailPage map = open(ResManagerDetailPage.class, "7301", "空岛生存地图", ".zip", 1);
		map.findViewById(R.id.downbtn).performClick();
		final ResManagerDetailCzPage world = open(ResManagerDetailCzPage.class, "7401", "极限生存存档", ".zip", 3);
		world.findViewById(R.id.downbtn).performClick();
		final ResManagerDetailPage failed = open(ResManagerDetailPage.class, "7302", "迷宫跑酷地图", ".zip", 1);
		// A failed record also offers to continue.
		assertEquals("继续", text(failed, R.id.downbtn));
		failed.findViewById(R.id.downbtn).performClick();
		// The skin finishes with its done label, and the three archives end with the open label.
		waitFor(() -> text(paused, R.id.downbtn).equals("完成") && text(map, R.id.downbtn).equals("打开")
				&& text(world, R.id.downbtn).equals("打开") && text(failed, R.id.downbtn).equals("打开"));
		assertTrue(ender.length() > 0);
		// one stored record per title
		List<String> stored = new ArrayList<String>();
		// The database is opened with the same name and version the download records use.
		for (DownloadInfo info : DbUtils.create(map, "lorvaria", 1, null).findAll(DownloadInfo.class)) {
			stored.add(info.getFileName());
		}
		// Five records remain, one per title, so restarting the downloads reused the old records
		// instead of adding new ones.
		assertEquals(5, stored.size());
	}

	@Test
	public void commentGoesToTheTopicOfItsOwnPage() throws Exception {
		// A stored uid makes the page treat the user as logged in.
		RuntimeEnvironment.getApplication().getSharedPreferences("minecraftchina", 0).edit().putInt("uid", 1001).commit();
		ResManagerDetailPngPage first = open(ResManagerDetailPngPage.class, "7101", "我的世界苦力怕皮肤", ".png", 5);
		open(ResManagerDetailPngPage.class, "7102", "我的世界末影人皮肤", ".png", 5); // another skin opened meanwhile
		((EditText) first.findViewById(R.id.et_comment_content)).setText("这个皮肤很好看");
		first.findViewById(R.id.btn_send).performClick();
		PagerAdapter tabs = ((JazzyViewPager) first.findViewById(R.id.pager)).getAdapter();
		// The comment list sits in the fragment of tab 1, reached through the pager's adapter.
		final ListView comments = (ListView) ((PagerSlidingTabResDetailAdapter) tabs).getItem(1).getView()
				.findViewById(R.id.lv_res_comment);
		// The single row in the first page's list shows that the comment went to its own topic
		// even though another page was opened later.
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && comments.getAdapter().getCount() == 1);
	}

	@Test
	public void emptyVoteCountsLeaveTheBadgesHidden() throws Exception {
		final List<String> done = new ArrayList<String>();
		// The finished listener records every URL, so the test can wait for the vote-count request
		// itself to complete.
		MainApplication.queue.addRequestFinishedListener(r -> done.add(r.getUrl()));
		ResManagerDetailPngPage page = open(ResManagerDetailPngPage.class, "7112", "我的世界猫咪皮肤", ".png", 5);
		waitFor(() -> done.toString().contains("a=getDing"));
		// Once that request is done, the badge is still not shown for this resource.
		assertFalse(badge(page).isShown());
	}

	private static BadgeView badge(Activity page) throws Exception {
		// getDeclaredField looks only at the page's own class, so badge_ding has to be declared
		// there and not in a superclass.
		java.lang.reflect.Field f = page.getClass().getDeclaredField("badge_ding");
		f.setAccessible(true);
		return (BadgeView) f.get(page);
	}

	@Test
	public void commentNeedsFiveCharsAndALoginThenShowsInList() throws Exception {
		final ResManagerDetailJsPage page = open(ResManagerDetailJsPage.class, "7501", "更多矿石JS插件", ".js", 4);
		EditText box = (EditText) page.findViewById(R.id.et_comment_content);
		Button send = (Button) page.findViewById(R.id.btn_send);
		// Two characters are too few: the page shows a toast and starts no activity.
		box.setText("好用");
		send.performClick();
		assertEquals("评论最少5个字哦", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());

		box.setText("这个插件很好用");
		// A long enough comment with no stored uid sends the user to the login screen instead.
		send.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// Storing a uid stands for a completed login, so the same send now goes through.
		page.getSharedPreferences("minecraftchina", 0).edit().putInt("uid", 1001).commit();
		send.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "评论成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		PagerAdapter tabs = ((JazzyViewPager) page.findViewById(R.id.pager)).getAdapter();
		final ListView comments = (ListView) ((PagerSlidingTabResDetailAdapter) tabs).getItem(1).getView()
				.findViewById(R.id.lv_res_comment);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments.getAdapter().getCount() == 1;
			}
		});
		// A row view is built from the adapter to read back the comment text.
		TextView content = (TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.tv_comment_content);
		assertEquals("这个插件很好用", content.getText().toString());
	}

	@Test
	public void loginAsksForBothFieldsThenStoresUserAndTellsTheApp() throws Exception {
		final boolean[] told = new boolean[1];
		// The receiver only flags that the login broadcast arrived on the local broadcast manager.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				told[0] = true;
			}
		}, new IntentFilter("cn.lorvaria.LOGIN"));
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Empty fields are checked in order: the name first, then the password.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.et_login_name)).setText("steve");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.et_login_password)).setText("pw");
		final Request<?>[] sent = new Request<?>[1];
		// The finished listener keeps the last completed request so that its method, URL and body
		// can be checked.
		MainApplication.queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			public void onRequestFinished(Request<Object> request) {
				sent[0] = request;
			}
		});
		// Login time must be at least this value, which proves it was written during this login.
		long before = System.currentTimeMillis();
		login.findViewById(R.id.btn_login).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// Login stores the uid, the user name and the login time, then finishes the activity.
		SharedPreferences prefs = login.getSharedPreferences("minecraftchina", 0);
		assertEquals(1001, prefs.getInt("uid", -1));
		assertEquals("steve", prefs.getString("userName", null));
		assertTrue(prefs.getLong("logintime", 0) >= before);
		assertTrue(told[0]);
		// user name and password went in the POST body over HTTPS, not in the URL
		assertEquals(Request.Method.POST, sent[0].getMethod());
		assertEquals("https://pass.appportal.example/user/loginjsonp/?json=1", sent[0].getUrl());
		// The body is form-encoded with the name first and then the password.
		assertEquals("username=steve&password=pw", new String(sent[0].getBody(), "UTF-8"));
	}
}

/*
 * Checks MainPage under Robolectric against the stub server held by the class rule. setUp puts a
 * banner ad and no tile ad into MainApplication's statics; each test then builds a fresh page,
 * taps views, and reads the intents, services, popups, dialogs and toasts the page produced
 * through Robolectric shadows. Page state that depends on network replies is awaited with waitFor
 * before asserting, and tapAnimated is used for tiles that act after an animation.
 * getNextStartedActivity removes each intent it returns, so the assertions in a test consume
 * started activities in the order they were started.
 */
package cn.lorvaria.minecraftchina;

import static cn.lorvaria.minecraftchina.TestSupport.app;
import static cn.lorvaria.minecraftchina.TestSupport.cutNetwork;
import static cn.lorvaria.minecraftchina.TestSupport.tapAnimated;
import static cn.lorvaria.minecraftchina.TestSupport.waitFor;
import static cn.lorvaria.minecraftchina.TestSupport.waitForActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.data.GGData;
import cn.lorvaria.minecraftchina.view.AutoScrollViewPager;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;

import com.lorvaria.cordova.CordovaActivity;


import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen: banner, menu tiles, overflow menu, update check, ads and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
	/**
	 * One server serves every test in the class; its start and stop live in
	 * TestSupport.stubServer.
	 */
	@ClassRule
	public static final ExternalResource SERVER = TestSupport.stubServer();

	@Before
	public void setUp() throws Exception {
		// The page reads its ad views from these statics, so they are set before each start(): a
		// banner with aid 5002 that downloads an apk when tapped.
		GGData banner = new GGData();
		banner.setAid(5002);
		banner.setLitpic("http://img.stub.example/ad/banner_5002.png");
		banner.setUrl("http://download.helper.example/apps/nongchang_2.0.3.apk");
		MainApplication.lorvariaAdBanner = banner;
		// With no tile ad, the first menu tile stays visible and the ad tile layout11 stays gone,
		// as the first test asserts.
		MainApplication.lorvariaAdone = null;
	}

	private MainPage start() {
		// setup() only runs the lifecycle up to resume; data from the server arrives later, so
		// callers wait for it.
		return Robolectric.buildActivity(MainPage.class).setup().get();
	}

	@Test
	public void bannerShowsTheFiveArticlesWithDotsAndAdsShowWhenGiven() throws Exception {
		MainPage page = start();
		final AutoScrollViewPager pager = (AutoScrollViewPager) page.findViewById(R.id.tuijian_pager);
		// The adapter appears only once the banner list has arrived.
		waitFor(() -> pager.getAdapter() != null);
		// the 5 banners loop: page 5 is the first one again
		assertEquals("新手必备的十个技巧",
				((ImageView) pager.getAdapter().instantiateItem(pager, 5)).getContentDescription());
		// With 5 looping banners, item 7 is banner 7 % 5 = 2, so the dot group must have radio2
		// checked.
		pager.setCurrentItem(7, false);
		assertEquals(R.id.radio2, ((RadioGroup) page.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
		((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
		// Banner item 0 opens its article; the aid extra is the String "9004", not an int.
		Intent article = app().getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("9004", article.getStringExtra("aid"));

		// banner ad shown and downloads on tap; no tile ad, so the first tile stays
		View ad = page.findViewById(R.id.gamedogad);
		assertEquals(View.VISIBLE, ad.getVisibility());
		ad.performClick();
		// The banner click starts the download service by action and passes the ad itself as the
		// serializable extra "addata", so its aid is the 5002 set in setUp.
		Intent service = app().getNextStartedService();
		assertEquals("download.DownloadServices", service.getAction());
		assertEquals(5002, ((GGData) service.getSerializableExtra("addata")).getAid());
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_1).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.layout11).getVisibility());
	}

	@Test
	public void failedBannerRequestShowsToast() throws Exception {
		// The returned Runnable restores the network; it runs in finally so later tests get the
		// network back even if the wait fails.
		Runnable back = cutNetwork();
		try {
			start();
			waitFor(() -> "网络连接失败，请检查网络是否正常".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			back.run();
		}
	}

	@Test
	public void menuTilesOpenTheirScreens() throws Exception {
		MainPage page = start();
		final ImageView xyx = (ImageView) page.findViewById(R.id.img_xiaoyouxi);
		// The mini-game icon is set from a reply, so waiting for it means the page has handled its
		// menu data before any tile is tapped.
		waitFor(() -> shadowOf(xyx.getDrawable()).getCreatedFromResId() == R.drawable.img_xyx);
		assertEquals(View.VISIBLE, page.findViewById(R.id.img_zhgl).getVisibility());
		// Each row holds the tile id, the activity it must start, the expected "title" extra (null
		// when none is sent) and the expected "typeid" (0 when none is sent, matching
		// getIntExtra's default). The game tile layout_9 is not in the table, because its target
		// depends on the channel.
		Object[][] tiles = { { R.id.layout_1, ZXPage.class, null, 0 }, { R.id.layout_2, HCSlidePage.class, null, 0 },
				{ R.id.layout_3, KZTJPage.class, "服务器大全", 0 }, { R.id.layout_4, ResSkinPage.class, null, 0 },
				{ R.id.layout_5, BioMapPage.class, null, 0 }, { R.id.layout_6, NewsListPage.class, "玩家漫画", 31714 },
				{ R.id.layout_7, VideoPage.class, null, 0 }, { R.id.layout_8, ZhuBoVideoPage.class, null, 0 },
				{ R.id.layout_10, NewsListPage.class, "红石攻略", 31718 },
				{ R.id.layout_11, NewsListPage.class, "建筑技巧", 31720 },
				{ R.id.layout_12, NewsListPage.class, "指令教程", 31716 },
				{ R.id.layout_13, NewsListPage.class, "新手指南", 33344 },
				{ R.id.layout_14, ZTVideoPage.class, "专题中心", 0 },
				{ R.id.layout_ttgl, NewsListPage.class, "综合攻略", 726 } };
		for (Object[] tile : tiles) {
			tapAnimated(page.findViewById((Integer) tile[0]));
			Intent intent = app().getNextStartedActivity();
			assertEquals(((Class<?>) tile[1]).getName(), intent.getComponent().getClassName());
			assertEquals(tile[2], intent.getStringExtra("title"));
			// The boxed Integer in the row equals the autoboxed int, so 0 matches an absent
			// typeid.
			assertEquals(tile[3], intent.getIntExtra("typeid", 0));
		}
		// Under the default channel, the game tile opens the web game page with its URL in
		// "weburl".
		tapAnimated(page.findViewById(R.id.layout_9));
		Intent game = app().getNextStartedActivity();
		assertEquals(CordovaActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("http://h5.helper.example/game/index.html", game.getStringExtra("weburl"));

		// Building the web activity from that same intent checks that it loads the URL into the
		// WebView, that the float button opens its menu, and that the account background finishes
		// the screen.
		CordovaActivity web = Robolectric.buildActivity(CordovaActivity.class, game).setup().get();
		assertEquals("小游戏", ((TextView) web.findViewById(R.id.head_title)).getText().toString());
		assertEquals(game.getStringExtra("weburl"),
				shadowOf((WebView) web.findViewById(R.id.game_WV)).getLastLoadedUrl());
		web.findViewById(R.id.gd_float_view).performClick();
		assertEquals(View.VISIBLE, web.findViewById(R.id.ll_menu).getVisibility());
		web.findViewById(R.id.account_bg).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void withoutMiniGameTheGameTileOpensGuides() throws Exception {
		// In this channel the tile's target is decided by two requests whose URLs contain "m=h5".
		// The listener counts them as they finish, using an array because the lambda can only
		// capture an effectively final variable, and the tap waits until both have finished.
		TestSupport.setChannel("lenovo");
		final int[] h5Done = new int[1];
		MainApplication.queue.addRequestFinishedListener(r -> h5Done[0] += r.getUrl().contains("m=h5") ? 1 : 0);
		MainPage page = start();
		waitFor(() -> h5Done[0] == 2);
		tapAnimated(page.findViewById(R.id.layout_9));
		assertEquals(GLPage.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
		// The guide icon is hidden in this channel as well.
		assertEquals(View.GONE, page.findViewById(R.id.img_zhgl).getVisibility());
	}

	@Test
	public void overflowMenuRowsAndLogout() throws Exception {
		MainPage page = start();
		// The mode button opens the overflow menu as a PopupWindow, found through the application
		// shadow.
		page.findViewById(R.id.btn_mode).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		View menu = pop.getContentView();
		// The recommended-games row is hidden under the default channel.
		assertEquals(View.GONE, menu.findViewById(R.id.pop_yxtj).getVisibility());
		menu.findViewById(R.id.pop_share).performClick();
		Intent share = app().getNextStartedActivity();
		// Share goes through a chooser; the text is in the inner intent carried as EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.contains("我的世界中文版攻略"));
		menu.findViewById(R.id.pop_collect).performClick();
		assertEquals(CollectListPage.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.pop_about).performClick();
		assertEquals(AboutActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());

		// The page listens for the login broadcast locally; idling the main looper delivers it,
		// after which the logout row must be visible.
		LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("cn.lorvaria.LOGIN"));
		shadowOf(Looper.getMainLooper()).idle();
		View logout = menu.findViewById(R.id.pop_logon);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		// Logging out writes -1 to "uid"; the default passed here is 0, so reading -1 proves the
		// write happened.
		assertEquals(-1, page.getSharedPreferences("minecraftchina", 0).getInt("uid", 0));
		assertEquals(View.GONE, logout.getVisibility());
		assertEquals("您已退出登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void channelRowsOpenGameWebOrAppCollection() throws Exception {
		// The same menu row opens a titled web page in this channel and the app collection in the
		// next, so each channel gets its own freshly built page.
		TestSupport.setChannel("jifeng");
		MainPage page = start();
		page.findViewById(R.id.btn_mode).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.pop_yxtj).performClick();
		Intent web = app().getNextStartedActivity();
		assertEquals(GGWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("游戏推荐", web.getStringExtra("webtitle"));

		TestSupport.setChannel("lenovo");
		// The page reads the channel when it is created, so a new page is built after switching.
		page = start();
		page.findViewById(R.id.btn_mode).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_yxtj).performClick();
		Intent apps = app().getNextStartedActivity();
		assertEquals(PhoneassistCollection.class.getName(), apps.getComponent().getClassName());
		PhoneassistCollection collection = Robolectric.buildActivity(PhoneassistCollection.class, apps).setup().get();
		final ListView list = (ListView) collection.findViewById(R.id.phoneassist_list);
		// The collection loads its rows from the server; the wait is for both rows to be laid out,
		// so that getChildAt(0) exists.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
		// A row's download button opens an activity whose data is the download URL with that app's
		// aid and token.
		list.getChildAt(0).findViewById(R.id.download_btn_xiazai).performClick();
		assertEquals("http://marketapi.appstore.example/index.php?m=android&a=download&aid=6001&token=t6001",
				app().getNextStartedActivity().getDataString());
	}

	@Test
	public void updateCheckOffersNewerVersionAndSaysWhenUpToDate() throws Exception {
		MainPage page = start();
		// The update check runs on start; the server offers version 1.1, and accepting it starts
		// the download service with the apk URL in "addata".
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets posted work run before the started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		GGData apk = (GGData) app().getNextStartedService().getSerializableExtra("addata");
		assertEquals("http://download.helper.example/minecraftchina/minecraftchina_1.1.apk", apk.getUrl());

		// the same versionCode as the server's is not offered again; from the menu it says so
		PackageInfo info = shadowOf(page.getPackageManager()).getInternalMutablePackageInfo(page.getPackageName());
		info.versionCode = 2;
		info.setLongVersionCode(2);
		// Drops the offer dialog, so the last assertion sees the dialog state left by the menu's
		// check rather than the earlier offer.
		ShadowAlertDialog.reset();
		page.findViewById(R.id.btn_mode).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_update).performClick();
		waitFor(() -> "您当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void guideDotsFollowTheMenuPageAndBackTwiceExits() {
		MainPage page = start();
		((JazzyViewPager) page.findViewById(R.id.guide_pager)).setCurrentItem(1, false);
		// The two dots follow the guide pager: after moving to item 1 the second dot shows the
		// selected drawable, and after moving back to item 0 the first one does.
		ImageView one = (ImageView) page.findViewById(R.id.img_one);
		ImageView two = (ImageView) page.findViewById(R.id.img_two);
		assertEquals(R.drawable.guide_point_selct, shadowOf(two.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.guide_point_norm, shadowOf(one.getDrawable()).getCreatedFromResId());
		((JazzyViewPager) page.findViewById(R.id.guide_pager)).setCurrentItem(0, false);
		assertEquals(R.drawable.guide_point_selct, shadowOf(one.getDrawable()).getCreatedFromResId());

		// The first back press only shows the exit toast and consumes the key; the second one
		// finishes the page.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(page.isFinishing());
	}
}

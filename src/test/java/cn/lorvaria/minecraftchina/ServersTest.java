/*
 * Robolectric tests for the server screens, run against one stub server shared by the whole class.
 * They cover paging through a category list, lists that end their loading when the network fails,
 * and search limited to one category type. The detail page is checked for clipboard copies,
 * screenshot preview and share, and joining writes an entry into the game's server file before
 * launching the game. The helpers read adapter items past the header views, find tab fragments by
 * their pager tag, and read the server file as text. Because no reset runs between tests, the join
 * test deletes the server file first so its expected content starts empty.
 */
package cn.lorvaria.minecraftchina;

import static cn.lorvaria.minecraftchina.TestSupport.cutNetwork;
import static cn.lorvaria.minecraftchina.TestSupport.pull;
import static cn.lorvaria.minecraftchina.TestSupport.rows;
import static cn.lorvaria.minecraftchina.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.data.OnlineData;
import cn.lorvaria.minecraftchina.util.ServerFileUtils;
import cn.lorvaria.minecraftchina.view.ChildViewPager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: server lists, search, detail and joining a server. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {
	/**
	 * Package used to register a fake launcher activity, so the page sees the game as installed.
	 */
	private static final String GAME = "com.mojang.minecraftpe";
	/**
	 * A class rule starts the stub server once for all tests here.
	 */
	@ClassRule
	public static final ExternalResource SERVER = TestSupport.stubServer();

	private static OnlineData row(ListView list, int i) {
		// Skips the header views so index 0 is the first server.
		return (OnlineData) list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	private static ListView categoryList(KZTJPage page, int tab) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which is
		// how tab fragments are found without the adapter.
		return (ListView) page.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView().findViewById(R.id.listview);
	}

	private static String file() throws Exception {
		File f = ServerFileUtils.getServerFile();
		// Returns an empty string when the file is absent, so tests can compare whole file
		// contents.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	@Test
	public void categoryListShowsEveryServerUpToTheLastPage() throws Exception {
		KZTJPage page = Robolectric.buildActivity(KZTJPage.class,
				new Intent(RuntimeEnvironment.getApplication(), KZTJPage.class).putExtra("title", "服务器大全")).setup().get();
		ListView zh = categoryList(page, 0);
		// The first page holds ten servers.
		waitFor(() -> rows(zh) == 10);
		assertEquals("方块大陆", row(zh, 0).getShorttitle());
		View item = zh.getAdapter().getView(zh.getHeaderViewsCount(), null, zh);
		assertEquals("1.1系列", ((TextView) item.findViewById(R.id.tv_versions)).getText().toString());
		assertTrue(((TextView) item.findViewById(R.id.tv_people)).getText().toString().endsWith("/30"));

		// The footer at the last position is the "more" view; one click brings the second page,
		// which adds two servers for twelve in all.
		View more = zh.getAdapter().getView(zh.getCount() - 1, null, zh);
		more.performClick();
		waitFor(() -> rows(zh) == 12);
		assertEquals("晨曦村", row(zh, 11).getShorttitle());
		more.performClick();
		// A further click finds no more data: the footer shows the all-loaded text and the count
		// stays at twelve.
		waitFor(() -> "已全部加载".equals(((TextView) more).getText().toString()));
		assertEquals(12, rows(zh));

		// Tab 1 loads its own three servers; searching with it current sends type "pvp".
		assertEquals(3, rows(categoryList(page, 1)));
		((ViewPager) page.findViewById(R.id.pager)).setCurrentItem(1);
		page.findViewById(R.id.btn_search).performClick();
		Intent search = shadowOf(page).getNextStartedActivity();
		assertEquals(SearchOnlineClassListPage.class.getName(), search.getComponent().getClassName());
		assertEquals("pvp", search.getStringExtra("type"));
	}

	@Test
	public void categoryListEndsItsLoadingWhenTheNetworkFails() throws Exception {
		Runnable back = cutNetwork();
		KZTJPage page = Robolectric.setupActivity(KZTJPage.class);
		View tab = page.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
		// Offline, the first tab hides its progress view and shows a no-data toast.
		waitFor(() -> tab.findViewById(R.id.progress_list).getVisibility() == View.GONE);
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		back.run();

		ListView zh = categoryList(Robolectric.setupActivity(KZTJPage.class), 0);
		waitFor(() -> rows(zh) == 10);
		// The network is cut only after a fresh page has loaded its ten rows.
		back = cutNetwork();
		TextView more = (TextView) zh.getAdapter().getView(zh.getCount() - 1, null, zh);
		more.performClick();
		// A failed "more" puts the idle label back, and a failed pull keeps the ten loaded rows.
		waitFor(() -> "更多".equals(more.getText().toString()));
		pull(zh);
		back.run();
		assertEquals(10, rows(zh));
	}

	@Test
	public void searchFindsServersOfItsCategoryOnly() throws Exception {
		// The type extra limits the search to one category.
		SearchOnlineClassListPage page = Robolectric.buildActivity(SearchOnlineClassListPage.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchOnlineClassListPage.class).putExtra("type", "pvp")).setup().get();
		ListView list = (ListView) page.findViewById(R.id.listview);
		((EditText) page.findViewById(R.id.searched)).setText("竞技");
		page.findViewById(R.id.btn_search).performClick();
		waitFor(() -> list.getCount() == 1);
		assertEquals("PVP竞技场", ((OnlineData) list.getItemAtPosition(0)).getShorttitle());
		list.performItemClick(null, 0, 0);
		// The item's aid reaches the detail page as the string "5013".
		assertEquals("5013", shadowOf(page).getNextStartedActivity().getStringExtra("aid"));

		((EditText) page.findViewById(R.id.searched)).setText("方块");
		page.findViewById(R.id.btn_search).performClick();
		// That keyword matches a server in another category, which this search leaves out, so the
		// no-result view shows and the list is empty.
		waitFor(() -> page.findViewById(R.id.tv_noresult).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getCount());
	}

	private static OnlineDetailPage detail(String aid) throws Exception {
		OnlineDetailPage page = Robolectric.buildActivity(OnlineDetailPage.class,
				new Intent(RuntimeEnvironment.getApplication(), OnlineDetailPage.class).putExtra("aid", aid)).setup().get();
		// Detail data loads asynchronously; the loading view going GONE marks it done.
		waitFor(() -> page.findViewById(R.id.strategy_detail_loading).getVisibility() == View.GONE);
		return page;
	}

	@Test
	public void detailShowsTheServerCopiesItsAddressAndPreviewsScreenshots() throws Exception {
		OnlineDetailPage page = detail("5013");
		assertEquals("PVP竞技场", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("PVP", ((TextView) page.findViewById(R.id.tv_type)).getText().toString());
		assertEquals("1.1系列", ((TextView) page.findViewById(R.id.tv_versions)).getText().toString());
		assertTrue(((TextView) page.findViewById(R.id.tv_content)).getText().toString().contains("欢迎加入"));

		ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		// The IP button copies the host and the port button copies the port, each replacing the
		// clipboard's primary clip.
		page.findViewById(R.id.btn_ip).performClick();
		assertEquals("mc5013.server.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		page.findViewById(R.id.btn_port).performClick();
		assertEquals("19132", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制端口到剪贴板", ShadowToast.getTextOfLatestToast());

		ChildViewPager screenshots = (ChildViewPager) page.findViewById(R.id.listview);
		assertEquals(2, screenshots.getAdapter().getCount());
		// A down and an up at the same point 50 ms apart count as a tap on the gallery, which
		// opens the image preview.
		long t = SystemClock.uptimeMillis();
		screenshots.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		screenshots.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(ImagePreviewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		page.findViewById(R.id.iv_share).performClick();
		// Sharing goes through a chooser intent.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(page).getNextStartedActivity().getAction());

		page = detail("5020"); // no screenshots
		assertEquals("空岛生存", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
		assertNull(((ChildViewPager) page.findViewById(R.id.listview)).getAdapter());
		page = detail("5021"); // nine screenshots, one more than the gallery placeholders; the last one does not load
		screenshots = (ChildViewPager) page.findViewById(R.id.listview);
		// All nine screenshots get a child view, and the ninth still ends up with a drawable.
		assertEquals(9, screenshots.getChildCount());
		assertNotNull(((ImageView) screenshots.getChildAt(8)).getDrawable());
	}

	@Test
	public void joinAddsTheServerForTheGameAndStartsIt() throws Exception {
		// Starts from no server file, since the class shares one file across its tests.
		ServerFileUtils.getServerFile().delete();
		OnlineDetailPage page = detail("5014");
		page.findViewById(R.id.btn_jump).performClick();
		// With no launcher for the game, joining only shows a toast and writes nothing.
		assertEquals("未安装我的世界游戏，请下载后再进入！", ShadowToast.getTextOfLatestToast());
		assertEquals("", file());

		// Registering a launcher activity for GAME makes the game look installed to the package
		// manager.
		ResolveInfo game = new ResolveInfo();
		game.activityInfo = new ActivityInfo();
		game.activityInfo.packageName = GAME;
		game.activityInfo.name = GAME + ".MainActivity";
		shadowOf(page.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME), game);
		page.findViewById(R.id.btn_jump).performClick();
		// Each entry is one line of aid:name:host:port; joining writes it and then starts the
		// game's package.
		assertEquals("5014:战神殿:mc5014.server.example:19133\n", file());
		assertEquals(GAME, shadowOf(page).getNextStartedActivity().getComponent().getPackageName());

		// the row button of a category list does the same
		KZTJPage list = Robolectric.setupActivity(KZTJPage.class);
		ListView zh = categoryList(list, 0);
		waitFor(() -> rows(zh) > 0);
		zh.getAdapter().getView(zh.getHeaderViewsCount(), null, zh).findViewById(R.id.btn_jump).performClick();
		// Joining from the row appends a second line after the one already written.
		assertEquals("5014:战神殿:mc5014.server.example:19133\n5001:方块大陆:mc5001.server.example:19132\n", file());
	}

	@Test
	public void serverFileKeepsOneEntryPerLine() throws Exception {
		File f = ServerFileUtils.getServerFile();
		f.getParentFile().mkdirs();
		// The seeded line has no trailing newline.
		Files.write(f.toPath(), "1:Old:old.example:19132".getBytes(StandardCharsets.UTF_8));
		// Adding the same entry twice stores it once, and a newline is first added after the old
		// line.
		ServerFileUtils.AddServerPort("7:新服:new.example:19133");
		ServerFileUtils.AddServerPort("7:新服:new.example:19133");
		assertEquals("1:Old:old.example:19132\n7:新服:new.example:19133\n", file());
		assertTrue(f.getPath().endsWith("games/com.mojang/minecraftpe/external_servers.txt"));
	}

	@Test
	public void serverTabPageShowsItsTitleAndSearchesTheTab() throws Exception {
		FuWuQiPage page = Robolectric.buildActivity(FuWuQiPage.class,
				new Intent(RuntimeEnvironment.getApplication(), FuWuQiPage.class).putExtra("title", "服务器")).setup().get();
		// The title extra is shown as the page title.
		assertEquals("服务器", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
		assertEquals("小游戏", pager.getAdapter().getPageTitle(2));
		// Searching from tab 3 sends type "sc"; the back button finishes the page.
		pager.setCurrentItem(3);
		page.findViewById(R.id.btn_search).performClick();
		assertEquals("sc", shadowOf(page).getNextStartedActivity().getStringExtra("type"));
		page.findViewById(R.id.btn_back).performClick();
		assertTrue(page.isFinishing());
	}
}

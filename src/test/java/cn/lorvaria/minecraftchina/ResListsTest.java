/*
 * Robolectric tests that drive the skin station, the resource lists and their row downloads
 * against a stub HTTP server, with shared state reset before each test. Each test opens an
 * activity, either through start with the three int extras or directly through Robolectric, and
 * waits on the asynchronous list loading with polling helpers. It then checks the rows, the
 * intents the page starts, and the files written under external storage. Download state is checked
 * through the DownloadManager that DownloadService hands out, including that its records survive a
 * reset and leave storage when removed. Other tests cut the network to check that every loading
 * indicator and "more" button ends its work.
 */
package cn.lorvaria.minecraftchina;

import static cn.lorvaria.minecraftchina.TestSupport.pull;
import static cn.lorvaria.minecraftchina.TestSupport.row;
import static cn.lorvaria.minecraftchina.TestSupport.rows;
import static cn.lorvaria.minecraftchina.TestSupport.tapRow;
import static cn.lorvaria.minecraftchina.TestSupport.waitFor;
import static cn.lorvaria.minecraftchina.TestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.adapter.SlidingTabResSkinAdapter;
import cn.lorvaria.minecraftchina.download.DownloadInfo;
import cn.lorvaria.minecraftchina.download.DownloadManager;
import cn.lorvaria.minecraftchina.download.DownloadService;
import cn.lorvaria.minecraftchina.fragment.ResManagerDownListPngFragment;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: skin station, resource lists, row downloads, search. */
@RunWith(RobolectricTestRunner.class)
public class ResListsTest {
	/**
	 * An instance-level rule, so the stub server is set up and torn down around every single test.
	 */
	@Rule
	public final ExternalResource server = TestSupport.stubServer();

	@Before
	public void setUp() throws Exception {
		// Clears shared state before each test; the download test below also calls reset mid-test
		// so the next getDownloadManager call comes back from stored records only.
		TestSupport.reset();
	}

	/**
	 * Every list activity here is opened with the same three int extras, and only their values
	 * change between tests; setup() carries the activity through create, start and resume, so its
	 * views exist when it returns.
	 */
	private static <T extends Activity> T start(Class<T> type, int typeKey, int intenttype, int typeid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
				.putExtra("typeKey", typeKey).putExtra("intenttype", intenttype).putExtra("typeid", typeid);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void skinStationShowsTabsListsCategoriesAndSubjects() throws Exception {
		ResSkinPage page = Robolectric.buildActivity(ResSkinPage.class).setup().get();
		// Running the main looper's pending work lets the pager attach its fragments, so
		// getItem(...).getView() below is not null.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		SlidingTabResSkinAdapter tabs = (SlidingTabResSkinAdapter) ((JazzyViewPager) page.findViewById(R.id.pager)).getAdapter();
		assertEquals(5, tabs.getCount());
		// Joining the five titles in tab order checks every name and the order in one assertion.
		assertEquals("推荐排行分类专题教程", "" + tabs.getPageTitle(0) + tabs.getPageTitle(1) + tabs.getPageTitle(2)
				+ tabs.getPageTitle(3) + tabs.getPageTitle(4));

		ListView recommend = (ListView) tabs.getItem(0).getView().findViewById(R.id.listview_raiders);
		ListView rank = (ListView) tabs.getItem(1).getView().findViewById(R.id.listview_raiders);
		// Both the recommend tab and the rank tab fill a first page of ten rows.
		waitRows(recommend, 10);
		waitRows(rank, 10);
		assertEquals("苦力怕皮肤", ((TextView) row(recommend, 0).findViewById(R.id.app_list_item_name_text1)).getText());
		// the ranking asks for order=click: the most downloaded skin (click 190) comes first, numbered
		assertEquals("村民皮肤", ((TextView) row(rank, 0).findViewById(R.id.app_list_item_name_text1)).getText());
		// The rank tab numbers its rows in tv_top, starting at "1" for the top entry.
		assertEquals("1", ((TextView) row(rank, 0).findViewById(R.id.tv_top)).getText());

		// A category tile starts the PNG list directly; getNextStartedActivity pops that intent so
		// its extras can be checked.
		tabs.getItem(2).getView().findViewById(R.id.rl_egao).performClick();
		Intent category = shadowOf(page).getNextStartedActivity();
		assertEquals(ResManagerDownListPNG.class.getName(), category.getComponent().getClassName());
		assertEquals(30706, category.getIntExtra("typeid", 0));
		assertEquals(5, category.getIntExtra("typeKey", 0));

		// The subjects tab uses a list with id listview rather than listview_raiders.
		ListView subjects = (ListView) tabs.getItem(3).getView().findViewById(R.id.listview);
		waitRows(subjects, 2);
		tapRow(subjects, 0);
		Intent subject = shadowOf(page).getNextStartedActivity();
		assertEquals(ResManagerDownListPNG.class.getName(), subject.getComponent().getClassName());
		assertEquals(5001, subject.getIntExtra("typeid", 0));
		// Opening a subject sets intenttype 1, and the subject's own id becomes typeid.
		assertEquals(1, subject.getIntExtra("intenttype", 0));

		// the category list opened from the tile shows that category's skins
		ResManagerDownListPNG list = Robolectric.buildActivity(ResManagerDownListPNG.class, category).setup().get();
		// The list was built from the captured tile intent, so it sees the same typeid 30706 and
		// typeKey 5.
		ListView rows = (ListView) list.findViewById(R.id.listview_raiders);
		waitRows(rows, 2);
		assertEquals("南瓜头皮肤", ((TextView) row(rows, 0).findViewById(R.id.app_list_item_name_text1)).getText());
	}

	@Test
	public void czListShowsDownloadFieldsOpensDetailAndUnpacksDownloads() throws Exception {
		// typeKey 3 with intenttype 1 and typeid 5012 selects the cz list that holds the save
		// 7401.
		ResManagerDownListCz list = start(ResManagerDownListCz.class, 3, 1, 5012);
		ListView rows = (ListView) list.findViewById(R.id.listview_raiders);
		waitRows(rows, 2);
		assertTrue(rows.getAdapter().getCount() >= 2);
		// The row shows a formatted size and a formatted download count rather than the raw
		// numbers.
		assertEquals("12KB", ((TextView) row(rows, 0).findViewById(R.id.tv_sizes)).getText());
		assertEquals("下载3.0千次", ((TextView) row(rows, 0).findViewById(R.id.writer)).getText());

		// Tapping a row opens the cz detail page; the download URL travels in "downios", and
		// restype repeats typeKey 3.
		tapRow(rows, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(ResManagerDetailCzPage.class.getName(), detail.getComponent().getClassName());
		assertEquals("极限生存存档", detail.getStringExtra("title"));
		assertEquals("http://down.stub.example/res/7401.zip", detail.getStringExtra("downios"));
		assertEquals(3, detail.getIntExtra("restype", 0));

		// a 存档 downloaded from its row is unpacked into the game's worlds too
		row(rows, 0).findViewById(R.id.download_btn_xiazai).performClick();
		// The world folder is named 7401, the same number as the zip in downios, and level.dat
		// only appears once unpacking has finished, so the test polls for it.
		final File world = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds/7401/level.dat");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return world.exists();
			}
		});
		// The archive itself stays under mineCraftdownload/cz, named after the row title.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "mineCraftdownload/cz/极限生存存档.zip").isFile());
	}

	@Test
	public void mapRowDownloadsExtractsAndOpens() throws Exception {
		// typeKey 1 opens the map list, whose first row downloads the archive 7301.
		ResManagerDownList list = start(ResManagerDownList.class, 1, 1, 5011);
		final ListView rows = (ListView) list.findViewById(R.id.listview_raiders);
		waitRows(rows, 2);
		row(rows, 0).findViewById(R.id.download_btn_xiazai).performClick();

		File ext = Environment.getExternalStorageDirectory();
		final File world = new File(ext, "games/com.mojang/minecraftWorlds/7301/level.dat");
		// The download finishing and the world being unpacked happen separately, so the poll waits
		// for both the SUCCESS state of the record named by the title and level.dat.
		final DownloadManager manager = DownloadService.getDownloadManager(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				DownloadInfo info = manager.getDownloadInfo("空岛生存地图");
				return info != null && info.getState() == HttpHandler.State.SUCCESS && world.exists();
			}
		});
		assertTrue(new File(ext, "mineCraftdownload/gamed/空岛生存地图.zip").length() > 0);
		// The rows are waited for again so the re-laid-out first row shows the finished state,
		// whose button label opens the map.
		waitRows(rows, 2);
		Button button = (Button) row(rows, 0).findViewById(R.id.download_btn_xiazai);
		assertEquals("打开", button.getText());
		button.performClick();
		// the game is not installed here
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void downloadManagerStepsThroughStatesAndKeepsThem() throws Exception {
		// Drives the manager directly, without any list, recording each callback in order into
		// events.
		final DownloadManager manager = DownloadService.getDownloadManager(RuntimeEnvironment.getApplication());
		final List<String> events = new ArrayList<String>();
		RequestCallBack<File> callBack = new RequestCallBack<File>() {
			public void onStart() {
				events.add("start");
			}

			public void onSuccess(ResponseInfo<File> info) {
				events.add("success");
			}

			public void onFailure(HttpException error, String msg) {
				events.add("failure");
			}
		};
		File target = new File(Environment.getExternalStorageDirectory(), "mineCraftdownload/JS/a.js");
		// The record is filed under the name given second, "a", which getDownloadInfo uses as its
		// key.
		manager.addNewDownload("http://down.stub.example/res/7501.js", "a", target.getPath(), true, false, callBack, null, 4);
		final DownloadInfo info = manager.getDownloadInfo("a");
		// Right after it is added the record is still WAITING, so this check has to come before
		// the wait.
		assertEquals(HttpHandler.State.WAITING, info.getState());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return events.contains("success");
			}
		});
		assertEquals(HttpHandler.State.SUCCESS, info.getState());
		// onStart fires before onSuccess; at the end the stored length matches the file on disk
		// and progress equals that length.
		assertEquals("start", events.get(0));
		assertEquals(target.length(), info.getFileLength());
		assertEquals(info.getFileLength(), info.getProgress());

		// kept in the "lorvaria" database for the next start
		TestSupport.reset();
		// A manager fetched after the reset reads the record back with its SUCCESS state, but it
		// has no handler because no request is running.
		DownloadManager again = DownloadService.getDownloadManager(RuntimeEnvironment.getApplication());
		DownloadInfo stored = again.getDownloadInfo("a");
		assertEquals(HttpHandler.State.SUCCESS, stored.getState());
		assertNull(stored.getHandler());
		// Stopping a stored record marks it CANCELLED, and removing it drops it from the manager.
		again.stopDownload(stored);
		assertEquals(HttpHandler.State.CANCELLED, stored.getState());
		again.removeDownload(stored);
		assertNull(again.getDownloadInfo("a"));
		// A further reset shows the removal also reached storage, since the reloaded manager has
		// no "a" either.
		TestSupport.reset();
		assertNull(DownloadService.getDownloadManager(RuntimeEnvironment.getApplication()).getDownloadInfo("a"));
	}

	/**
	 * Tab fragments come from the pager's adapter, cast to the skin station's own adapter type.
	 */
	private static SlidingTabResSkinAdapter skinTabs(ResSkinPage page) {
		return (SlidingTabResSkinAdapter) ((JazzyViewPager) page.findViewById(R.id.pager)).getAdapter();
	}

	/** The skin station's recommend list (a ResManagerDownListPngFragment) once it shows its first page. */
	private static ListView recommend(ResSkinPage page) throws Exception {
		ListView list = (ListView) skinTabs(page).getItem(0).getView().findViewById(R.id.listview_raiders);
		// Ten rows means the first page is in.
		waitRows(list, 10);
		return list;
	}

	/** The text of row i's download button, the list laid out again. */
	private static String button(ListView list, int i) throws Exception {
		// Waiting for i + 1 rows makes sure row i exists before its button text is read.
		waitRows(list, i + 1);
		return ((Button) row(list, i).findViewById(R.id.download_btn_xiazai)).getText().toString();
	}

	@Test
	public void skinSearchSendsItsKeywordAndShowsOnlyItsMatches() throws Exception {
		ResSkinPage page = Robolectric.buildActivity(ResSkinPage.class).setup().get();
		final ListView list = recommend(page);
		ResManagerDownListPngFragment fragment = (ResManagerDownListPngFragment) skinTabs(page).getItem(0);
		// setParams runs a keyword search in place on the recommend fragment, which must narrow
		// the list to the single match.
		fragment.setParams("末影人");
		waitFor(() -> rows(list) == 1);
		assertEquals("末影人皮肤", ((TextView) row(list, 0).findViewById(R.id.app_list_item_name_text1)).getText());
		// a search that finds nothing leaves no earlier rows behind
		fragment.setParams("没有这个皮肤");
		// A search with no result is reported by a toast, and the list then holds zero rows
		// instead of the previous match.
		waitFor(() -> "没有攻略".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list));
	}

	@Test
	public void listsEndTheirLoadingWhenTheNetworkFails() throws Exception {
		// opened offline, the skin station's lists stop loading
		Runnable back = TestSupport.cutNetwork();
		try {
			SlidingTabResSkinAdapter tabs = skinTabs(Robolectric.buildActivity(ResSkinPage.class).setup().get());
			// The recommend tab and the subjects tab each have their own progress view id; both
			// must reach GONE.
			final View skins = tabs.getItem(0).getView().findViewById(R.id.progress_list_raiders);
			final View subjects = tabs.getItem(3).getView().findViewById(R.id.progress_list);
			waitFor(() -> skins.getVisibility() == View.GONE && subjects.getVisibility() == View.GONE);
		} finally {
			// The network is restored in finally so a failed wait does not leave later steps
			// offline.
			back.run();
		}
		// a pull and a next page that fail end too
		ResManagerDownListCz list = start(ResManagerDownListCz.class, 3, 0, 30698);
		// Loaded with the network up, the first page of ten rows is in before the connection is
		// cut.
		ListView rows = (ListView) list.findViewById(R.id.listview_raiders);
		waitRows(rows, 10);
		back = TestSupport.cutNetwork();
		try {
			pull(rows);
			// The adapter's last position is the "more" button; after its failed request the label
			// falls back to the idle "更多" text.
			final Button more = (Button) rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
			more.performClick();
			waitFor(() -> "更多".equals(more.getText().toString()));
		} finally {
			back.run();
		}
	}

	@Test
	public void leftOverRecordsDownloadFromTheirRows() throws Exception {
		// an earlier run left a skin waiting and a save failed
		File ext = Environment.getExternalStorageDirectory();
		File skin = new File(ext, "mineCraftdownload/Skin/我的世界苦力怕皮肤.png");
		// Two records are seeded as if left by an earlier run: the skin still WAITING, and the
		// save marked FAILURE.
		TestSupport.leftDownload("我的世界苦力怕皮肤", "http://down.stub.example/res/7101.png", skin, HttpHandler.State.WAITING);
		TestSupport.leftDownload("极限生存存档", "http://down.stub.example/res/7401.zip",
				new File(ext, "mineCraftdownload/cz/极限生存存档.zip"), HttpHandler.State.FAILURE);

		final ListView skins = recommend(Robolectric.buildActivity(ResSkinPage.class).setup().get());
		// A record that is only waiting shows the plain download label, while the failed save
		// shows a resume label.
		assertEquals("下载", button(skins, 0));
		row(skins, 0).findViewById(R.id.download_btn_xiazai).performClick();
		final ListView saves = (ListView) start(ResManagerDownListCz.class, 3, 1, 5012).findViewById(R.id.listview_raiders);
		assertEquals("继续", button(saves, 0));
		row(saves, 0).findViewById(R.id.download_btn_xiazai).performClick();
		// Both downloads run at once; the skin row ends on a done label and the save row on the
		// open label, since saves are unpacked.
		waitFor(() -> button(skins, 0).equals("完成") && button(saves, 0).equals("打开"));
		assertTrue(skin.length() > 0);
	}

	@Test
	public void searchNeedsAKeywordAndListsMatches() throws Exception {
		ResManagerDownListCz list = start(ResManagerDownListCz.class, 3, 0, 30692);
		// With an empty keyword the search only shows a toast and starts nothing.
		list.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());

		// a Chinese keyword reaches the server URL-encoded
		((EditText) list.findViewById(R.id.searched)).setText("红石");
		list.findViewById(R.id.btn_search).performClick();
		// The keyword travels as "result" and the list's typeid is kept, so the search stays
		// within that category.
		Intent search = shadowOf(list).getNextStartedActivity();
		assertEquals(SearchResManagerDownList.class.getName(), search.getComponent().getClassName());
		assertEquals("红石", search.getStringExtra("result"));
		assertEquals(30692, search.getIntExtra("typeid", 0));

		SearchResManagerDownList results = Robolectric.buildActivity(SearchResManagerDownList.class, search).setup().get();
		ListView rows = (ListView) results.findViewById(R.id.listview_raiders);
		waitRows(rows, 1);
		// Checking the exact count after waiting for one row makes sure no other entry slipped
		// into the results.
		assertEquals(1, TestSupport.rows(rows));
		assertEquals("TNT红石机械", ((TextView) row(rows, 0).findViewById(R.id.app_list_item_name_text1)).getText());
	}
}

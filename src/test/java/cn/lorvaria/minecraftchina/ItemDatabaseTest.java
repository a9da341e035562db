/*
 * Robolectric tests for the item database screens: the class list with its item pages, name
 * search, and the item detail with favourites. They also cover the collect and advert tables
 * behind those screens. One server rule serves the whole class. The DAOs are process-wide, so
 * tests must leave their tables as they found them. Asynchronous loads are awaited with waitFor
 * and TestSupport.pending, and started activities are checked through the Robolectric shadow.
 */
package cn.lorvaria.minecraftchina;

import static cn.lorvaria.minecraftchina.TestSupport.pending;
import static cn.lorvaria.minecraftchina.TestSupport.scrollToEnd;
import static cn.lorvaria.minecraftchina.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.dao.CollectDao;
import cn.lorvaria.minecraftchina.data.CollectData;
import cn.lorvaria.minecraftchina.data.GGData;
import cn.lorvaria.minecraftchina.data.NameData;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.sqlite.AddDataDao;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: the item database (browse, search, detail, favourites) and the local item tables. */
@RunWith(RobolectricTestRunner.class)
public class ItemDatabaseTest {
	/**
	 * A class rule: one server for every test here.
	 */
	@ClassRule
	public static final ExternalResource SERVER = TestSupport.stubServer();

	private static String title(ListView list, int position) {
		// Casts the row to NewsRaiders, so it throws ClassCastException on a list that holds other
		// types.
		return ((NewsRaiders) list.getItemAtPosition(position)).getTitle();
	}

	@Test
	public void classListShowsTheClassItemsAndArrowsSwitchClass() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HCBData.class).putExtra("classPosition", 1);
		HCBData page = Robolectric.buildActivity(HCBData.class, intent).setup().get();
		ListView classes = (ListView) page.findViewById(R.id.list);
		ListView items = (ListView) page.findViewById(R.id.data_list);
		// The class list holds 21 classes, and position 13 holds "★".
		assertEquals(21, classes.getCount());
		assertEquals("★", ((NameData) classes.getItemAtPosition(13)).getName());
		// The item list becomes visible only after the first class page has loaded.
		waitFor(() -> items.getVisibility() == View.VISIBLE);
		assertEquals(2, items.getCount());
		assertEquals("铜镐", title(items, 0));

		// up: 工具 -> 武器, whose items replace the old ones
		page.findViewById(R.id.up).performClick();
		// The four weapon items replace the two tool items rather than being added to them.
		waitFor(() -> items.getCount() == 4);
		assertEquals("铜短剑", title(items, 0));
		assertEquals("魔法导弹", title(items, 3));
		// Down and then up in quick succession: the late answer for the abandoned class must not
		// replace the current items.
		page.findViewById(R.id.down).performClick();
		page.findViewById(R.id.up).performClick(); // back before the 工具 page has come
		// Waits until pending("") reports no outstanding requests, so any late answer would
		// already have been applied.
		waitFor(() -> pending("") == 0);
		assertEquals(4, items.getCount());
		assertEquals("铜短剑", title(items, 0));

		// Position 1 is the second weapon, which opens detail with id "102" and its title and
		// picture.
		items.performItemClick(null, 1, 1);
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(HCBDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", detail.getStringExtra("id"));
		assertEquals("铁阔剑", detail.getStringExtra("title"));
		assertEquals("http://img.stub.example/terraria/102.png", detail.getStringExtra("litpic"));

		page.findViewById(R.id.btn_search).performClick();
		assertEquals(HCBSearchPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		classes.performItemClick(null, 18, 18); // 旗帜: 21 items
		// The first page shows 20 of the class's 21 items.
		waitFor(() -> items.getCount() == 20);
		scrollToEnd(items);
		scrollToEnd(items); // a second scroll-state change while page 2 loads asks for nothing more
		// Only one request is outstanding, so the second scroll added none.
		assertEquals(1, pending(""));
		// Page 2 adds the 21st item.
		waitFor(() -> items.getCount() == 21);
		// Measuring and laying out give the list a real size, so scrollListBy actually asks the
		// adapter for rows.
		items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		items.layout(0, 0, 480, 400);
		page.findViewById(R.id.down).performClick(); // 染料
		items.scrollListBy(300); // scrolled while the class loads: no row of the old class is asked for
	}

	@Test
	public void searchFindsItemsByNameAndOpensOne() throws Exception {
		HCBSearchPage page = Robolectric.setupActivity(HCBSearchPage.class);
		ListView list = (ListView) page.findViewById(R.id.listview);
		((EditText) page.findViewById(R.id.searched)).setText("铁");
		page.findViewById(R.id.btn_search).performClick();
		// "铁" matches two items, in the order checked below.
		waitFor(() -> list.getCount() == 2);
		assertEquals("铁阔剑", title(list, 0));
		assertEquals("铁斧", title(list, 1));
		list.performItemClick(null, 1, 1);
		assertEquals("202", shadowOf(page).getNextStartedActivity().getStringExtra("id"));

		((EditText) page.findViewById(R.id.searched)).setText("钻石");
		page.findViewById(R.id.btn_search).performClick();
		// A search with no match shows the no-result view and empties the list.
		waitFor(() -> page.findViewById(R.id.tv_noresult).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getCount());
	}

	private static HCBDetailActivity detail(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HCBDetailActivity.class)
				.putExtra("id", id).putExtra("title", "t" + id).putExtra("litpic", "http://img.stub.example/terraria/" + id + ".png");
		HCBDetailActivity page = Robolectric.buildActivity(HCBDetailActivity.class, intent).setup().get();
		// The progress view going away marks a finished detail load.
		waitFor(() -> page.findViewById(R.id.progress).getVisibility() == View.GONE);
		return page;
	}

	private static String text(HCBDetailActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheStatsWithDashesForEmptyOnes() throws Exception {
		HCBDetailActivity page = detail("104");
		assertEquals("魔法导弹", text(page, R.id.tv_name));
		assertEquals("Magic Missile", text(page, R.id.tv_english_name));
		assertEquals("24", text(page, R.id.tv_gongji));
		assertEquals("10", text(page, R.id.tv_xhll));
		assertEquals("地牢宝箱", text(page, R.id.tv_diaoluo));
		assertEquals("未知", text(page, R.id.tv_weizhi));
		// Each of these empty stats shows "--".
		for (int id : new int[]{R.id.tv_wajue, R.id.tv_kanfa, R.id.tv_fangyu, R.id.tv_hecheng, R.id.tv_npc}) {
			assertEquals("--", text(page, id));
		}
		// Mana, the last field, is "--" when empty like every other stat
		assertEquals("--", text(detail("101"), R.id.tv_xhll));

		page.findViewById(R.id.iv_share).performClick();
		// Sharing goes through a chooser intent.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(page).getNextStartedActivity().getAction());
	}

	@Test
	public void favouriteTogglesTheSharedCollectTable() throws Exception {
		HCBDetailActivity page = detail("202");
		// A shared instance, so it sees the same table that the activity writes.
		CollectDao dao = CollectDao.getInstance(page);
		assertEquals(0, dao.queryCollectData(202).size());
		page.findViewById(R.id.iv_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("t202", dao.queryCollectData(202).get(0).getTitle());
		// The icon switches to the collected drawable.
		assertEquals(R.drawable.widget_bar_collected, shadowOf(((android.widget.ImageView) page.findViewById(R.id.iv_collect)).getDrawable()).getCreatedFromResId());

		page.findViewById(R.id.iv_collect).performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		// A second tap removes the row and shows the cancel toast.
		assertEquals(0, dao.queryCollectData(202).size());
	}

	@Test
	public void savingAStoredAidAgainLeavesTheTablesReadable() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		CollectData item = new CollectData();
		item.setAid(301);
		item.setTitle("t301");
		CollectDao dao = CollectDao.getInstance(app);
		dao.saveCollectData(item);
		dao.saveCollectData(item); // same aid: the insert fails
		// The count is checked from another thread within ten seconds and stays at one row.
		assertEquals(1, readElsewhere(() -> dao.queryCollectData(301).size()));

		item.setAid(303);
		// The CollectDao of the sqlite package keeps its own table and gets the same duplicate
		// check.
		cn.lorvaria.minecraftchina.sqlite.CollectDao local = cn.lorvaria.minecraftchina.sqlite.CollectDao.getInstance(app);
		local.saveCollectData(item);
		local.saveCollectData(item);
		assertEquals(1, readElsewhere(() -> local.queryCollectData(303).size()));

		GGData ad = new GGData();
		ad.setAid(302);
		ad.setLitpic("http://img.stub.example/ad302.png");
		AddDataDao ads = AddDataDao.getInstance(app);
		// Two saves with the same aid; the lookup below is by litpic.
		ads.saveAdverData(ad, 1);
		ads.saveAdverData(ad, 1);
		assertEquals(1, readElsewhere(() -> ads.getCollectList("http://img.stub.example/ad302.png").size()));
		// The DAOs are process-wide: leave their tables as found for later test classes.
		dao.delete(301);
		local.delete(303);
		ads.delete(302);
	}

	/** Runs the read on another thread, as a later screen would, and fails if it does not return. */
	private static int readElsewhere(Callable<Integer> read) throws Exception {
		// Each read gets its own single-thread executor.
		ExecutorService reader = Executors.newSingleThreadExecutor();
		try {
			// get throws TimeoutException after ten seconds, which fails the test.
			return reader.submit(read).get(10, TimeUnit.SECONDS);
		} finally {
			// shutdownNow interrupts a read that is still running, so its thread does not outlive
			// the test.
			reader.shutdownNow();
		}
	}

	@Test
	public void localItemTablesListByTypeAndShowTheItem() throws Exception {
		TerraariaComPage page = Robolectric.setupActivity(TerraariaComPage.class);
		ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
		assertEquals("工具", pager.getAdapter().getPageTitle(1));
		// The list is the first child of the fragment's root view on the second tab.
		ListView list = (ListView) ((ViewGroup) page.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView()).getChildAt(0);
		assertEquals(2, list.getCount());
		// Rows here are plain strings, unlike the NewsRaiders rows of the other lists.
		assertEquals("铜镐", list.getItemAtPosition(0));
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(page).getNextStartedActivity();
		// Tapping the first row starts the details screen with id 3.
		assertEquals(3, intent.getIntExtra("id", -1));

		// The captured intent starts the details screen directly.
		TerraariaComDetails details = Robolectric.buildActivity(TerraariaComDetails.class, intent).setup().get();
		assertEquals("铜镐", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("合成材料：铜锭×12，木材×4（铁砧）", ((TextView) details.findViewById(R.id.tv_component)).getText().toString());
		assertEquals("属性：镐力 35%，伤害 4", ((TextView) details.findViewById(R.id.tv_proprety)).getText().toString());
		details.findViewById(R.id.iv_back).performClick();
		// The back image finishes the details screen.
		assertTrue(details.isFinishing());
	}
}

/*
 * Robolectric tests for the crafting-table screens, the creature map pager with its nested
 * category pagers, the map tabs and the story tabs. They drive real activities and fragments
 * against the server rule from TestSupport. Pager pages are found by their
 * "android:switcher:<pagerId>:<position>" fragment tag. List rows arrive asynchronously, so the
 * tests wait for them with waitFor. Started activities are read back one at a time from the
 * Robolectric shadow, so each click is followed by exactly one getNextStartedActivity check.
 */
package cn.lorvaria.minecraftchina;

import static cn.lorvaria.minecraftchina.TestSupport.cutNetwork;
import static cn.lorvaria.minecraftchina.TestSupport.pull;
import static cn.lorvaria.minecraftchina.TestSupport.tapAnimated;
import static cn.lorvaria.minecraftchina.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.lorvaria.minecraftchina.adapter.PagerSlidingTabGQAdapter;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.fragment.GQFragment;
import cn.lorvaria.minecraftchina.fragment.SPFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 9: crafting tables, creature pages, maps and the story tabs. */
@RunWith(RobolectricTestRunner.class)
public class CraftingMapsTest {
	/**
	 * PC and PE hold one typeid per tile, in TILES order. Index i of either array pairs with
	 * TITLES[i] and TILES[i], so all four arrays must keep twelve entries in the same order.
	 */
	private static final int[] PC = {20349, 5917, 5925, 5924, 6644, 5922, 5921, 5920, 5919, 5918, 5926, 5923};
	private static final int[] PE = {33484, 33490, 33498, 33500, 33494, 33502, 33504, 33506, 33508, 33510, 33496, 33512};
	/**
	 * The expected page title is TITLES[i] followed by "合成". For example, index 3 gives "染料合成".
	 */
	private static final String[] TITLES = {"综合", "基本", "物品", "染料", "红石", "食物", "道具", "防具", "工具", "方块", "炼金", "其他"};
	private static final int[] TILES = {R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5, R.id.layout_6,
			R.id.layout_7, R.id.layout_8, R.id.layout_9, R.id.layout_10, R.id.layout_11, R.id.layout_12};
	/**
	 * A class rule: one server serves every test here, started before the first test and stopped
	 * after the last.
	 */
	@ClassRule
	public static final ExternalResource SERVER = TestSupport.stubServer();

	/** Clicks every tile under root and checks PetsCollectPage gets that tile's typeid and title. */
	private static void checkTiles(Activity activity, View root, int[] typeids) {
		// Each tap must start exactly one activity. Otherwise the next getNextStartedActivity
		// returns another tile's intent and the checks pair the wrong values.
		for (int i = 0; i < TILES.length; i++) {
			tapAnimated(root.findViewById(TILES[i]));
			// Reading the intent removes it from the shadow's queue, so the next loop pass sees
			// only the next tap's intent.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(PetsCollectPage.class.getName(), intent.getComponent().getClassName());
			// The default of 0 makes a missing extra fail against every typeid in PC and PE, none
			// of which is 0.
			assertEquals(typeids[i], intent.getIntExtra("typeid", 0));
			assertEquals(TITLES[i] + "合成", intent.getStringExtra("title"));
		}
	}

	private static Fragment page(FragmentActivity activity, int pagerId, int position) {
		// Returns null until the pager has created that page. This is why the third creature page
		// is looked up only after setCurrentItem(2).
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
	}

	@Test
	public void craftingTabsOpenEachCategory() throws Exception {
		HCSlidePage page = Robolectric.setupActivity(HCSlidePage.class);
		ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
		assertEquals("PE合成表", pager.getAdapter().getPageTitle(1));
		// PC tiles sit on page 0 and PE tiles on page 1. Both are reached without switching pages
		// because the pager has already built both.
		checkTiles(page, page(page, R.id.pager, 0).getView(), PC);
		checkTiles(page, page(page, R.id.pager, 1).getView(), PE);
		// The slide page hides the crafting bar, while HeChenglist shows it (checked in the next
		// test).
		assertEquals(View.GONE, page.findViewById(R.id.hecheng_bar).getVisibility());
	}

	@Test
	public void craftingScreenHasItsBarAndTheSameTiles() throws Exception {
		HeChenglist page = Robolectric.setupActivity(HeChenglist.class);
		assertEquals(View.VISIBLE, page.findViewById(R.id.hecheng_bar).getVisibility());
		// The decor view is the search root because these tiles sit in the activity's own layout
		// rather than in a fragment.
		checkTiles(page, page.getWindow().getDecorView(), PC);
		page.findViewById(R.id.btn_search).performClick();
		Intent search = shadowOf(page).getNextStartedActivity();
		assertEquals(SearchPage.class.getName(), search.getComponent().getClassName());
		// The search carries 20349, the same typeid as PC[0].
		assertEquals(20349, search.getIntExtra("typeid", 0));
		page.findViewById(R.id.bar_back).performClick();
		assertTrue(page.isFinishing());
	}

	private static String firstTitle(Fragment fragment) throws Exception {
		ListView list = (ListView) fragment.getView().findViewById(R.id.listview);
		waitFor(() -> TestSupport.rows(list) > 0);
		// The first data row comes after any header views, so its position equals the header
		// count.
		return ((NewsRaiders) list.getItemAtPosition(list.getHeaderViewsCount())).getTitle();
	}

	@Test
	public void creatureMapsNestTheirCategoriesAndListArticles() throws Exception {
		BioMapPage page = Robolectric.setupActivity(BioMapPage.class);
		ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		Fragment original = page(page, R.id.pager, 0);
		ViewPager inner = (ViewPager) original.getView().findViewById(R.id.bio_pager);
		assertEquals("敌对生物", inner.getAdapter().getPageTitle(1));
		// The nested pager's pages live in the outer page's child fragment manager, not the
		// activity's manager, so the tag is looked up there.
		assertEquals("友好生物1", firstTitle(original.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.bio_pager + ":0")));
		Fragment mod = page(page, R.id.pager, 1);
		assertEquals("BOSS", ((ViewPager) mod.getView().findViewById(R.id.bio_pager)).getAdapter().getPageTitle(0));
		assertEquals("BOSS1", firstTitle(mod.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.bio_pager + ":0")));
		// The third page is built only once it is current or next to the current page, so the
		// pager is moved before page() is called.
		pager.setCurrentItem(2);
		assertEquals("故事版1", firstTitle(page(page, R.id.pager, 2)));
	}

	@Test
	public void creatureListLoadsOnAPullAfterAFailedLoad() throws Exception {
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		Bundle args = new Bundle();
		// The fragment reads its typeid from the arguments bundle given to Fragment.instantiate.
		args.putInt("typeid", 32938);
		Fragment story = Fragment.instantiate(host, SPFragment.class.getName(), args);
		// cutNetwork returns the Runnable that restores the network. Running it in finally brings
		// the network back even if a wait fails, so later tests are not left offline.
		Runnable back = cutNetwork();
		try {
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, story).commit();
			host.getSupportFragmentManager().executePendingTransactions();
			// The empty-result view shows once the first load has failed.
			waitFor(() -> story.getView().findViewById(R.id.news_none_result_layout).getVisibility() == View.VISIBLE);
			// A pull while offline must fail quietly and leave the fragment able to load on the
			// next pull.
			pull((ListView) story.getView().findViewById(R.id.listview));
		} finally {
			back.run();
		}
		// The first pull after the network returns must load the list and hide the empty-result
		// view again.
		pull((ListView) story.getView().findViewById(R.id.listview));
		assertEquals("故事版1", firstTitle(story));
		assertEquals(View.GONE, story.getView().findViewById(R.id.news_none_result_layout).getVisibility());
	}

	@Test
	public void mapTabsListTheirMapsAndSearchTheTab() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapPage.class).putExtra("title", "地图");
		MapPage page = Robolectric.buildActivity(MapPage.class, intent).setup().get();
		assertEquals("PC地图1", firstTitle(page(page, R.id.pager, 0)));
		assertEquals("PE地图1", firstTitle(page(page, R.id.pager, 1)));
		((ViewPager) page.findViewById(R.id.pager)).setCurrentItem(1);
		page.findViewById(R.id.btn_search).performClick();
		Intent search = shadowOf(page).getNextStartedActivity();
		assertEquals(SearchPage.class.getName(), search.getComponent().getClassName());
		// The typeid follows the current tab, which is 1 after setCurrentItem(1), and the "type"
		// extra names the key it was sent under.
		assertEquals(31740, search.getIntExtra("typeid", 0));
		assertEquals("typeid", search.getStringExtra("type"));

		EditText box = (EditText) page.findViewById(R.id.searched);
		box.requestFocus(); // the first tap focuses the box, which opens the search
		assertEquals(SearchPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		box.requestFocus(); // back on the page, focus coming to the box again opens nothing
		assertNull(shadowOf(page).getNextStartedActivity());
		// An explicit click opens the search even though the box already has focus.
		box.performClick();
		assertEquals(SearchPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storyTabsKeepTheirTypeidAcrossRecreation() throws Exception {
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		// The adapter is built directly on the host's fragment manager and is not attached to any
		// pager.
		PagerSlidingTabGQAdapter adapter = new PagerSlidingTabGQAdapter(host.getSupportFragmentManager());
		assertEquals("稷下的学院", adapter.getPageTitle(1));
		// getItem builds a new fragment. Only its arguments bundle survives a recreation, so that
		// is what is passed on.
		Bundle args = adapter.getItem(1).getArguments();
		// the system recreates a fragment through its no-arg constructor with the saved arguments
		Fragment recreated = Fragment.instantiate(host, GQFragment.class.getName(), args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, recreated).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// The recreated fragment must take its typeid from the arguments alone. The first title
		// shows that it loaded the second tab's list.
		assertEquals("稷下的学院1", firstTitle(recreated));
	}
}

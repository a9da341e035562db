/*
 * Robolectric tests that drive the app's article lists, grids and search screens against a stub
 * HTTP server shared by the whole class. They check row counts as pages arrive, paging through the
 * "more" footer, pull-to-refresh and scrolling, and the intents fired when a row or a search
 * control is tapped. They also check what happens when the network is cut or a request keeps
 * timing out. The static helpers at the top unwrap header and footer adapters, so counts, items
 * and taps address article rows only. Because replies arrive asynchronously, every test polls with
 * waitFor before it asserts.
 */
package cn.lorvaria.minecraftchina;

import static cn.lorvaria.minecraftchina.TestSupport.cutNetwork;
import static cn.lorvaria.minecraftchina.TestSupport.pending;
import static cn.lorvaria.minecraftchina.TestSupport.pull;
import static cn.lorvaria.minecraftchina.TestSupport.scrollToEnd;
import static cn.lorvaria.minecraftchina.TestSupport.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.data.NewsRaiders;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: article lists and search, against stubs/server/data/news.json. */
@RunWith(RobolectricTestRunner.class)
public class NewsListsTest {
	/**
	 * As a ClassRule, the stub server is started once before the first test in this class and
	 * stopped after the last one, so every test talks to the same server.
	 */
	@ClassRule
	public static final ExternalResource SERVER = TestSupport.stubServer();

	/** The list's own adapter, under any header/footer wrapper. */
	static Adapter items(AdapterView<?> list) {
		// A ListView with header or footer views wraps its data in a HeaderViewListAdapter, and
		// that wrapper's count includes those rows; unwrapping gives the adapter whose positions
		// are article indexes.
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int count(AdapterView<?> list) {
		// A list that has no adapter yet, because its first reply has not arrived, counts as zero,
		// so waitFor conditions can poll from the start without a NullPointerException.
		return list.getAdapter() == null ? 0 : items(list).getCount();
	}

	static NewsRaiders item(AdapterView<?> list, int i) {
		// This assumes every data row is a NewsRaiders; any other item type fails here with a
		// ClassCastException.
		return (NewsRaiders) items(list).getItem(i);
	}

	/** Taps the i-th article row, counting past the list's header rows. */
	static void tap(AdapterView<?> list, int i) {
		// performItemClick works in the wrapped adapter's positions, so header rows are added to
		// the index. With one header, i = 0 becomes pos 1. Grids have no headers, so their offset
		// is 0.
		int pos = i + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		// The item id is read from the outer adapter at the same shifted position, which keeps the
		// id and the position consistent.
		list.performItemClick(null, pos, list.getAdapter().getItemId(pos));
	}

	/** Taps the list's bottom "more" control. */
	static void more(ListView list) {
		// The footer is the last row of the full wrapped adapter; a fresh view is built for it and
		// clicked, which fires the click listener the adapter sets on that view.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
	}

	static Intent next(Activity a) {
		// Robolectric removes the intent from its queue when it is read, so each call returns the
		// next launch, or null if there is none.
		return shadowOf(a).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> c, Intent extras) {
		// The extras arrive in a plain Intent used as a carrier and are copied onto an explicit
		// intent for c; setup() runs the activity through create, start and resume.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		if (extras != null) {
			i.putExtras(extras);
		}
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void assertOpens(Intent i, Class<?> c, String aid) {
		assertEquals(c.getName(), i.getComponent().getClassName());
		assertEquals(aid, i.getStringExtra("aid"));
	}

	/**
	 * The "typeid" extra defaults to -1, so a search intent that lacks it fails this check unless
	 * -1 was the expected value.
	 */
	static void assertSearch(Intent i, int typeid) {
		assertEquals(SearchPage.class.getName(), i.getComponent().getClassName());
		assertEquals(typeid, i.getIntExtra("typeid", -1));
		assertEquals("typeid", i.getStringExtra("type"));
	}

	@Test
	public void searchFindsTheCategorysArticlesPagesAndOpensOne() throws Exception {
		// The page is started the way a category screen would start it, with the typeid and type
		// extras that assertSearch expects.
		SearchPage page = start(SearchPage.class, new Intent().putExtra("typeid", 725).putExtra("type", "typeid"));
		ListView list = (ListView) page.findViewById(R.id.listview);
		EditText box = (EditText) page.findViewById(R.id.searched);

		// Searching with an empty box only shows a toast and sends no request.
		page.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

		box.setText("玩法");
		page.findViewById(R.id.btn_search).performClick();
		// The first reply fills 20 rows, and the footer then appends page 2, which brings the list
		// to 23.
		waitFor(() -> count(list) == 20);
		more(list);
		waitFor(() -> count(list) == 23);

		// A new keyword replaces the results instead of appending to them: the list drops from 23
		// rows to the single match.
		box.setText("红石");
		page.findViewById(R.id.btn_search).performClick();
		waitFor(() -> count(list) == 1);
		assertEquals("近期更新：红石玩法详解", item(list, 0).getTitle());
		tap(list, 0);
		Intent detail = next(page);
		assertOpens(detail, NewsDetailActivity.class, "8001");
		// Opening a result passes its image URL as well as its aid.
		assertEquals("http://img.stub.example/news/8001.png", detail.getStringExtra("litpic"));
	}

	@Test
	public void tabbedSectionsListPageAndSearchTheShownTab() throws Exception {
		ZXPage zx = start(ZXPage.class, null);
		ViewPager pager = (ViewPager) zx.findViewById(R.id.pager);
		// The list lives in the view of the pager's first fragment, fetched through the
		// FragmentPagerAdapter.
		ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView()
				.findViewById(R.id.listview);
		waitFor(() -> count(list) == 20);
		assertEquals("近期更新：红石玩法详解", item(list, 0).getTitle());
		more(list);
		waitFor(() -> count(list) == 23);
		// Index 22 is the last row of page 2, so this checks that appended rows open their own
		// article.
		tap(list, 22);
		assertOpens(next(zx), NewsDetailActivity.class, "8023");

		// After the pager moves to the second tab, the search button sends that tab's typeid
		// instead of the first tab's.
		pager.setCurrentItem(1);
		zx.findViewById(R.id.btn_search).performClick();
		assertSearch(next(zx), 31742);

		// The search field sends the shown tab's own typeid on every page.
		ZTPage zt = start(ZTPage.class, null);
		((ViewPager) zt.findViewById(R.id.pager)).setCurrentItem(2);
		// On these two pages the search field itself is tapped, not a button, and it launches the
		// search right away.
		zt.findViewById(R.id.searched).performClick();
		assertSearch(next(zt), 33994);
		GLPage gl = start(GLPage.class, null);
		((ViewPager) gl.findViewById(R.id.pager)).setCurrentItem(3);
		gl.findViewById(R.id.searched).performClick();
		assertSearch(next(gl), 33992);
	}

	@Test
	public void newsListShowsOneCategoryAndSearchesIt() throws Exception {
		NewsListPage page = start(NewsListPage.class,
				new Intent().putExtra("typeid", 31714).putExtra("title", "玩家漫画").putExtra("type", "typeid"));
		ListView list = (ListView) page.findViewById(R.id.listview);
		// This category loads 4 rows, and the progress view is hidden once they are shown.
		waitFor(() -> count(list) == 4);
		assertEquals(View.GONE, page.findViewById(R.id.progress_list).getVisibility());
		assertEquals("玩家漫画：史蒂夫的一天", item(list, 0).getTitle());
		tap(list, 1);
		// The expected aid is read from the adapter's own row 1, so the check does not depend on
		// the stub's ids.
		assertOpens(next(page), NewsDetailActivity.class, item(list, 1).getAid());
		page.findViewById(R.id.btn_search).performClick();
		assertSearch(next(page), 31714);
	}

	static NewsListPage newsList(int typeid) {
		// The title is fixed because these tests only care about the typeid.
		return start(NewsListPage.class, new Intent().putExtra("typeid", typeid).putExtra("title", "列表").putExtra("type", "typeid"));
	}

	@Test
	public void aRefreshAfterTheLastPageLetsMoreLoadAgain() throws Exception {
		ListView list = (ListView) newsList(725).findViewById(R.id.listview);
		waitFor(() -> count(list) == 20);
		more(list);
		waitFor(() -> count(list) == 23);
		// Right after the pull the list holds only the first page again.
		pull(list);
		assertEquals(20, count(list));
		// Having reached the last page earlier must not block paging, so "more" loads page 2 again
		// after the refresh.
		more(list);
		waitFor(() -> count(list) == 23);
	}

	@Test
	public void failedLoadsEndSoAPullLoads() throws Exception {
		// cutNetwork returns the Runnable that restores the network, and the finally block runs it
		// even if an assertion fails, so later code is not left offline.
		Runnable back = cutNetwork();
		NewsListPage page;
		ListView list;
		try {
			page = newsList(31714);
			list = (ListView) page.findViewById(R.id.listview);
			// With the network cut, the first load fails and the empty-result panel is shown.
			waitFor(() -> page.findViewById(R.id.news_none_result_layout).getVisibility() == View.VISIBLE);
			more(list);
			// The footer view is built once and then polled; when its label returns to the idle
			// "more" text, the failed page load has ended.
			TextView footer = (TextView) list.getAdapter().getView(list.getCount() - 1, null, list);
			waitFor(() -> "更多".equals(footer.getText().toString()));
			// A pull while offline must also end, otherwise the second pull below would have
			// nothing to start.
			pull(list);
		} finally {
			back.run();
		}
		pull(list); // the first page is the last: the refresh ends there too
		// Back online, the refresh loads all 4 rows of this category and hides the empty panel
		// again.
		assertEquals(4, count(list));
		assertEquals(View.GONE, page.findViewById(R.id.news_none_result_layout).getVisibility());
	}

	/** A load that keeps timing out gives up after its 10 retries, so its failure is shown. */
	@Test
	public void aLoadThatKeepsTimingOutGivesUp() throws Exception {
		List<Request<?>> sent = new ArrayList<>();
		// The app-wide queue is replaced by one whose add only records each request, so nothing is
		// sent and the test alone decides when timeouts happen.
		MainApplication.queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack())) {
			@Override
			public <T> Request<T> add(Request<T> request) {
				sent.add(request);
				return request;
			}
		};
		newsList(31714);
		waitFor(() -> !sent.isEmpty());
		int retries = 0;
		try {
			while (retries <= 10) {
				// Volley's DefaultRetryPolicy throws the error it is given once its retry count is
				// used up. With a limit of 10, calls 1 to 10 succeed and the 11th throws, which
				// leaves retries at 10.
				sent.get(0).getRetryPolicy().retry(new TimeoutError()); // as Volley's network does on each timeout
				retries++;
			}
		} catch (VolleyError gaveUp) {
			// the error listener runs
		}
		// The loop allows at most 11 calls, so a policy that retried more than 10 times would end
		// with 11 here and fail.
		assertEquals(10, retries);
	}

	@Test
	public void articleGridsPageSearchAndOpenTiles() throws Exception {
		TongYongListPage ty = start(TongYongListPage.class, new Intent().putExtra("sid", 725).putExtra("title", "近期更新"));
		AbsListView grid = (AbsListView) ty.findViewById(R.id.grid_tongyong);
		waitFor(() -> count(grid) == 20);
		EditText keyword = (EditText) ty.findViewById(R.id.et_search);
		// The grid filters as the text changes, with no search button: setting the text is enough
		// to narrow it to the single match.
		keyword.setText("红石");
		waitFor(() -> count(grid) == 1);
		tap(grid, 0);
		assertOpens(next(ty), NewsDetailActivity.class, "8001");
		// The stale reply for the half-typed keyword must not overwrite the full list that the
		// empty keyword asks for.
		keyword.setText("红");
		keyword.setText(""); // typed while the reply for "红" is on its way
		waitFor(() -> pending("") == 0);
		assertEquals(20, count(grid));
		scrollToEnd(grid);
		scrollToEnd(grid); // a second scroll-state change while page 2 loads asks for nothing more
		// Two scroll-state changes during the same page load produce exactly one request.
		assertEquals(1, pending(""));
		waitFor(() -> count(grid) == 23);

		KaPaiMorePage kp = start(KaPaiMorePage.class, new Intent().putExtra("sid", 725).putExtra("title", "卡牌"));
		AbsListView cards = (AbsListView) kp.findViewById(R.id.grid_tongyong);
		waitFor(() -> count(cards) == 20);
		// The loading row stays visible while further pages may exist, and it is hidden once page
		// 2 brings the grid to 23.
		assertEquals(View.VISIBLE, kp.findViewById(R.id.layout_loading).getVisibility());
		scrollToEnd(cards);
		scrollToEnd(cards);
		assertEquals(1, pending(""));
		waitFor(() -> count(cards) == 23);
		assertEquals(View.GONE, kp.findViewById(R.id.layout_loading).getVisibility());
		tap(cards, 22);
		Intent detail = next(kp);
		assertOpens(detail, NewsDetailActivity.class, "8023");
		assertEquals("http://img.stub.example/news/8023.png", detail.getStringExtra("litpic"));
		kp.findViewById(R.id.btn_search).performClick();
		// The card page's search uses the page's sid as its typeid.
		assertSearch(next(kp), 725);

		ZBTJPage zb = start(ZBTJPage.class, new Intent().putExtra("sid", 31742).putExtra("title", "推荐"));
		AbsListView tiles = (AbsListView) zb.findViewById(R.id.grid_tongyong);
		// The page started with sid 31742 shows 3 tiles, and its first tile opens that tile's own
		// aid.
		waitFor(() -> count(tiles) == 3);
		tap(tiles, 0);
		assertOpens(next(zb), NewsDetailActivity.class, item(tiles, 0).getAid());
		ZBTJPage more = start(ZBTJPage.class, new Intent().putExtra("sid", 725).putExtra("title", "推荐"));
		AbsListView pages = (AbsListView) more.findViewById(R.id.grid_tongyong);
		waitFor(() -> count(pages) == 20);
		scrollToEnd(pages); // one gesture's two state changes ask for one page
		scrollToEnd(pages);
		// Only list requests are counted here, so the check ignores any other traffic the page
		// makes.
		assertEquals(1, pending("a=lists"));
		waitFor(() -> count(pages) == 23);
	}

	@Test
	public void recipeGridListsTheTilesCategoryOrShowsTheNoNetworkPanel() throws Exception {
		// The same extras are reused below for the offline instance, so both pages ask for the
		// same category.
		Intent extras = new Intent().putExtra("typeid", 5917).putExtra("title", "基本合成");
		PetsCollectPage page = start(PetsCollectPage.class, extras);
		AbsListView grid = (AbsListView) page.findViewById(R.id.grid_pets);
		waitFor(() -> count(grid) == 2);
		assertEquals("PC合成：熔炉", item(grid, 0).getTitle());
		tap(grid, 0);
		assertOpens(next(page), NewsDetailActivity.class, item(grid, 0).getAid());
		page.findViewById(R.id.btn_search).performClick();
		Intent search = next(page);
		assertSearch(search, 5917);
		// This page also marks its search with intenttype 1, which the other pages do not send.
		assertEquals(1, search.getIntExtra("intenttype", 0));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the page sees no connection and shows the no-network panel
		// instead of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		PetsCollectPage offline = start(PetsCollectPage.class, extras);
		waitFor(() -> offline.findViewById(R.id.pets_none_result_layout).getVisibility() == View.VISIBLE);
		// Offline, the grid is hidden and never gets an adapter.
		assertEquals(View.GONE, offline.findViewById(R.id.grid_pets).getVisibility());
		assertNull(((AbsListView) offline.findViewById(R.id.grid_pets)).getAdapter());
	}

	@Test
	public void recipeGridAsksForEachPageOnceAndAgainAfterItFails() throws Exception {
		PetsCollectPage page = start(PetsCollectPage.class, new Intent().putExtra("typeid", 725).putExtra("title", "近期更新"));
		AbsListView grid = (AbsListView) page.findViewById(R.id.grid_pets);
		waitFor(() -> count(grid) == 20);
		// Page 1 has already loaded, so only the page-2 request runs into the cut network.
		Runnable back = cutNetwork();
		try {
			scrollToEnd(grid);
			scrollToEnd(grid); // a second scroll-state change while page 2 loads asks for nothing more
			assertEquals(1, pending(""));
			// The failed request must finish, leaving nothing pending before the network comes
			// back.
			waitFor(() -> pending("") == 0);
		} finally {
			back.run();
		}
		scrollToEnd(grid); // page 2 again, not page 3
		waitFor(() -> count(grid) == 23);
		// A successful retry also keeps the no-result panel hidden.
		assertEquals(View.GONE, page.findViewById(R.id.pets_none_result_layout).getVisibility());
	}
}

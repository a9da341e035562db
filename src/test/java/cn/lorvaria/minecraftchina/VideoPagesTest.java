/*
 * Drives the video screens under Robolectric against the stub server, which the class rule starts
 * once as the app's HTTP proxy for every test here. Each test builds a screen, idles the main
 * looper until its Volley rows arrive, then acts as a user would by tapping rows, categories or
 * search, or by scrolling to the end. Screens that get opened are read back from the shadow
 * activity's queue of started intents, and paging is checked by counting list requests still in
 * flight. Two tests cut the network by pointing the proxy at a closed port, and they restore it in
 * finally because later tests share the same server.
 */
package cn.lorvaria.minecraftchina;

import static cn.lorvaria.minecraftchina.TestSupport.pending;
import static cn.lorvaria.minecraftchina.TestSupport.rowText;
import static cn.lorvaria.minecraftchina.TestSupport.scrollToEnd;
import static cn.lorvaria.minecraftchina.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.fragment.VideosLiveFragment;

import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: the video pages, against the stub server's rows (stubs/server/data/video.json). */
@RunWith(RobolectricTestRunner.class)
public class VideoPagesTest {
	/**
	 * Started once for the whole class, so a test that leaves the proxy pointing elsewhere breaks
	 * the tests after it.
	 */
	@ClassRule
	public static final ExternalResource SERVER = TestSupport.stubServer();

	/**
	 * Headers count toward getCount, so on a list with a header row this can hold before any data
	 * row arrives; the author-page tests therefore also wait for a count above 1.
	 */
	private static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE && ((ListView) v).getCount() > 0;
	}

	/**
	 * Each call consumes one started intent, so it must be called once per tap, in the order the
	 * taps happened.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading the one on screen, so it
	 * reflects the adapter's current selection without waiting for a relayout.
	 */
	private static boolean highlighted(ListView categories, int position) {
		return categories.getAdapter().getView(position, null, categories)
				.findViewById(R.id.tv_category).isSelected();
	}

	@Test
	public void videoPageFirstLoadsTheHighlightedCategoryPagesAndOpensArticles() throws Exception {
		VideoPage page = Robolectric.setupActivity(VideoPage.class);
		ListView data = (ListView) page.findViewById(R.id.data_list);
		ListView categories = (ListView) page.findViewById(R.id.list);
		waitFor(() -> shown(data));
		assertTrue(highlighted(categories, 0));
		assertEquals("中国版视频1", rowText(data, 0, R.id.tv_video_title));
		assertEquals(20, data.getCount());

		scrollToEnd(data); // one gesture's two state changes ask for one page
		scrollToEnd(data);
		// pending counts matching requests through cancelAll with a filter that always returns
		// false, so it cancels nothing; a count of 1 shows the second idle report queued no
		// duplicate page.
		assertEquals(1, pending("a=lists"));
		waitFor(() -> data.getCount() == 21);
		assertEquals("中国版视频21", rowText(data, 20, R.id.tv_video_title));

		// This list has no header, so position 1 is the second video, and its title, aid and
		// litpic become the detail intent's extras.
		data.performItemClick(null, 1, 1);
		Intent detail = next(page);
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("中国版视频2", detail.getStringExtra("title"));
		assertEquals("70002", detail.getStringExtra("aid"));
		assertEquals("http://img.stub.example/v/70002.png", detail.getStringExtra("litpic"));

		page.findViewById(R.id.btn_search).performClick();
		Intent search = next(page);
		assertEquals(SearchPage.class.getName(), search.getComponent().getClassName());
		assertEquals(34778, search.getIntExtra("typeid", 0));
		assertEquals("typeid", search.getStringExtra("type"));
	}

	@Test
	public void videoPageCategorySwitchShowsThatCategoryOnly() throws Exception {
		VideoPage page = Robolectric.setupActivity(VideoPage.class);
		ListView data = (ListView) page.findViewById(R.id.data_list);
		ListView categories = (ListView) page.findViewById(R.id.list);
		waitFor(() -> shown(data));

		// Waiting for a count of exactly 1 also fails if the first category's 20 rows were kept
		// beside the new category's single row.
		categories.performItemClick(null, 3, 3);
		waitFor(() -> data.getCount() == 1);
		assertEquals("红石专题视频1", rowText(data, 0, R.id.tv_video_title));
		assertTrue(highlighted(categories, 3));
		assertFalse(highlighted(categories, 0));
	}

	/** Row → detail → 播放视频: one video plays at once, several are listed first. */
	@Test
	public void videoRowPlaysItsVideos() throws Exception {
		VideoPage page = Robolectric.setupActivity(VideoPage.class);
		ListView data = (ListView) page.findViewById(R.id.data_list);
		waitFor(() -> shown(data));
		// Row 0's article has one video, so the full-screen button starts the player directly with
		// that video's URL.
		data.performItemClick(null, 0, 0);
		NewsDetailActivity one = detail(next(page));
		one.findViewById(R.id.fullscreen_btn).performClick();
		Intent play = next(one);
		assertEquals(FullScreenVideo.class.getName(), play.getComponent().getClassName());
		assertEquals("http://video.stub.example/v/70001.mp4", play.getStringExtra("url"));

		// Row 1's article has two videos, so the same button opens the video list instead, and the
		// static videoList holds both of them.
		data.performItemClick(null, 1, 1);
		NewsDetailActivity two = detail(next(page));
		two.findViewById(R.id.fullscreen_btn).performClick();
		assertEquals(VidoListActivity.class.getName(), next(two).getComponent().getClassName());
		assertEquals(2, NewsDetailActivity.videoList.size());
	}

	/**
	 * Waits until the title view shows the intent's title, taken here as the sign that the article
	 * has loaded, before the caller presses its buttons.
	 */
	private static NewsDetailActivity detail(Intent intent) throws Exception {
		NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		TextView name = (TextView) d.findViewById(R.id.strategy_detail_name_tv);
		waitFor(() -> name.getText().toString().equals(intent.getStringExtra("title")));
		return d;
	}

	/** Search in the video channel 34778 finds the videos of its categories, and only those. */
	@Test
	public void videoSearchFindsTheChannelsCategories() throws Exception {
		VideoPage page = Robolectric.setupActivity(VideoPage.class);
		page.findViewById(R.id.btn_search).performClick();
		SearchPage search = Robolectric.buildActivity(SearchPage.class, next(page)).setup().get();
		((EditText) search.findViewById(R.id.searched)).setText("红石");
		search.findViewById(R.id.btn_search).performClick();
		ListView rows = (ListView) search.findViewById(R.id.listview);
		waitFor(() -> rows.getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		StringBuilder titles = new StringBuilder();
		// Only rows between the headers and the footers are read, and each title gets a trailing
		// space, which is why the expected string ends in a space.
		for (int i = rows.getHeaderViewsCount(); i < rows.getCount() - rows.getFooterViewsCount(); i++) {
			titles.append(((NewsRaiders) rows.getItemAtPosition(i)).getTitle()).append(' ');
		}
		assertEquals("红石专题视频1 红石命令视频1 ", titles.toString());
	}

	@Test
	public void ztVideoPageListsTheFirstTopic() throws Exception {
		ZTVideoPage page = Robolectric.setupActivity(ZTVideoPage.class);
		ListView data = (ListView) page.findViewById(R.id.data_list);
		waitFor(() -> shown(data));
		assertEquals("故事版视频1", rowText(data, 0, R.id.tv_video_title));
		data.performItemClick(null, 0, 0);
		assertEquals("故事版视频1", next(page).getStringExtra("title"));
	}

	@Test
	public void zhuBoVideoPageHeaderAndListFollowTheChosenAuthor() throws Exception {
		ZhuBoVideoPage page = Robolectric.setupActivity(ZhuBoVideoPage.class);
		ListView data = (ListView) page.findViewById(R.id.data_list);
		ListView authors = (ListView) page.findViewById(R.id.list);
		// The author name sits in a header view inside the data list, so data rows start at
		// position 1 on this page.
		TextView name = (TextView) data.findViewById(R.id.tv_name);
		waitFor(() -> shown(data) && data.getCount() > 1);
		assertEquals("作者名称：皮卡解说", name.getText().toString());
		assertEquals("皮卡解说视频1", rowText(data, 1, R.id.tv_video_title));
		assertTrue(highlighted(authors, 0));

		authors.performItemClick(null, 3, 3);
		assertEquals(1, data.getCount()); // the header alone until the author's rows come
		// Also checks the title, because a count above 1 on its own could still be the previous
		// author's rows.
		waitFor(() -> data.getCount() > 1 && rowText(data, 1, R.id.tv_video_title).equals("籽岷视频1"));
		assertEquals("作者名称：籽岷", name.getText().toString());
		assertTrue(highlighted(authors, 3));
		assertFalse(highlighted(authors, 2));

		data.performItemClick(null, 1, 1);
		assertEquals("籽岷视频1", next(page).getStringExtra("title"));
	}

	/** One gesture at the bottom asks for one page, and another author's choice drops the pending page. */
	@Test
	public void zhuBoVideoPageLoadsOnePageAtATimeForTheChosenAuthor() throws Exception {
		ZhuBoVideoPage page = Robolectric.setupActivity(ZhuBoVideoPage.class);
		ListView data = (ListView) page.findViewById(R.id.data_list);
		waitFor(() -> data.getCount() == 21);
		scrollToEnd(data);
		scrollToEnd(data);
		assertEquals(1, pending("a=lists"));

		((ListView) page.findViewById(R.id.list)).performItemClick(null, 3, 3);
		// No list request is left in flight, and the count is then exactly the header plus the new
		// author's one row, so the earlier author's next page was not appended.
		waitFor(() -> pending("a=lists") == 0);
		assertEquals(2, data.getCount());
		assertEquals("籽岷视频1", rowText(data, 1, R.id.tv_video_title));
	}

	@Test
	public void videoPagesEndTheirSpinnerWhenTheFirstPageFails() throws Exception {
		// Until back runs, every request fails to connect; finally puts the proxy back even if an
		// assertion fails.
		Runnable back = TestSupport.cutNetwork();
		try {
			for (Class<? extends Activity> c : Arrays.asList(VideoPage.class, ZhuBoVideoPage.class, ZTVideoPage.class)) {
				Activity page = Robolectric.setupActivity(c);
				waitFor(() -> page.findViewById(R.id.loading_tishi).getVisibility() == View.GONE);
				assertEquals("请检查网络是否连接正常", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			back.run();
		}
	}

	@Test
	public void videoListPageTabsListTheirCategoryAndSearchWithIt() throws Exception {
		VideoListPage page = Robolectric.setupActivity(VideoListPage.class);
		ViewPager pager = (ViewPager) page.findViewById(R.id.pagerv);
		assertEquals(5, pager.getAdapter().getCount());
		ListView first = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView()
				.findViewById(R.id.listview);
		waitFor(() -> first.getCount() > first.getHeaderViewsCount() + first.getFooterViewsCount());
		NewsRaiders item = (NewsRaiders) first.getItemAtPosition(first.getHeaderViewsCount());
		assertEquals("视频解说视频1", item.getTitle());

		// The search button follows the current tab, so tab 4 gives typeid 33346.
		pager.setCurrentItem(4);
		page.findViewById(R.id.btn_search).performClick();
		Intent search = next(page);
		assertEquals(33346, search.getIntExtra("typeid", 0));
		assertEquals("typeid", search.getStringExtra("type"));
	}

	@Test
	public void videoLivePageGridOpensTheVideoAndSearchesLive() throws Exception {
		VideoLivePage page = Robolectric.setupActivity(VideoLivePage.class);
		ViewPager pager = (ViewPager) page.findViewById(R.id.pagerv);
		assertEquals("粉鱼", pager.getAdapter().getPageTitle(0));
		GridView grid = (GridView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView()
				.findViewById(R.id.grid_tongyong);
		waitFor(() -> grid.getVisibility() == View.VISIBLE);
		assertEquals(1, grid.getCount());
		assertEquals("天骐angel视频1", rowText(grid, 0, R.id.tv_video_title));

		grid.performItemClick(null, 0, 0);
		Intent detail = next(page);
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("天骐angel视频1", detail.getStringExtra("title"));

		page.findViewById(R.id.btn_search).performClick();
		assertEquals(30220, next(page).getIntExtra("typeid", 0));
	}

	/** The live grid asks for one page per gesture, and a failed page keeps the grid and comes on the next scroll. */
	@Test
	public void liveGridLoadsOnePageAtATimeAndRetriesAFailedPage() throws Exception {
		// A plain FragmentActivity hosts the tab on its own, with typeid 41479 as its argument;
		// executePendingTransactions applies the commit now, so getView is not null on the next
		// line.
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		VideosLiveFragment tab = new VideosLiveFragment();
		Bundle args = new Bundle();
		args.putInt("typeid", 41479);
		tab.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		GridView grid = (GridView) tab.getView().findViewById(R.id.grid_tongyong);
		waitFor(() -> grid.getCount() == 20);

		Runnable back = TestSupport.cutNetwork();
		try {
			scrollToEnd(grid);
			waitFor(() -> pending("a=lists") == 0);
		} finally {
			back.run();
		}
		// The failed page leaves the grid as it was: the empty-result layout stays hidden and all
		// 20 rows remain.
		assertEquals(View.GONE, tab.getView().findViewById(R.id.tongyong_none_result_layout).getVisibility());
		assertEquals(20, grid.getCount());
		// With the network back, the next gesture sends one request for the page that failed, and
		// the 21st row is that page's first row.
		scrollToEnd(grid);
		scrollToEnd(grid);
		assertEquals(1, pending("a=lists"));
		waitFor(() -> grid.getCount() == 21);
		assertEquals("中国版视频21", rowText(grid, 20, R.id.tv_video_title));
	}
}

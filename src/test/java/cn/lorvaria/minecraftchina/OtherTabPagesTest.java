/*
 * Robolectric tests for several tab pages, a hot-collection list, a grid that searches as you
 * type, and the feedback conversation, all against one stub server shared by the class. A table
 * drives the tab pages through the same checks: tab count, title, which search screen opens with
 * which typeid, and that back finishes the page. List and grid tests wait for replies with
 * waitFor, then read row text through rowText. The feedback test sends messages and then opens a
 * new instance of the page to see them again.
 */
package cn.lorvaria.minecraftchina;

import static cn.lorvaria.minecraftchina.TestSupport.rowText;
import static cn.lorvaria.minecraftchina.TestSupport.scrollToEnd;
import static cn.lorvaria.minecraftchina.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 13: the other tab pages, hot collections, the type grid and feedback. */
@RunWith(RobolectricTestRunner.class)
public class OtherTabPagesTest {
	/**
	 * The stub server is started once for the whole class and shared by every test in it.
	 */
	@ClassRule
	public static final ExternalResource SERVER = TestSupport.stubServer();

	/**
	 * Every page gets both a title and a sid extra; tests that do not care pass 0 as the sid.
	 */
	private static <T extends Activity> T start(Class<T> type, String title, int sid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
				.putExtra("title", title).putExtra("sid", sid);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void tabPagesShowTabsSearchTheirKindAndGoBack() throws Exception {
		// Each row holds the activity class, its expected tab count, the search activity it should
		// open and the typeid it should send.
		Object[][] pages = {
				{AnimalPage.class, 3, SearchPage.class, 30146},
				{GongLuPage.class, 4, SearchPage.class, 726},
				{VideosPage.class, 5, SearchPage.class, 30152},
				{PiFuZhanPage.class, 5, SearchResManagerDownList.class, 30698},
				{SkinPage.class, 5, SearchResManagerDownList.class, 30698}};
		for (Object[] row : pages) {
			@SuppressWarnings("unchecked")
			Activity page = start((Class<Activity>) row[0], "标题", 0);
			// row[1] is a boxed Integer, and the adapter's int count is boxed too, so assertEquals
			// compares them with equals.
			assertEquals(row[1], ((ViewPager) page.findViewById(R.id.pager)).getAdapter().getCount());
			// SkinPage is left out of the title check; every other page in the table shows the
			// passed title.
			if (row[0] != SkinPage.class) {
				assertEquals("标题", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
			}
			page.findViewById(R.id.btn_search).performClick();
			Intent search = shadowOf(page).getNextStartedActivity();
			assertEquals(((Class<?>) row[2]).getName(), search.getComponent().getClassName());
			// The typeid extra defaults to 0, so a missing extra fails against any nonzero
			// expected value.
			assertEquals(row[3], search.getIntExtra("typeid", 0));
			page.findViewById(R.id.btn_back).performClick();
			// Back finishes the activity, which isFinishing reports at once.
			assertTrue(page.isFinishing());
		}
	}

	@Test
	public void hotCollectListsPagesAndOpensTheArticle() throws Exception {
		HotCollectActivity page = Robolectric.setupActivity(HotCollectActivity.class);
		ListView list = (ListView) page.findViewById(R.id.list);
		// The list becomes visible only after its first reply, which carries 20 rows.
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(20, list.getCount());
		assertEquals("红石收藏1", rowText(list, 0, R.id.tv_video_title));

		scrollToEnd(list);
		// Scrolling to the end appends one more row, making 21.
		waitFor(() -> list.getCount() == 21);
		assertTrue(list.getFirstVisiblePosition() > 0); // still scrolled down, not back at the top

		// Position 1 is the second row, so the detail opens with that row's title.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("建筑收藏2", detail.getStringExtra("title"));
	}

	@Test
	public void specicalGridSearchesAsYouTypeAndPages() throws Exception {
		SpecicalRaiderPage page = start(SpecicalRaiderPage.class, "收藏", 30361);
		assertEquals("收藏", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		// The search hint is built from the page title passed in.
		assertEquals("请输入收藏关键字搜索", ((EditText) page.findViewById(R.id.et_search)).getHint().toString());
		GridView grid = (GridView) page.findViewById(R.id.grid_tongyong);
		waitFor(() -> grid.getVisibility() == View.VISIBLE);
		assertEquals(20, grid.getCount());
		scrollToEnd(grid);
		waitFor(() -> grid.getCount() == 21);

		((EditText) page.findViewById(R.id.et_search)).setText("建筑");
		// The keyword filters the grid down to the 10 matches, and the loading indicator is hidden
		// for that result.
		waitFor(() -> grid.getCount() == 10);
		assertEquals("建筑收藏2", rowText(grid, 0, R.id.tv_name));
		assertEquals(View.GONE, page.findViewById(R.id.layout_loading).getVisibility());

		((EditText) page.findViewById(R.id.et_search)).setText("没有这个");
		// A keyword with no matches empties the grid and shows the no-result panel.
		waitFor(() -> page.findViewById(R.id.tongyong_none_result_layout).getVisibility() == View.VISIBLE);
		assertEquals(0, grid.getCount());

		((EditText) page.findViewById(R.id.et_search)).setText("");
		// Clearing the keyword reloads the first page only, 20 rows, not the 21 loaded before
		// filtering.
		waitFor(() -> grid.getCount() == 20);
		grid.performItemClick(null, 1, 1);
		assertEquals("建筑收藏2", shadowOf(page).getNextStartedActivity().getStringExtra("title"));
	}

	@Test
	public void homeMenuFeedbackOpensTheConversationThatKeepsMessages() throws Exception {
		MainPage home = Robolectric.setupActivity(MainPage.class);
		// The home mode button opens a popup window, and the feedback item inside it is then
		// clicked.
		home.findViewById(R.id.btn_mode).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_feedback).performClick();
		// The launch is read from the application's shadow, where Robolectric records activity
		// starts from any context.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FeedBackActivity.class.getName(), open.getComponent().getClassName());
		FeedBackActivity page = Robolectric.buildActivity(FeedBackActivity.class, open).setup().get();
		ListView list = (ListView) page.findViewById(R.id.umeng_fb_reply_list);
		EditText input = (EditText) page.findViewById(R.id.umeng_fb_reply_content);
		// A message of only spaces is not sent and adds no row.
		input.setText("  ");
		page.findViewById(R.id.umeng_fb_send).performClick();
		assertEquals(0, list.getCount());

		input.setText(" 地图下载不了 ");
		page.findViewById(R.id.umeng_fb_send).performClick();
		input.setText("皮肤也是");
		page.findViewById(R.id.umeng_fb_send).performClick();
		waitFor(() -> list.getCount() == 2);
		// The spaces around the first message are stripped, and messages appear in the order they
		// were sent.
		assertEquals("地图下载不了", rowText(list, 0, R.id.fb_reply_content));
		assertEquals("皮肤也是", rowText(list, 1, R.id.fb_reply_content));
		// The input box is cleared after each send.
		assertEquals("", input.getText().toString());

		// A fresh instance shows both earlier messages, so they outlive the activity that sent
		// them.
		FeedBackActivity again = Robolectric.setupActivity(FeedBackActivity.class);
		assertEquals(2, ((ListView) again.findViewById(R.id.umeng_fb_reply_list)).getCount());
		again.findViewById(R.id.umeng_fb_back).performClick();
		assertTrue(again.isFinishing());
	}
}

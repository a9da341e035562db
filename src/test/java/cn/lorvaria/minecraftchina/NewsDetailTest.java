/*
 * Checks the article and resource detail screens under Robolectric against the stub server held by
 * the class rule. open starts a NewsDetailActivity for an aid and waits until the server's title
 * is shown. Each test then taps through videos, links, sharing, favourites, likes or comments,
 * popping each started intent with next and often building the activity it names. start and next
 * come from NewsListsTest. badge reads the content fragment by reflection, because the count
 * badges are not in the view tree.
 */
package cn.lorvaria.minecraftchina;

import static cn.lorvaria.minecraftchina.NewsListsTest.next;
import static cn.lorvaria.minecraftchina.NewsListsTest.start;
import static cn.lorvaria.minecraftchina.TestSupport.tapAnimated;
import static cn.lorvaria.minecraftchina.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.lorvaria.minecraftchina.dao.CollectDao;
import cn.lorvaria.minecraftchina.usemanager.LoginActivity;

import java.lang.reflect.Field;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: article detail, favourites, comments, images and videos (stubs/server/data/news.json). */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {
	/**
	 * One server for the class's tests, from TestSupport.
	 */
	@ClassRule
	public static final ExternalResource SERVER = TestSupport.stubServer();

	private static NewsDetailActivity open(String aid) throws Exception {
		// The passed title is "t" plus the aid, which lets the favourites test tell the intent's
		// title apart from the one the server sends.
		NewsDetailActivity page = start(NewsDetailActivity.class, new Intent().putExtra("aid", aid)
				.putExtra("title", "t" + aid).putExtra("litpic", "http://img.stub.example/news/" + aid + ".png"));
		TextView name = (TextView) page.findViewById(R.id.strategy_detail_name_tv);
		// The name view is filled from the detail reply, so non-empty text means the article has
		// loaded.
		waitFor(() -> name.getText().length() > 0);
		return page;
	}

	/** The configuration a turn back to portrait hands the screen. */
	private static Configuration portrait() {
		// Copies the current configuration so that only the orientation differs.
		Configuration c = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		c.orientation = Configuration.ORIENTATION_PORTRAIT;
		return c;
	}

	@Test
	public void detailShowsTheArticleAndPlaysItsVideos() throws Exception {
		NewsDetailActivity one = open("8001");
		assertEquals("近期更新：红石玩法详解", ((TextView) one.findViewById(R.id.strategy_detail_name_tv)).getText());
		assertEquals(View.VISIBLE, one.findViewById(R.id.strategy_detail).getVisibility());
		assertEquals(View.VISIBLE, one.findViewById(R.id.rl_bottom).getVisibility());
		WebView web = (WebView) one.findViewById(R.id.strategy_detail_content_wv);
		// The body is loaded from a URL ending in a=show&aid=8001.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("a=show&aid=8001"));
		// A link in the article opens in its app instead of in the page as well; one that no app opens is let be.
		WebViewClient links = shadowOf(web).getWebViewClient();
		// A web link is claimed and started as a view intent with the link as data.
		assertTrue(links.shouldOverrideUrlLoading(web, "http://www.stub.example/news/8002.html"));
		assertEquals(Uri.parse("http://www.stub.example/news/8002.html"), next(one).getData());
		// While Robolectric checks that started activities resolve, nothing handles the mcpe link;
		// the method must still return true instead of failing. Checking is then turned off again
		// for the rest of the test.
		TestSupport.app().checkActivities(true);
		assertTrue(links.shouldOverrideUrlLoading(web, "mcpe://join"));
		TestSupport.app().checkActivities(false);

		// Article 8001 has one video, so the button opens the full-screen player directly with
		// that video's URL.
		one.findViewById(R.id.fullscreen_btn).performClick();
		Intent play = next(one);
		assertEquals(FullScreenVideo.class.getName(), play.getComponent().getClassName());
		assertEquals("http://video.stub.example/news/8001.mp4", play.getStringExtra("url"));
		FullScreenVideo video = Robolectric.buildActivity(FullScreenVideo.class, play).setup().get();
		assertEquals("http://video.stub.example/news/8001.mp4",
				shadowOf((VideoView) video.findViewById(R.id.videoview)).getVideoURIString());

		NewsDetailActivity two = open("8002");
		// Article 8002 has two videos, so the button opens a list instead; clicking position 1
		// plays the second one.
		two.findViewById(R.id.fullscreen_btn).performClick();
		Intent list = next(two);
		assertEquals(VidoListActivity.class.getName(), list.getComponent().getClassName());
		VidoListActivity videos = Robolectric.buildActivity(VidoListActivity.class, list).setup().get();
		ListView rows = (ListView) videos.findViewById(R.id.list);
		assertEquals(2, rows.getCount());
		rows.performItemClick(null, 1, 1);
		assertEquals("http://video.stub.example/news/8002-2.mp4", next(videos).getStringExtra("url"));

		NewsDetailActivity none = open("8003"); // no videos: no video button, in portrait too
		// The portrait change runs the orientation code that could show the button again, and the
		// button must stay gone afterwards.
		none.onConfigurationChanged(portrait());
		assertEquals(View.GONE, none.findViewById(R.id.fullscreen_btn).getVisibility());

		// Share on article 8002 wraps an ACTION_SEND intent in a chooser; the text carries that
		// article's aid.
		two.findViewById(R.id.strategy_detail_share_img).performClick();
		Intent share = next(two).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("aid=8002"));
	}

	@Test
	public void resourceContentTabShowsBodyAndGallery() throws Exception {
		// A resource of stubs/server/data/res.json: body and images from cundangView, title from a=view.
		ResManagerDetailPage page = start(ResManagerDetailPage.class, new Intent().putExtra("aid", "7402")
				.putExtra("restype", 1).putExtra("title", "红石机械存档"));
		// The content is in the tab pager's first fragment, whose view holds both the body text
		// and the gallery.
		ViewPager tabs = (ViewPager) page.findViewById(R.id.pager);
		View content = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(0).getView();
		TextView body = (TextView) content.findViewById(R.id.strategy_detail_content_wv);
		TextView name = (TextView) content.findViewById(R.id.strategy_detail_name_tv);
		// Body and name come from different requests, so the wait covers both.
		waitFor(() -> body.getText().length() > 0 && name.getText().length() > 0);
		assertEquals("各种红石机械展示存档", body.getText().toString().trim());
		// A resource has no video, so the button is gone both before and after the orientation
		// change.
		assertEquals(View.GONE, content.findViewById(R.id.fullscreen_btn).getVisibility());
		page.onConfigurationChanged(portrait());
		assertEquals(View.GONE, content.findViewById(R.id.fullscreen_btn).getVisibility());

		ViewPager gallery = (ViewPager) content.findViewById(R.id.listview);
		// The gallery has one image; tapping it opens the preview at index "1/1".
		assertEquals(1, gallery.getAdapter().getCount());
		gallery.getChildAt(0).performClick();
		Intent preview = next(page);
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		ImagePreviewActivity viewer = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
		assertEquals("1/1", ((TextView) viewer.findViewById(R.id.tv_index)).getText().toString());
	}

	@Test
	public void favouriteToggleIsListedAndOpens() throws Exception {
		NewsDetailActivity page = open("8003");
		ImageView star = (ImageView) page.findViewById(R.id.strategy_detail_collect_img);
		// The first tap stores the favourite, shows the success toast and swaps in the filled
		// star.
		star.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.widget_bar_collected, shadowOf(star.getDrawable()).getCreatedFromResId());

		CollectListPage favourites = start(CollectListPage.class, null);
		ListView list = (ListView) favourites.findViewById(R.id.list);
		// The favourites list now holds this one article; opening it passes back the aid and the
		// "t8003" title stored from the intent.
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);
		Intent detail = next(favourites);
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("8003", detail.getStringExtra("aid"));
		assertEquals("t8003", detail.getStringExtra("title"));

		// A second tap removes the entry: the database has no rows for 8003 and the star is empty
		// again.
		star.performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(0, CollectDao.getInstance(page).queryCollectData(8003).size());
		assertEquals(R.drawable.widget_bar_collect, shadowOf(star.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void likesAreCountedByTheServerAndDislikeOnlyOnce() throws Exception {
		NewsDetailActivity page = open("8004");
		// Like and dislike each wait for the server's success toast. The repeated dislike is
		// refused at once, without a request, so it is asserted without waiting.
		tapAnimated(page.findViewById(R.id.btn_ding));
		waitFor(() -> "顶赞成功".equals(ShadowToast.getTextOfLatestToast()));
		tapAnimated(page.findViewById(R.id.btn_cai));
		waitFor(() -> "踩踏成功".equals(ShadowToast.getTextOfLatestToast()));
		tapAnimated(page.findViewById(R.id.btn_cai));
		assertEquals("请脚下留情，不能重复踩踏!", ShadowToast.getTextOfLatestToast());

		// Each badge shows 1 after one like and one dislike.
		assertEquals("1", badge(page, "badge_ding"));
		assertEquals("1", badge(page, "badge_cai"));

		NewsDetailActivity again = open("8004");
		// A fresh screen for the same aid must reach the same counts once its data loads.
		waitFor(() -> "1".equals(badge(again, "badge_ding")) && "1".equals(badge(again, "badge_cai")));
	}

	/** The text of the fragment's count badge (drawn in an overlay, outside the view tree). */
	private static String badge(NewsDetailActivity page, String name) throws Exception {
		// The fragment is found by its container id and its field by name; renaming the field
		// makes getDeclaredField throw NoSuchFieldException.
		Object fragment = page.getSupportFragmentManager().findFragmentById(R.id.news_detail_content);
		Field f = fragment.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return ((TextView) f.get(fragment)).getText().toString();
	}

	@Test
	public void commentsAreListedAndPostedBySignedInUsers() throws Exception {
		NewsDetailActivity page = open("8005");
		// The comment button opens the comment list for this aid.
		page.findViewById(R.id.btn_comment).performClick();
		Intent open = next(page);
		assertEquals(CommentListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("8005", open.getStringExtra("aid"));

		CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, open).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.list);
		EditText box = (EditText) comments.findViewById(R.id.et_comment_content);
		box.setText("很有用");
		comments.findViewById(R.id.btn_send).performClick();
		// With no signed-in user, sending opens the login screen instead of posting.
		assertEquals(LoginActivity.class.getName(), next(comments).getComponent().getClassName());

		// commit writes synchronously, so the next click already sees uid 1001 and posts the
		// comment.
		RuntimeEnvironment.getApplication().getSharedPreferences("minecraftchina", 0).edit().putInt("uid", 1001).commit();
		comments.findViewById(R.id.btn_send).performClick();
		// After the post succeeds, the list refreshes to the single comment, whose row shows the
		// text that was sent.
		waitFor(() -> list.getCount() == 1);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("很有用", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.tv_comment_content)).getText().toString());
	}
}

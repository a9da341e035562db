package cn.lorvaria.minecraftchina;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.dao.DBHelper;
import cn.lorvaria.minecraftchina.dao.ResCollectDao;
import cn.lorvaria.minecraftchina.download.DownloadService;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** Shared test steps: the stub server, waits on the main looper, and driving lists as a user does. */
public final class TestSupport {

	/**
	 * Static helpers only; never instantiated.
	 */
	private TestSupport() {
	}

	/** The stub server as the app's HTTP proxy around a test class (@ClassRule) or each test (@Rule). */
	public static ExternalResource stubServer() {
		// One server per rule: before() starts it and after() stops it, so with @Rule each test
		// gets a fresh server.
		return new ExternalResource() {
			private StubServer server;

			@Override
			protected void before() throws Exception {
				server = StubServer.startProxy();
			}

			@Override
			protected void after() {
				server.stop();
			}
		};
	}

	/** Points the app's proxy at a closed port (network down); running the result brings the stub server back. */
	static Runnable cutNetwork() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 takes a free port. Closing it at once leaves nothing listening there, so
		// every proxied request is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		// Restores the port read before the cut. Run it in a finally, or later tests stay offline.
		return () -> System.setProperty("http.proxyPort", port);
	}

	/** Drags a DropDownListView's top down and lets go, as a user's pull to refresh, then waits for the refresh to end. */
	static void pull(ListView list) throws Exception {
		// Position 0 is the pull header. For a header position the adapter hands back that header
		// view itself, and its first child goes GONE again when the refresh ends.
		ViewGroup header = (ViewGroup) list.getAdapter().getView(0, null, list);
		long t = SystemClock.uptimeMillis();
		// Down at y 0, then a move and a release at y 1000: one long drag downwards at x 5.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}}) {
			list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 5, e[1], 0));
		}
		waitFor(() -> header.getChildAt(0).getVisibility() == View.GONE);
	}

	/** Idles the main looper until the condition holds (Volley, loads and downloads run on their own threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 20 seconds of wall time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs the work other threads posted to the main thread, such as Volley deliveries.
			// The sleep below gives those threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	static Intent waitForActivity() throws Exception {
		final Intent[] next = new Intent[1];
		// A lambda cannot assign a local, so the started intent is kept in a one-slot array.
		waitFor(() -> (next[0] = app().getNextStartedActivity()) != null);
		return next[0];
	}

	static org.robolectric.shadows.ShadowApplication app() {
		return shadowOf((Application) RuntimeEnvironment.getApplication());
	}

	/** Sets the UMENG_CHANNEL meta-data the screens read. */
	static void setChannel(String channel) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("UMENG_CHANNEL", channel);
	}

	/** Taps the view and lets a ButtonClickAnimationUtil animation run to its click. */
	static void tapAnimated(View v) {
		v.performClick();
		// 500 ms of looper time; an animation longer than that has not clicked yet when this
		// returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Shows the last row and reports the end of a scroll, as a user's fling to the bottom does. */
	static void scrollToEnd(AbsListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		list.measure(0, 0);
		// A 100000-pixel-tall layout makes the selected last row part of the laid-out children.
		list.layout(0, 0, 1000, 100000);
		// AbsListView has no getter for its scroll listener, so it is read by reflection and told
		// of the idle state directly.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The text of the row's view with that id, as the adapter draws it. */
	static String rowText(AbsListView list, int position, int id) {
		Adapter adapter = list.getAdapter();
		return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** A fresh app per test: storage mounted, no singletons left from the previous test's app. */
	static void reset() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		clear(DownloadService.class, "DOWNLOAD_MANAGER");
		clear(ResCollectDao.class, "collectDao");
		clear(ResCollectDao.class, "openHelper");
		clear(DBHelper.class, "helper");
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		// The null receiver is allowed because every field cleared here is static.
		f.set(null, null);
	}

	/** The list's rows, not counting headers and footers. */
	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Waits until the list shows at least n rows, then lays it out. */
	static void waitRows(final ListView list, final int n) throws Exception {
		waitFor(() -> rows(list) >= n);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
	}

	/** Taps the list's row i (not counting headers) as a user does. */
	static void tapRow(ListView list, int i) {
		int pos = list.getHeaderViewsCount() + i;
		// The child index is the adapter position minus the first visible one, so the list must be
		// laid out first (see waitRows).
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
	}

	/** The view of row i (not counting headers) as laid out. */
	static View row(ListView list, int i) {
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	/** How many of the app's Volley requests whose URL holds part are queued or not yet answered. */
	static int pending(String part) {
		int[] n = {0};
		// The filter always answers false, so cancelAll cancels nothing and only visits each
		// queued or unanswered request.
		MainApplication.queue.cancelAll(request -> {
			if (request.getUrl().contains(part)) {
				n[0]++;
			}
			return false;
		});
		return n[0];
	}

	/** Stores a download record as an earlier run left it (no transfer behind it), before the download manager loads. */
	static void leftDownload(String title, String url, java.io.File target, com.lidroid.xutils.http.HttpHandler.State state) throws Exception {
		cn.lorvaria.minecraftchina.download.DownloadInfo info = new cn.lorvaria.minecraftchina.download.DownloadInfo();
		info.setFileName(title);
		info.setDownloadUrl(url);
		info.setFileSavePath(target.getPath());
		info.setAutoResume(true);
		info.setState(state);
		// Written straight into the xUtils database "lorvaria", version 1, before anything loads
		// it.
		com.lidroid.xutils.DbUtils.create(RuntimeEnvironment.getApplication(), "lorvaria", 1, null).saveOrUpdate(info);
	}
}

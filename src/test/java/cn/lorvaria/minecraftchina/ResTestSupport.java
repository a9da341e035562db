package cn.lorvaria.minecraftchina;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.lorvaria.minecraftchina.dao.DBHelper;
import cn.lorvaria.minecraftchina.dao.ResCollectDao;
import cn.lorvaria.minecraftchina.download.DownloadService;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowEnvironment;

/** Shared steps of the resource-area tests (issues 6 and 7). */
public final class ResTestSupport {
	private ResTestSupport() {
	}

	/** A fresh app per test: storage mounted, no singletons left from the previous test's app. */
	public static void reset() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		clear(DownloadService.class, "DOWNLOAD_MANAGER");
		clear(ResCollectDao.class, "collectDao");
		clear(ResCollectDao.class, "openHelper");
		clear(DBHelper.class, "helper");
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds (network and downloads answer on other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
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

	/** Waits until the list shows at least n rows, then lays it out. */
	public static void waitRows(final ListView list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= n;
			}
		});
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
	}

	/** Taps the list's row i (not counting headers) as a user does. */
	public static void tapRow(ListView list, int i) {
		int pos = list.getHeaderViewsCount() + i;
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
	}

	/** The view of row i (not counting headers) as laid out. */
	public static View row(ListView list, int i) {
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}
}

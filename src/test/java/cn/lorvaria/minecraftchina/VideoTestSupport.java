package cn.lorvaria.minecraftchina;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Waiting for the stub server's answers and driving lists, for the video area's tests. */
final class VideoTestSupport {
	private VideoTestSupport() {
	}

	/** Runs the main looper until the condition holds (Volley answers on background threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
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

	/** Shows the last row and reports the end of a scroll, as a user's fling to the bottom does. */
	static void scrollToEnd(AbsListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		list.measure(0, 0);
		list.layout(0, 0, 1000, 100000);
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
}

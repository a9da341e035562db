package cn.lorvaria.minecraftchina;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Shared by the start/home tests: the stub server and waits on the main looper. */
final class CoreTestSupport {

	private static StubServer server;

	static synchronized void startServer() throws Exception {
		if (server == null) {
			server = StubServer.startProxy();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Idles the main looper until the condition holds (Volley and loads run on their own threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	static Intent waitForActivity() throws Exception {
		final Intent[] next = new Intent[1];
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

	private CoreTestSupport() {
	}
}

/*
 * Runs one app activity under Robolectric as a command-line launcher rather than as a check, with
 * the stub server started once in startServer and stopped in stopServer around it. launch builds
 * the first Intent from system properties, starts the activity and advances the main looper in
 * steps until a time budget runs out. If the activity starts another activity named by component,
 * that one replaces it, up to launch.follow times. The last activity in that chain is then
 * reported: its view tree, any dialog still showing and the last toast are printed, and its decor
 * view is rendered to a PNG file.
 */
package cn.lorvaria.minecraftchina;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The start command (not a test; surefire runs it only when named):
 * mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false [-Dlaunch.activity=MainPage]
 * [-Dlaunch.extras="typeid:int=724,title=玩家漫画,flag:boolean=true"] [-Dlaunch.seconds=4]
 * [-Dlaunch.follow=4] [-Dlaunch.out=target]
 * Starts the stub server as HTTP proxy, launches the activity (TransitionActivity by default),
 * runs its looper and network, follows the activities it starts, then prints the screen's views
 * and writes launch-<Activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Launch {
	/**
	 * Set before launch runs and stopped after it; the app's requests during the run go to this
	 * server.
	 */
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.startProxy();
		// The port is printed so a run's log shows where the requests went.
		System.out.println("stub server on 127.0.0.1:" + server.port());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void launch() throws Exception {
		// The native graphics look up their NIO classes on first use; a first use on a background
		// thread (an image load) cannot find them and aborts the JVM, so use them here first.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
		// A bare name gets the app package prefixed by activityClass, so "MainPage" and a fully
		// qualified name both work.
		String name = System.getProperty("launch.activity", "TransitionActivity");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass(name));
		// Each comma-separated entry is key[:type]=value. For "typeid:int=724", the key splits to
		// ["typeid","int"] and the extra is the int 724; "title=x" has no type and is stored as a
		// String. Entries with no '=' or a leading '=' give eq <= 0 and are skipped, so the empty
		// default adds no extras. A bad int makes parseInt throw and ends the run; parseBoolean
		// yields false for anything but "true" in any case.
		for (String extra : System.getProperty("launch.extras", "").split(",")) {
			int eq = extra.indexOf('=');
			if (eq > 0) {
				String[] key = extra.substring(0, eq).trim().split(":");
				String value = extra.substring(eq + 1);
				String type = key.length > 1 ? key[1] : "string";
				if (type.equals("int")) {
					intent.putExtra(key[0], Integer.parseInt(value));
				} else if (type.equals("boolean")) {
					intent.putExtra(key[0], Boolean.parseBoolean(value));
				} else {
					intent.putExtra(key[0], value);
				}
			}
		}
		// The value may be fractional: "0.5" gives 500 ms per activity.
		long millis = (long) (Double.parseDouble(System.getProperty("launch.seconds", "4")) * 1000);
		// The counter is decremented only when a started intent names a component, so 0 means only
		// the first activity is shown.
		int follow = Integer.parseInt(System.getProperty("launch.follow", "4"));
		Activity activity = null;
		while (intent != null) {
			System.out.println("== start " + intent.getComponent().getClassName() + " " + intent.getExtras());
			// The component's class name is fully qualified here, so activityClass uses it as it
			// stands; setup() drives the activity through create, start, resume and visible.
			activity = Robolectric.buildActivity(activityClass(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// Clearing it ends the outer loop unless the wait below finds an activity to follow.
			intent = null;
			// Waits at most millis of wall-clock time and leaves early once a followable intent is
			// found. Each round advances the looper's clock by 100 ms and then sleeps 25 ms of
			// real time, so replies from network threads can post back before the next round.
			for (long end = System.currentTimeMillis() + millis; intent == null && System.currentTimeMillis() < end; ) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(25);
				// getNextStartedActivity removes the intent it returns, so each started activity
				// is seen once. Intents with no component, such as choosers or implicit views, and
				// any arriving after the counter is spent are only printed.
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next != null && next.getComponent() != null && follow-- > 0) {
					intent = next;
				} else if (next != null) {
					System.out.println("== started, not followed: " + next);
				}
			}
		}
		// Runs work that the final activity posted after its wait ended. activity is non-null here
		// because the first intent always enters the loop once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		System.out.println("== screen of " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
		View decor = activity.getWindow().getDecorView();
		dump(decor, "");
		// The latest dialog may belong to an earlier activity in the chain, so it is printed only
		// while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			dump(dialog.getWindow().getDecorView(), "");
		}
		System.out.println("== last toast: " + ShadowToast.getTextOfLatestToast());
		// The file is named after the final activity, for example launch-MainPage.png under
		// target; missing parent directories are created first.
		File out = new File(System.getProperty("launch.out", "target"), "launch-" + activity.getClass().getSimpleName() + ".png");
		out.getParentFile().mkdirs();
		// A decor view that was never laid out has width or height 0, which createBitmap rejects,
		// so each side is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("== wrote " + out.getAbsolutePath());
	}

	private static Class<?> activityClass(String name) throws ClassNotFoundException {
		// A name containing a dot is taken as fully qualified.
		return Class.forName(name.contains(".") ? name : "cn.lorvaria.minecraftchina." + name);
	}

	/**
	 * Prints one line per view, indented two spaces per depth, with the id's entry name, a
	 * TextView's text and a GONE or INVISIBLE mark. A GONE group is printed, but its children are
	 * skipped.
	 */
	private static void dump(View v, String indent) {
		String id = "";
		if (v.getId() != View.NO_ID) {
			try {
				// getResourceEntryName throws for ids that are not in the resources, such as
				// generated ones, so the id is printed in hex instead.
				id = " #" + v.getResources().getResourceEntryName(v.getId());
			} catch (Exception e) {
				id = " #" + Integer.toHexString(v.getId());
			}
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		String shown = v.getVisibility() == View.GONE ? " (gone)" : v.getVisibility() == View.INVISIBLE ? " (invisible)" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text + shown);
		if (v instanceof ViewGroup && v.getVisibility() != View.GONE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}

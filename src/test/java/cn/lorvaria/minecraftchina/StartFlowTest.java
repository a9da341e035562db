/*
 * Robolectric tests for the start flow against the stub server: splash, start ad, ad details and
 * the ad APK download. The splash stores the served ads in MainApplication's static fields and
 * then starts StartPage. StartPage either shows the start ad, whose click opens GGDetailsPage, or
 * moves on to MainPage after its DELAY. The details page starts DownloadServices with the ad data,
 * and the service saves the APK and starts the installer. Time-driven steps are checked by
 * advancing the main looper's clock with idleFor.
 */
package cn.lorvaria.minecraftchina;

import static cn.lorvaria.minecraftchina.TestSupport.app;
import static cn.lorvaria.minecraftchina.TestSupport.waitFor;
import static cn.lorvaria.minecraftchina.TestSupport.waitForActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.data.GGData;
import cn.lorvaria.minecraftchina.util.DownloadServices;
import cn.lorvaria.minecraftchina.view.HorizontalListView2;

import java.io.File;
import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Splash, start ad, advertised app details and the ad download. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
	@ClassRule
	public static final ExternalResource SERVER = TestSupport.stubServer();

	@Test
	public void splashWaitsForAdsThenStartPageShowsStartAdThatOpensDetails() throws Exception {
		TransitionActivity splash = Robolectric.buildActivity(TransitionActivity.class).setup().get();
		// Waits until the splash has started its next activity and returns that intent.
		Intent next = waitForActivity();
		assertEquals(StartPage.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// ad 1 (start) and 2 (banner) are served, ad 3 (menu tile) is not
		assertEquals(5001, MainApplication.lorvariaAdStart.getAid());
		assertEquals("像素农场", MainApplication.lorvariaAdBanner.getName());
		assertNull(MainApplication.lorvariaAdone);

		// The start page is built from the splash's own intent.
		StartPage start = Robolectric.buildActivity(StartPage.class, next).setup().get();
		View ad = start.findViewById(R.id.iv_start_ad);
		assertEquals(View.VISIBLE, ad.getVisibility());
		ad.performClick();
		Intent details = app().getNextStartedActivity();
		assertEquals(GGDetailsPage.class.getName(), details.getComponent().getClassName());
		assertEquals(5001, details.getIntExtra("aid", 0));
		assertTrue(details.getBooleanExtra("isWelcomeadv", false));
		// Even with the clock past AD_DELAY plus 500 ms, nothing else starts once the ad was
		// clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartPage.AD_DELAY + 500));
		assertNull(app().getNextStartedActivity());
	}

	@Test
	public void startPageWithoutAdGoesOnToMainPage() {
		// Clears the static start ad, which another test may have set, so the page takes the no-ad
		// path.
		MainApplication.lorvariaAdStart = null;
		StartPage start = Robolectric.buildActivity(StartPage.class).setup().get();
		assertEquals(View.GONE, start.findViewById(R.id.iv_start_ad).getVisibility());
		// Advancing the fake clock just past DELAY triggers the move to MainPage.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartPage.DELAY + 100));
		assertEquals(MainPage.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void detailsPageShowsAppAndStartsItsDownload() throws Exception {
		// The same aid and flag the start ad click sends.
		Intent intent = new Intent().putExtra("aid", 5001).putExtra("isWelcomeadv", true);
		GGDetailsPage page = Robolectric.buildActivity(GGDetailsPage.class, intent).setup().get();
		final TextView name = (TextView) page.findViewById(R.id.tv_ad_name);
		waitFor(() -> name.getText().length() > 0);
		assertEquals("方块冒险", name.getText().toString());
		assertEquals("大小：12.5MB | 版本：1.2.0",
				((TextView) page.findViewById(R.id.tv_ad_sizeandvision)).getText().toString());
		// The rating shows as a drawable resource picked from the grade.
		assertEquals(R.drawable.app_grade_4,
				shadowOf(page.findViewById(R.id.iv_ad_level).getBackground()).getCreatedFromResId());

		HorizontalListView2 shots = (HorizontalListView2) page.findViewById(R.id.listview_ad_appicon);
		assertEquals(3, shots.getAdapter().getCount());
		// Tapping the second screenshot opens the image preview.
		shots.performItemClick(null, 1, 1);
		Intent preview = app().getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());

		Button download = (Button) page.findViewById(R.id.btn_ad_download_submit);
		// The download runs in a service that receives the GGData as "addata", while the button
		// shows a downloading label.
		download.performClick();
		assertEquals("正在下载中...", download.getText().toString());
		GGData data = (GGData) app().getNextStartedService().getSerializableExtra("addata");
		assertEquals(5001, data.getAid());
		assertEquals("http://download.helper.example/apps/fangkuai_1.2.0.apk", data.getUrl());

		// With isWelcomeadv set, the back key starts MainPage and finishes the page.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainPage.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void downloadServiceSavesTheApkAndOpensTheInstaller() throws Exception {
		// GGData is built by hand because the service only needs the fields set here.
		GGData data = new GGData();
		data.setAid(5002);
		data.setName("像素农场");
		data.setUrl("http://download.helper.example/apps/nongchang_2.0.3.apk");
		DownloadServices service = Robolectric.buildService(DownloadServices.class,
				new Intent().putExtra("addata", data)).create().startCommand(0, 1).get();
		// The expected file is the last path segment of the URL, placed in the app's external
		// downloads folder.
		final File apk = new File(service.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS),
				"nongchang_2.0.3.apk");
		Intent install = waitForActivity();
		assertTrue(apk.length() > 0);
		// The installer intent is a VIEW of the saved file with the APK MIME type.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertNotNull(install.getData());
	}
}

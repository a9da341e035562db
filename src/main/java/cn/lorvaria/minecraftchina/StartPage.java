/*
 * Shows a splash screen and then, after a delay, opens MainPage. If the app holds a start ad, its
 * picture is shown, the wait is longer, and a tap opens GGDetailsPage for that ad instead. The
 * pending switch is one runnable on a main-looper handler. It is removed on a tap and in
 * onDestroy, so it does not fire once this screen is gone.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cn.lorvaria.minecraftchina.data.GGData;

/**
 * Welcome screen. It shows the start-page ad when one came back (a tap opens the advertised app's
 * details), then goes on to MainPage.
 */
public class StartPage extends Activity {

	/**
	 * Wait in milliseconds with an ad (3000) and without one (1500).
	 */
	static final long AD_DELAY = 3000;
	static final long DELAY = 1500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable goMain = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(StartPage.this, MainPage.class));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_page);
		final GGData ad = MainApplication.lorvariaAdStart;
		if (ad != null) {
			ImageView image = (ImageView) findViewById(R.id.iv_start_ad);
			image.setVisibility(View.VISIBLE);
			MainApplication.IMAGE_CACHE.get(ad.getLitpic(), image);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The pending switch is cancelled first, so MainPage does not also open after
					// the ad's details.
					handler.removeCallbacks(goMain);
					Intent intent = new Intent(StartPage.this, GGDetailsPage.class);
					intent.putExtra("aid", ad.getAid());
					intent.putExtra("isWelcomeadv", true);
					startActivity(intent);
					finish();
				}
			});
		}
		// With an ad the switch runs after 3000 ms; otherwise it runs after 1500 ms.
		handler.postDelayed(goMain, ad != null ? AD_DELAY : DELAY);
	}

	@Override
	protected void onDestroy() {
		// If the user leaves early, for example by pressing back, the switch is dropped so
		// MainPage is not started from a finished activity.
		handler.removeCallbacks(goMain);
		super.onDestroy();
	}
}

/*
 * Shows the about screen, filling a version line from the package manager; the back button closes
 * the page.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * About screen: the app's name, version and what it offers.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		// The line reads as the app name, a space, "v" and the installed versionName; if the
		// package lookup throws, only the app name is shown.
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " v" + version);
		} catch (PackageManager.NameNotFoundException e) {
			((TextView) findViewById(R.id.about_version)).setText(R.string.app_name);
		}
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

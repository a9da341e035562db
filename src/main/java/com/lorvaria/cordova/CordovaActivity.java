/*
 * Shows a web page in a WebView. onCreate reads the "weburl" and "webtitle" extras, loads the URL
 * with JavaScript and DOM storage switched on, and hides the loading view when a page finishes.
 * One click handler serves every button. The floating view toggles the menu. Every other button
 * first hides the menu and then reloads the page, shares the title and URL, goes back in page
 * history, or finishes the activity. The back key walks the WebView history before it leaves the
 * activity, and onDestroy releases the WebView.
 */
package com.lorvaria.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * H5 mini-game container: the page of the "weburl" extra under the "webtitle" title, with a
 * floating button that opens a menu (refresh, share, back, quit).
 */
public class CordovaActivity extends Activity implements View.OnClickListener {

	private WebView webView;
	private View menu;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cordova_xyx);
		// Kept in a field because the share action sends it later. getStringExtra returns null
		// when the extra is absent.
		url = getIntent().getStringExtra("weburl");
		((TextView) findViewById(R.id.head_title)).setText(getIntent().getStringExtra("webtitle"));
		// Final so the anonymous WebViewClient can reach it. It stays visible until the first
		// onPageFinished, and hiding it again on later pages does nothing.
		final View loading = findViewById(R.id.prefecture_loading);
		menu = findViewById(R.id.ll_menu);
		webView = (WebView) findViewById(R.id.game_WV);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(url);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.gd_float_view).setOnClickListener(this);
		findViewById(R.id.active_bg).setOnClickListener(this);
		findViewById(R.id.gift_bg).setOnClickListener(this);
		findViewById(R.id.gl_bg).setOnClickListener(this);
		findViewById(R.id.account_bg).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gd_float_view) {
			// The floating button only toggles the menu and returns, so it never triggers one of
			// the actions below.
			menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return;
		}
		// Every other button closes the menu before it acts, so the menu does not stay open over
		// the page after a choice.
		menu.setVisibility(View.GONE);
		if (id == R.id.active_bg) {
			webView.reload();
		} else if (id == R.id.gift_bg) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The shared text is the title, a space, then the URL. For example, title "G" and URL
			// u give "G u".
			intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("webtitle") + " " + url);
			startActivity(Intent.createChooser(intent, getIntent().getStringExtra("webtitle")));
		} else if (id == R.id.gl_bg) {
			// With no history this does nothing, and the menu is already hidden.
			if (webView.canGoBack()) {
				webView.goBack();
			}
		} else if (id == R.id.account_bg || id == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key only while the page has history. Otherwise the default handling
		// closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy, while the activity is still alive.
		webView.destroy();
		super.onDestroy();
	}
}

/*
 * Shows one web page with JavaScript on and hides the loading view when a page finishes. The
 * hardware back key steps back through the page history and leaves only when there is none; the
 * on-screen back button closes the page at once.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * A web page titled by the "webtitle" extra, loading the "weburl" extra.
 */
public class GGWebActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cordova);
		((TextView) findViewById(R.id.head_title)).setText(getIntent().getStringExtra("webtitle"));
		final View loading = findViewById(R.id.prefecture_loading);
		webView = (WebView) findViewById(R.id.game_WV);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Only ever hidden, never shown again, so later navigations load without it.
				loading.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("weburl"));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

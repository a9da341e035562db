package cn.lorvaria.minecraftchina.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetTool {

	/**
	 * Opens a GET of url and returns the body stream; any status but 200 throws.
	 */
	public static InputStream getContent(String url, Context context) throws IOException {
		return open(url, 10000);
	}

	/**
	 * The same GET with short timeouts, for ads that must not hold up the start screen.
	 */
	public static InputStream getContentAd(String url, Context context) throws IOException {
		// The 3000 ms applies to connecting and to each read separately, so a slow body can take
		// longer in total.
		return open(url, 3000);
	}

	private static InputStream open(String url, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod("GET");
		// getResponseCode sends the request and waits for the status line.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			// Disconnected before throwing; on success the caller must close the returned stream.
			conn.disconnect();
			throw new IOException("HTTP " + code + " " + url);
		}
		return conn.getInputStream();
	}

	public static boolean isConnecting(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

package cn.lorvaria.minecraftchina.api;

import android.content.Context;

import cn.lorvaria.minecraftchina.util.UrlConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * A form POST to the assistant API (UrlConfig.getBaseUrl() + "m=apizhushou&a=" + action), made on
 * the calling thread. The default action is the gift list. Values are sent as given, so a value
 * that is already URL-encoded is not encoded again.
 */
public class ApiRequest {

	private final String action;

	public ApiRequest() {
		this("lists");
	}

	public ApiRequest(String action) {
		this.action = action;
	}

	public void post(String[][] params, ResultCallback callback, Context context) {
		StringBuilder body = new StringBuilder();
		// Each param is a {key, value} pair. An empty params array sends an empty body.
		for (String[] param : params) {
			if (body.length() > 0) {
				body.append('&');
			}
			// Keys and values are joined raw, so an '&' or '=' inside a value splits it.
			body.append(param[0]).append('=').append(param[1]);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(UrlConfig.getBaseUrl()
					+ "m=apizhushou&a=" + action).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// The loop stops when read returns -1 at end of stream.
			while ((read = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, read);
			}
			in.close();
			conn.disconnect();
			// The body is decoded as UTF-8 and must be a JSON object; anything else ends in
			// onError.
			callback.onResult(new JSONObject(bytes.toString("UTF-8")));
		} catch (Exception e) {
			// Any failure, including a 10-second connect or read timeout, reaches onError as the
			// exception's text.
			callback.onError(e.toString());
		}
	}
}

/*
 * Sends debug and error messages to Logcat under one tag; String.valueOf turns a null message into
 * the text null instead of throwing.
 */
package cn.lorvaria.minecraftchina.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "minecraftchina";

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void error(Exception e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}

/*
 * Shows text in a short-duration toast for the given context, in one call.
 */
package cn.lorvaria.minecraftchina.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void show(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}

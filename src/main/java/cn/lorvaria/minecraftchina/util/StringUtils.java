/*
 * Helpers for manifest meta-data, lenient integer parsing, the current time as text and relative
 * times, plus two forwarders to the image cache and the image preview screen.
 */
package cn.lorvaria.minecraftchina.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;

import cn.lorvaria.minecraftchina.ImagePreviewActivity;
import cn.lorvaria.minecraftchina.MainApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The string meta-data value of metaKey in the manifest, or null.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// Bundle.getString gives null for a meta-data value declared as a number, so such a
			// key also reads as null here.
			return metaData == null ? null : metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Returns defValue for null, blank or non-numeric text and for values outside the int range:
	 * toInt(" 42 ", 0) is 42, toInt("4.2", 0) is 0.
	 */
	public static int toInt(String str, int defValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/**
	 * Now, as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getStringDate() {
		return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(new Date());
	}

	/**
	 * A date given as Unix seconds or "yyyy-MM-dd[ HH:mm:ss]" told relative to now: 刚刚, N分钟前,
	 * N小时前, 昨天, 前天, N天前 (up to 10 days), else the date. Text that is no date comes back as is.
	 */
	public static String friendly_time2(String sdate) {
		Date time = toDate(sdate);
		if (time == null) {
			return sdate;
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		long diff = System.currentTimeMillis() - time.getTime();
		try {
			// Compares calendar days by reparsing both dates at midnight, so 23:50 yesterday
			// against 00:10 today counts as 1 day (昨天) though only 20 minutes passed.
			long days = (day.parse(day.format(new Date())).getTime() - day.parse(day.format(time)).getTime())
					/ 86400000L;
			if (days == 0) {
				// On the same day the elapsed time picks the unit: 90 seconds gives 1分钟前 and 2 h
				// 30 min gives 2小时前; a later time today has a negative diff and shows 刚刚.
				if (diff < 60000L) {
					return "刚刚";
				}
				if (diff < 3600000L) {
					return diff / 60000L + "分钟前";
				}
				return diff / 3600000L + "小时前";
			} else if (days == 1) {
				return "昨天";
			} else if (days == 2) {
				return "前天";
			} else if (days > 2 && days <= 10) {
				return days + "天前";
			}
		} catch (ParseException e) {
			return sdate;
		}
		// Reached when days is above 10 or negative (a future day), giving the plain yyyy-MM-dd
		// date.
		return day.format(time);
	}

	private static Date toDate(String sdate) {
		if (sdate == null) {
			return null;
		}
		String s = sdate.trim();
		// Nine to eleven digits are read as Unix seconds, e.g. 123456789 becomes 123456789000 ms;
		// other digit strings fall through to the date patterns.
		if (s.matches("\\d{9,11}")) {
			return new Date(Long.parseLong(s) * 1000L);
		}
		// The longest pattern is tried first because parse accepts a matching prefix and ignores
		// the rest, so trying yyyy-MM-dd first would drop the time of every full timestamp.
		String[] patterns = { DATE_TIME, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(s);
			} catch (ParseException e) {
				// next pattern
			}
		}
		return null;
	}

	public static void loadImageView(ImageView view, String url) {
		MainApplication.IMAGE_CACHE.get(url, view);
	}

	public static void showImagePreview(Context context, int index, String[] urls) {
		ImagePreviewActivity.showImagePrivew(context, index, urls);
	}
}

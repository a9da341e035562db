/*
 * Tracks live activities in one static list with class-level locking; getInstance lazily creates
 * an object, but add and remove are static and act on the same shared list either way.
 */
package cn.lorvaria.minecraftchina.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of live activities, added in onCreate and removed in onDestroy.
 */
public class ActivityStats {

	private static final List<Activity> activities = new ArrayList<Activity>();
	private static ActivityStats instance;

	public static synchronized ActivityStats getInstance() {
		if (instance == null) {
			instance = new ActivityStats();
		}
		return instance;
	}

	public static synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}
}

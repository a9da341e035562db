package cn.lorvaria.minecraftchina.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the open activities so they can be finished together.
 */
public class AppManager {

	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * Stacking order decides the order finishAllActivity finishes them.
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Drops the activity from the stack and finishes it if it is not already finishing.
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			// finishActivity removes the peeked activity, so the loop always shrinks the stack and
			// ends; the newest activity is finished first.
			finishActivity(activityStack.peek());
		}
	}
}

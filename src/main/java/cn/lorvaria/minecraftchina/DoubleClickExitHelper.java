/*
 * Turns two back presses into an exit: the first sets isOnKeyBacking, shows a toast and schedules
 * onBackTimeRunnable to clear the flag after EXIT_DELAY. A second press while the flag is set
 * cancels that runnable and the toast, closes every activity through AppManager, then finishes the
 * owning one.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.lorvaria.minecraftchina.util.AppManager;

/**
 * Back pressed twice within two seconds leaves the app; the first press only shows a hint.
 */
public class DoubleClickExitHelper {

	private static final long EXIT_DELAY = 2000;

	private final Activity mActivity;
	private boolean isOnKeyBacking;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Toast mBackToast;
	private final Runnable onBackTimeRunnable = new Runnable() {
		@Override
		public void run() {
			isOnKeyBacking = false;
			if (mBackToast != null) {
				mBackToast.cancel();
			}
		}
	};

	public DoubleClickExitHelper(Activity activity) {
		mActivity = activity;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			// Other keys return false so the caller handles them as usual.
			return false;
		}
		if (isOnKeyBacking) {
			mHandler.removeCallbacks(onBackTimeRunnable);
			if (mBackToast != null) {
				mBackToast.cancel();
			}
			AppManager.getAppManager().finishAllActivity();
			mActivity.finish();
			return true;
		}
		isOnKeyBacking = true;
		mBackToast = Toast.makeText(mActivity, "再按一次退出程序", Toast.LENGTH_SHORT);
		mBackToast.show();
		mHandler.postDelayed(onBackTimeRunnable, EXIT_DELAY);
		return true;
	}
}

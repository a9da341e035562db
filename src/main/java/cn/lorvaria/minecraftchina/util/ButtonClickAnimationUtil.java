/*
 * Chains two 80 ms animations, shrinking the view to 90% and back, and calls the callback from the
 * second end action, so the click runs about 160 ms after the tap, on the UI thread, and not at
 * all if the animation is cancelled.
 */
package cn.lorvaria.minecraftchina.util;

import android.view.View;

/**
 * Presses the clicked view in and out, then runs the click.
 */
public class ButtonClickAnimationUtil {

	private static final long DURATION = 80;

	public static void animateClickView(final View view, final ClickAnimation animation) {
		view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).withEndAction(new Runnable() {
					@Override
					public void run() {
						animation.onClick(view);
					}
				});
			}
		});
	}

	public interface ClickAnimation {
		void onClick(View v);
	}
}

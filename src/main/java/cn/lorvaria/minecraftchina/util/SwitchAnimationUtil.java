/*
 * Staggers an entrance animation across the direct children of a view group, each starting 60 ms
 * after the previous one and lasting 300 ms, so the fifth child (i = 4) starts at 240 ms; a
 * non-group view or an empty group is animated as a whole.
 */
package cn.lorvaria.minecraftchina.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Brings a page's children in one after another with the chosen animation.
 */
public class SwitchAnimationUtil {

	private static final long DURATION = 300;
	private static final long DELAY = 60;

	public enum AnimationType {
		ALPHA, FLIP_HORIZON, SCALE
	}

	public void startAnimation(View root, AnimationType type) {
		if (root instanceof ViewGroup && ((ViewGroup) root).getChildCount() > 0) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				animate(group.getChildAt(i), type, i * DELAY);
			}
		} else {
			animate(root, type, 0);
		}
	}

	/**
	 * Sets the start state at once and animates to the resting value, so each view stays hidden,
	 * edge-on or zero-sized until its delay passes; ALPHA is the default branch.
	 */
	private void animate(View view, AnimationType type, long delay) {
		switch (type) {
		case FLIP_HORIZON:
			view.setRotationY(90f);
			view.animate().rotationY(0f).setStartDelay(delay).setDuration(DURATION);
			break;
		case SCALE:
			view.setScaleX(0f);
			view.setScaleY(0f);
			view.animate().scaleX(1f).scaleY(1f).setStartDelay(delay).setDuration(DURATION);
			break;
		default:
			view.setAlpha(0f);
			view.animate().alpha(1f).setStartDelay(delay).setDuration(DURATION);
			break;
		}
	}
}

package cn.lorvaria.minecraftchina.util;

import android.view.View;

/**
 * Tile clicks: plays the click animation, then hands the view to the listener, as the crafting
 * fragments do with ButtonClickAnimationUtil.
 */
public class ClickUtil {

	public static void handleClick(View v, final View.OnClickListener listener) {
		ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
			@Override
			public void onClick(View view) {
				// The listener receives the animated view, after the press animation has finished.
				listener.onClick(view);
			}
		});
	}
}

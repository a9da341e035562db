/*
 * Adds nothing to TypeClick; it only passes the given activity to its constructor.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;

import cn.lorvaria.minecraftchina.gametools.TypeClick;

/** Back button of FuWuQiPage. */
class FuWuQiBackClickListener extends TypeClick {
	FuWuQiBackClickListener(Activity activity) {
		super(activity);
	}
}

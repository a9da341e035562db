/*
 * Adds nothing to TypeClick; it only passes the given activity to its constructor.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;

import cn.lorvaria.minecraftchina.gametools.TypeClick;

/** Back button of TerraariaComDetails. */
class DetailsBackListener extends TypeClick {
	DetailsBackListener(Activity activity) {
		super(activity);
	}
}

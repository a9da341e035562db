/*
 * Passes the activity to TypeClick, which does all the work; this class adds no behavior of its
 * own.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;

import cn.lorvaria.minecraftchina.gametools.TypeClick;

/** Back button of TerraariaComPage. */
class TerraariaBackListener extends TypeClick {
	TerraariaBackListener(Activity activity) {
		super(activity);
	}
}

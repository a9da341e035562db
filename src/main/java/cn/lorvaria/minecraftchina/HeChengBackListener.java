/*
 * Passes the crafting list's activity to TypeClick for its back button.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;

import cn.lorvaria.minecraftchina.gametools.TypeClick;

/** Back button of HeChenglist. */
class HeChengBackListener extends TypeClick {
	HeChengBackListener(Activity activity) {
		super(activity);
	}
}

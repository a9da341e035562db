package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Controller of a screen built on the crafting layout: shows the screen's own bar of hecheng_list
 * (the tab fragments that share the layout leave it hidden; a screen without that bar, such as
 * GameMainPage, is left as it is). Holds the twelve categories of HeChenglist (the PC table of
 * HeChengPCFragment), in tile order layout_1..layout_12, and opens one as PetsCollectPage with its
 * "typeid" and "title".
 */
public class CraftController {
	/**
	 * Parallel arrays: entry i of TYPEIDS and entry i of TITLES belong to tile i. Both must stay
	 * twelve long and in the same order.
	 */
	static final int[] TYPEIDS = {20349, 5917, 5925, 5924, 6644, 5922, 5921, 5920, 5919, 5918, 5926, 5923};
	static final String[] TITLES = {"综合合成", "基本合成", "物品合成", "染料合成", "红石合成", "食物合成",
			"道具合成", "防具合成", "工具合成", "方块合成", "炼金合成", "其他合成"};

	public CraftController(Activity activity) {
		// Null on screens whose layout has no hecheng_bar; those are left untouched.
		View bar = activity.findViewById(R.id.hecheng_bar);
		if (bar != null) {
			bar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The index must be 0 to 11; any other value throws ArrayIndexOutOfBoundsException.
	 */
	static void openCategory(Activity activity, int index) {
		Intent intent = new Intent(activity, PetsCollectPage.class);
		intent.putExtra("typeid", TYPEIDS[index]);
		intent.putExtra("title", TITLES[index]);
		activity.startActivity(intent);
	}
}

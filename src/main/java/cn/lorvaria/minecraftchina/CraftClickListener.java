/*
 * Maps a tapped crafting tile to its category: finds the view's index among HeChenglist's twelve
 * tile layouts and passes it to CraftController.openCategory.
 */
package cn.lorvaria.minecraftchina;

import android.view.View;

/**
 * Tile click of HeChenglist: the clicked tile's place among layout1..layout12 picks the category.
 */
class CraftClickListener implements View.OnClickListener {
	private final HeChenglist activity;

	CraftClickListener(HeChenglist activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		View[] tiles = {activity.layout1, activity.layout2, activity.layout3, activity.layout4,
				activity.layout5, activity.layout6, activity.layout7, activity.layout8,
				activity.layout9, activity.layout10, activity.layout11, activity.layout12};
		for (int i = 0; i < tiles.length; i++) {
			// Identity match: layout3 gives index 2, opened as 物品合成; a view that is not a tile
			// does nothing.
			if (v == tiles[i]) {
				CraftController.openCategory(activity, i);
				return;
			}
		}
	}
}

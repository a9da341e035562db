/*
 * Opens SearchPage in typeid mode, using the activity given at construction as the launching
 * context.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/** Search button of HeChenglist: searches the crafting articles (综合合成, typeid 20349). */
class HeChengSearchListener implements View.OnClickListener {
	private final Activity activity;

	HeChengSearchListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, SearchPage.class);
		// The index is fixed at 0, so the search always covers the first entry of
		// CraftController.TYPEIDS.
		intent.putExtra("typeid", CraftController.TYPEIDS[0]);
		intent.putExtra("type", "typeid");
		activity.startActivity(intent);
	}
}

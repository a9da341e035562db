package cn.lorvaria.minecraftchina;

import android.content.Intent;
import android.view.View;

/**
 * Search button of GongLuPage: opens SearchPage for the guide type of the current tab, as GLPage does.
 */
class GongLuSearchClickListener implements View.OnClickListener {
	/**
	 * Indexed by the pager's current tab, so its order and length must match GongLuPage's tabs.
	 */
	private static final int[] TYPEIDS = {726, 33988, 33990, 33992};
	private final GongLuPage page;

	GongLuSearchClickListener(GongLuPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(page, SearchPage.class);
		// The current tab decides the typeid, read at click time rather than when the listener is
		// built.
		intent.putExtra("typeid", TYPEIDS[page.viewPager.getCurrentItem()]);
		intent.putExtra("type", "typeid");
		page.startActivity(intent);
	}
}

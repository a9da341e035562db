package cn.lorvaria.minecraftchina;

import android.content.Intent;
import android.view.View;

/**
 * Search button of AnimalPage: opens SearchPage for the creature type of the current tab
 * (友好/敌对/中立生物).
 */
class AnimalSearchClickListener implements View.OnClickListener {
	/**
	 * One entry per tab, in tab order, indexed by the pager's current item, so the pager must not
	 * have more than three pages.
	 */
	private static final int[] TYPEIDS = {30146, 30148, 30150};
	private final AnimalPage page;

	AnimalSearchClickListener(AnimalPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(page, SearchPage.class);
		intent.putExtra("typeid", TYPEIDS[page.viewPager.getCurrentItem()]);
		intent.putExtra("type", "typeid");
		page.startActivity(intent);
	}
}

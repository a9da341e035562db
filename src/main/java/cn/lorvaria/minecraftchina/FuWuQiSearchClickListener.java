package cn.lorvaria.minecraftchina;

import android.content.Intent;
import android.view.View;

/**
 * Search button of FuWuQiPage: opens the server search for the category of the current tab, as
 * KZTJPage does (tabs 0 to 3 are zh, pvp, xyx, sc).
 */
class FuWuQiSearchClickListener implements View.OnClickListener {
	private static final String[] TYPES = {"zh", "pvp", "xyx", "sc"};
	private final FuWuQiPage page;

	FuWuQiSearchClickListener(FuWuQiPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(page, SearchOnlineClassListPage.class);
		int position = page.viewPager.getCurrentItem();
		// A tab beyond the four known ones opens the search with no "type" extra at all.
		if (position < TYPES.length) {
			intent.putExtra("type", TYPES[position]);
		}
		page.startActivity(intent);
	}
}

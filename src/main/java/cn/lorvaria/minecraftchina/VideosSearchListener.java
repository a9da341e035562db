package cn.lorvaria.minecraftchina;

import android.content.Intent;
import android.view.View;

/**
 * Search button of VideosPage: opens SearchPage for the video category of the current tab, as VideoListPage does.
 */
class VideosSearchListener implements View.OnClickListener {
	/**
	 * One typeid per tab of VideosPage, in tab order. The current tab index picks the entry, so
	 * the pager may have at most five pages.
	 */
	private static final int[] TYPEIDS = {30152, 30154, 30156, 30158, 33346};
	private final VideosPage page;

	VideosSearchListener(VideosPage page) {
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

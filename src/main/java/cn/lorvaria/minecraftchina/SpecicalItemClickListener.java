/*
 * Opens NewsDetailActivity for the tapped tile of SpecicalRaiderPage's grid, passing that
 * article's aid and title as extras.
 */
package cn.lorvaria.minecraftchina;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.lorvaria.minecraftchina.data.NewsRaiders;

/** Opens the tapped article of SpecicalRaiderPage. */
class SpecicalItemClickListener implements AdapterView.OnItemClickListener {
	private final SpecicalRaiderPage page;

	SpecicalItemClickListener(SpecicalRaiderPage page) {
		this.page = page;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition asks the grid's current adapter, so a tap after a refresh reads from
		// the new items.
		NewsRaiders item = (NewsRaiders) page.gridView.getItemAtPosition(position);
		Intent intent = new Intent(page, NewsDetailActivity.class);
		intent.putExtra("aid", item.getAid());
		intent.putExtra("title", item.getTitle());
		page.startActivity(intent);
	}
}

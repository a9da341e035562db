/*
 * Turns a tapped row into a NewsDetailActivity launch, passing the aid, title and picture extras
 * that activity reads for its article.
 */
package cn.lorvaria.minecraftchina;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.lorvaria.minecraftchina.data.NewsRaiders;

/** Opens the tapped article of HotCollectActivity. */
class HotCollectItemClickListener implements AdapterView.OnItemClickListener {
	private final HotCollectActivity activity;

	HotCollectItemClickListener(HotCollectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Indexes items directly by position, which relies on the list rows matching the items one
		// to one with no header row before them.
		NewsRaiders item = activity.items.get(position);
		Intent intent = new Intent(activity, NewsDetailActivity.class);
		intent.putExtra("aid", item.getAid());
		intent.putExtra("title", item.getTitle());
		intent.putExtra("litpic", item.getLitpic());
		activity.startActivity(intent);
	}
}

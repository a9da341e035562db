/*
 * Rebuilds SpecicalRaiderPage's grid from its items list, as a task run through the page's
 * MessageHandler. It sets a new RaiderGridAdapter and hides the spinner. The no-result panel then
 * follows whether the list is empty, and the loading footer follows hasNext.
 */
package cn.lorvaria.minecraftchina;

import android.view.View;

import cn.lorvaria.minecraftchina.adapter.RaiderGridAdapter;
import cn.lorvaria.minecraftchina.util.MessageHandler;

/** Shows SpecicalRaiderPage's items in a new grid adapter, or the no-result panel. */
class SpecicalRaiderUiTask implements MessageHandler.HandlerMission {
	private final SpecicalRaiderPage page;

	SpecicalRaiderUiTask(SpecicalRaiderPage page) {
		this.page = page;
	}

	@Override
	public void exec() {
		page.adapter = new RaiderGridAdapter(page, page.items);
		page.gridView.setAdapter(page.adapter);
		page.gridView.setVisibility(View.VISIBLE);
		page.loadingView.setVisibility(View.GONE);
		page.noResultLayout.setVisibility(page.adapter.isEmpty() ? View.VISIBLE : View.GONE);
		// The footer shows only while the server has reported a further page.
		page.loadingLayout.setVisibility(page.hasNext ? View.VISIBLE : View.GONE);
	}
}

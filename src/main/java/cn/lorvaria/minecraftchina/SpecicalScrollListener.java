/*
 * Pages SpecicalRaiderPage's grid. When the scroll state changes with the last item visible, it
 * requests the next page using the page's counter and keyword, and as that request's listener it
 * appends the reply. isLoading blocks a second request while one is pending, and hasNext stops
 * paging after the last page.
 */
package cn.lorvaria.minecraftchina;

import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import cn.lorvaria.minecraftchina.util.MessageHandler;
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.UrlConfig;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the next page of SpecicalRaiderPage's grid once its last tile is shown, and adds it to
 * the grid.
 */
class SpecicalScrollListener implements AbsListView.OnScrollListener, Response.Listener<JSONObject> {
	private final SpecicalRaiderPage page;

	SpecicalScrollListener(SpecicalRaiderPage page) {
		this.page = page;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// All three must hold: the last item is on screen, no request is pending, and the server
		// has said more pages exist.
		if (view.getLastVisiblePosition() == view.getCount() - 1 && !page.isLoading
				&& page.hasNext) {
			page.isLoading = true;
			// The counter moves before the request goes out, so with page 1 shown, page 2 is
			// requested.
			page.page++;
			String url = UrlConfig.BASE_URL + "m=Article&a=lists&pageSize=20&page=" + page.page
					+ "&typeid=" + page.typeId + "&keyword=" + page.keyword;
			JsonObjectRequest request = new SpecicalSearchRequest(page, url, this,
					new SpecicalErrorListener(page));
			request.setShouldCache(true);
			page.requestQueue.add(request);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	public void onResponse(final JSONObject response) {
		try {
			// If the reply has no usable next flag, hasNext keeps its previous value.
			page.hasNext = response.getBoolean("next");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The append and the adapter refresh run inside a task sent through the page's handler,
		// not directly in this callback.
		Message message = Message.obtain();
		message.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				page.items.addAll(NetAddress.getTujianData(response));
				page.isLoading = false;
				// After the last page, the loading footer is hidden.
				if (!page.hasNext) {
					page.loadingLayout.setVisibility(View.GONE);
				}
				page.adapter.notifyDataSetChanged();
			}
		};
		page.handler.sendMessage(message);
	}
}

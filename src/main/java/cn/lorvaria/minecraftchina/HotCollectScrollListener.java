/*
 * Runs when scrolling stops with the last row visible, the activity reports more pages and no
 * request is in flight. It then marks loading, advances the page counter and queues a cached
 * request for list typeid 30361. That request's success and error listeners clear the loading
 * flag.
 */
package cn.lorvaria.minecraftchina;

import android.widget.AbsListView;

import cn.lorvaria.minecraftchina.util.UrlConfig;

import com.android.volley.toolbox.JsonObjectRequest;

/** Asks for the next page of HotCollectActivity's list once its last row is shown. */
class HotCollectScrollListener implements AbsListView.OnScrollListener {
	private final HotCollectActivity activity;

	HotCollectScrollListener(HotCollectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getLastVisiblePosition() == view.getCount() - 1 && !activity.isLoading
				&& activity.hasNext) {
			// The flag is set before queuing, so further scroll events during the request send
			// nothing.
			activity.isLoading = true;
			// The counter moves before the answer arrives, for example from 1 to 2 on the first
			// extra load.
			activity.page++;
			String url = UrlConfig.BASE_URL + "m=Article&a=lists&page=" + activity.page
					+ "&typeid=30361";
			JsonObjectRequest request = new HotCollectRequest(activity, url,
					new HotCollectSuccessListener(activity), new HotCollectErrorListener(activity));
			request.setShouldCache(true);
			activity.requestQueue.add(request);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}

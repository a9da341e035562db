package cn.lorvaria.minecraftchina;

import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.lorvaria.minecraftchina.adapter.GiftListAdapter;
import cn.lorvaria.minecraftchina.api.ResultCallback;
import cn.lorvaria.minecraftchina.gametools.TypeClick;
import cn.lorvaria.minecraftchina.model.GiftCard;
import cn.lorvaria.minecraftchina.util.MessageHandler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * The listeners, callbacks and tasks of GiftPage. Every answer of the gift list
 * ({"errcode","msg","next","data":[gift rows]}) goes through GiftPageResultCallback.
 */

/** Adds the page's gifts, then shows them on the main thread. */
class GiftPageResultCallback implements ResultCallback {
	private final GiftPage page;

	GiftPageResultCallback(GiftPage page) {
		this.page = page;
	}

	@Override
	public void onResult(JSONObject result) {
		JSONArray data = result.optJSONArray("data");
		// Null rows are skipped. A missing data array adds nothing but still updates hasMore.
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject row = data.optJSONObject(i);
			if (row != null) {
				page.gifts.add(new GiftCard(row));
			}
		}
		// A missing "next" counts as false, which ends paging.
		page.hasMore = result.optBoolean("next");
		// loading is cleared before the update is posted, so the next scroll to the end may ask
		// for the following page.
		page.loading = false;
		GiftPage.postUiUpdate(page);
	}

	@Override
	public void onError(String message) {
		// Passed to the main thread, where GiftPageErrorCallback touches the views.
		Message msg = Message.obtain();
		msg.obj = new GiftPageErrorTask(page);
		page.handler.sendMessage(msg);
	}
}

/** The answer to a retry from the broken-network view: drops that view, then as above. */
class GiftPageRetryCallback implements ResultCallback {
	private final GiftPage page;

	GiftPageRetryCallback(GiftPage page) {
		this.page = page;
	}

	@Override
	public void onResult(final JSONObject result) {
		Message msg = Message.obtain();
		msg.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				// The broken-network view is removed first, then the answer is handled like any
				// other.
				page.contentLayout.removeView(page.brokenNetView);
				page.listener.onResult(result);
			}
		};
		page.handler.sendMessage(msg);
	}

	@Override
	public void onError(String message) {
		// A failed retry takes the normal error path; while firstLoad is still set, the
		// broken-network view stays up.
		page.listener.onError(message);
	}
}

/** A failed request, shown on the main thread. */
class GiftPageErrorTask implements MessageHandler.HandlerMission {
	private final GiftPage page;

	GiftPageErrorTask(GiftPage page) {
		this.page = page;
	}

	@Override
	public void exec() {
		// null takes the place of the VolleyError; onErrorResponse does not read it.
		new GiftPageErrorCallback(page).onErrorResponse(null);
	}
}

/** Loads the next page once the list is scrolled to its end. */
class GiftPageScrollListener implements AbsListView.OnScrollListener {
	private final GiftPage page;

	GiftPageScrollListener(GiftPage page) {
		this.page = page;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling stops with the last row, footer included, on screen.
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			GiftPageLoadMoreClickListener.loadNextPage(page);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}

/** The load-more footer. */
class GiftPageLoadMoreClickListener implements View.OnClickListener {
	private final GiftPage page;

	GiftPageLoadMoreClickListener(GiftPage page) {
		this.page = page;
	}

	static void loadNextPage(GiftPage page) {
		// hasMore and loading keep it from asking twice or asking past the end. page is raised
		// before the request and lowered again on failure.
		if (page.hasMore && !page.loading) {
			page.loading = true;
			page.page++;
			page.loadGifts();
		}
	}

	@Override
	public void onClick(View v) {
		loadNextPage(page);
	}
}

/** Shows what the last answer added: the first time it sets up the list. */
class GiftPageUiUpdate implements MessageHandler.HandlerMission {
	private final GiftPage page;

	GiftPageUiUpdate(GiftPage page) {
		this.page = page;
	}

	@Override
	public void exec() {
		// The adapter and footer are attached only once. Before API 19 a footer must be added
		// before setAdapter, which sets this order.
		if (page.firstLoad) {
			page.listAdapter = new GiftListAdapter(page, page.gifts);
			page.giftList.addFooterView(page.giftLoadMoreView);
			page.giftList.setAdapter(page.listAdapter);
			page.giftList.setVisibility(View.VISIBLE);
			page.progressBar.setVisibility(View.GONE);
			page.emptyView.setVisibility(page.gifts.isEmpty() ? View.VISIBLE : View.GONE);
			GiftPage.clearFirstLoad(page);
		} else {
			page.listAdapter.notifyDataSetChanged();
		}
		// The footer goes once there are no more pages; removing it when it is already gone does
		// nothing.
		if (!page.hasMore) {
			page.giftList.removeFooterView(page.giftLoadMoreView);
		}
	}
}

/** GET of one page of the gift list. */
class GiftPageListRequest extends JsonObjectRequest {
	GiftPageListRequest(GiftPage page, String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// The (JSONObject) null cast picks the constructor overload that takes a body, and no body
		// is sent.
		super(Method.GET, url, (JSONObject) null, listener, errorListener);
	}
}

class GiftPageSuccessCallback implements Response.Listener<JSONObject> {
	private final GiftPage page;

	GiftPageSuccessCallback(GiftPage page) {
		this.page = page;
	}

	@Override
	public void onResponse(JSONObject response) {
		// Volley delivers on the main thread; the answer then takes the same path as the form
		// POST.
		page.listener.onResult(response);
	}
}

/** First load: the broken-network view; later pages: a toast, and the page is asked again next time. */
class GiftPageErrorCallback implements Response.ErrorListener {
	private final GiftPage page;

	GiftPageErrorCallback(GiftPage page) {
		this.page = page;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Cleared on both paths so paging is not stuck after a failure.
		page.loading = false;
		if (page.firstLoad) {
			page.progressBar.setVisibility(View.GONE);
			GiftPage.ensureBrokenNetView(page);
			// Added only once, even after repeated failures.
			if (page.brokenNetView.getParent() == null) {
				page.contentLayout.addView(page.brokenNetView, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
			}
		} else {
			// Undoes loadNextPage's increment, so the same page is asked for again.
			page.page--;
			Toast.makeText(page, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
}

/** Asks for the current page by form POST (the path for API 13 and below, and for retries). */
class GiftPageFallbackThread extends Thread {
	private final GiftPage page;
	private final ResultCallback callback;

	/**
	 * Uses the page's normal listener.
	 */
	GiftPageFallbackThread(GiftPage page) {
		this(page, page.listener);
	}

	GiftPageFallbackThread(GiftPage page, ResultCallback callback) {
		this.page = page;
		this.callback = callback;
	}

	@Override
	public void run() {
		GiftPage.requestGifts(page, callback);
	}
}

/** Retry from the broken-network view. */
class GiftPageBrokenNetRefreshClickListener implements View.OnClickListener {
	private final GiftPage page;

	GiftPageBrokenNetRefreshClickListener(GiftPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.progressBar.setVisibility(View.VISIBLE);
		// Brought to the front so it shows above the broken-network view.
		page.progressBar.bringToFront();
		new GiftPageFallbackThread(page, page.retryListener).start();
	}
}

class GiftPageBackClickListener extends TypeClick {
	/**
	 * Hands the page to TypeClick and adds nothing of its own.
	 */
	GiftPageBackClickListener(GiftPage page) {
		super(page);
	}
}

/** Plain stand-in for the banner ad: this build has no ad target for the gift page. */
class GiftPageAdClickListener implements View.OnClickListener {
	GiftPageAdClickListener(GiftPage page) {
	}

	@Override
	public void onClick(View v) {
	}
}

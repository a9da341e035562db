package cn.lorvaria.minecraftchina;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** A failed request of SpecicalRaiderPage: stops the spinner and shows the no-result panel. */
class SpecicalErrorListener implements Response.ErrorListener {
	private final SpecicalRaiderPage page;

	SpecicalErrorListener(SpecicalRaiderPage page) {
		this.page = page;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Clearing isLoading lets the scroll listener request a page again.
		page.isLoading = false;
		page.loadingView.setVisibility(View.GONE);
		page.noResultLayout.setVisibility(View.VISIBLE);
	}
}

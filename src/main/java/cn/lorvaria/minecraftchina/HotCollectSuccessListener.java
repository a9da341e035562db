package cn.lorvaria.minecraftchina;

import com.android.volley.Response;

import org.json.JSONObject;

/** Adds a page to HotCollectActivity's list and lets the next page load. */
class HotCollectSuccessListener implements Response.Listener<JSONObject> {
	private final HotCollectActivity activity;

	HotCollectSuccessListener(HotCollectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONObject response) {
		HotCollectActivity.handleResult(activity, response);
		// Cleared only after the page has been added to the list.
		activity.isLoading = false;
	}
}

package cn.lorvaria.minecraftchina;

import cn.lorvaria.minecraftchina.util.NetAddress;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/** First page of a search of SpecicalRaiderPage: keeps its items and redraws the grid. */
class SpecicalSuccessListener implements Response.Listener<JSONObject> {
	private final SpecicalRaiderPage page;

	SpecicalSuccessListener(SpecicalRaiderPage page) {
		this.page = page;
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			page.hasNext = response.getBoolean("next");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Items are appended, so SpecicalTextWatcher clears them before a new search; postToUi
		// then rebuilds the grid.
		page.items.addAll(NetAddress.getTujianData(response));
		page.isLoading = false;
		page.postToUi();
	}
}

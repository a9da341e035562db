/*
 * Builds a plain JsonObjectRequest for one page of SpecicalRaiderPage's grid.
 */
package cn.lorvaria.minecraftchina;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/** GET request of one page of SpecicalRaiderPage's grid. */
class SpecicalSearchRequest extends JsonObjectRequest {

	SpecicalSearchRequest(SpecicalRaiderPage page, String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// A null body with this constructor makes Volley send the request as a GET.
		super(url, null, listener, errorListener);
	}
}

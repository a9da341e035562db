/*
 * Builds the JSON request for one list page. The null body makes JsonObjectRequest use GET.
 */
package cn.lorvaria.minecraftchina;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/** GET request of one page of HotCollectActivity's list. */
class HotCollectRequest extends JsonObjectRequest {

	HotCollectRequest(HotCollectActivity activity, String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(url, null, listener, errorListener);
	}
}

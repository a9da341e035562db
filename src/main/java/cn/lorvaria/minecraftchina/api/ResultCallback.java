package cn.lorvaria.minecraftchina.api;

import org.json.JSONObject;

/**
 * Receives the answer of an ApiRequest, on the thread that made the request.
 */
public interface ResultCallback {

	void onResult(JSONObject result);

	/**
	 * message is the text of the exception that ended the request.
	 */
	void onError(String message);
}

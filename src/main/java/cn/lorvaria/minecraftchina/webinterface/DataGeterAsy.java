package cn.lorvaria.minecraftchina.webinterface;

import android.content.Context;

/**
 * Data loader: each call runs the request with the given key/value pairs and answers through the
 * callback.
 */
public interface DataGeterAsy {
	/**
	 * All three take the same key/value pairs and answer only through the callback; none returns
	 * the result.
	 */
	void getCommentData(String[][] param, GetDataBackcall backcall, Context context);

	void getData(String[][] param, GetDataBackcall backcall, Context context);

	void getListData(String[][] param, GetDataBackcall backcall, Context context);
}

package cn.lorvaria.minecraftchina;

import android.view.View;

import cn.lorvaria.minecraftchina.util.ToastUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** A failed page of HotCollectActivity: stops the spinner and tells the user. */
class HotCollectErrorListener implements Response.ErrorListener {
	private final HotCollectActivity activity;

	HotCollectErrorListener(HotCollectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.loadingBar.setVisibility(View.GONE);
		ToastUtils.show(activity, "请检查网络是否连接正常");
		// Clearing the flag lets the next scroll to the end send a request again.
		activity.isLoading = false;
	}
}

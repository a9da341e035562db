package cn.lorvaria.minecraftchina.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley queue: MainApplication.queue and MainApplication.requestQueue are the same
 * object. Responses are cached on disk under the app's cache folder.
 */
public class AppRequestQueue extends RequestQueue {

	public AppRequestQueue(Context context) {
		// Nothing is dispatched until start() is called, and this constructor does not call it.
		super(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
	}
}

package cn.lorvaria.minecraftchina;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.lorvaria.minecraftchina.data.GGData;
import cn.lorvaria.minecraftchina.net.AppRequestQueue;
import cn.lorvaria.minecraftchina.util.StringUtils;
import cn.lorvaria.minecraftchina.util.WecInterface;
import cn.lorvaria.minecraftchina.webinterface.DataGeterImpl;
import cn.lorvaria.minecraftchina.webinterface.GetDataBackcall;
import cn.trinea.android.common.service.impl.ImageCache;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.android.volley.RequestQueue;

/**
 * Holds the app-wide statics other classes read; onCreate sets them before any activity starts.
 */
public class MainApplication extends Application {

	/** Ad positions asked from the ad server (m=ad&a=view&id=...). */
	public static final int AD_START_PAGE = 1;
	public static final int AD_BANNER = 2;
	public static final int AD_ONE = 3;

	public static Context gApp;
	/** The app's one Volley queue, under both names. */
	public static RequestQueue queue;
	public static AppRequestQueue requestQueue;
	/** The image cache, under both names; its file table is kept under "IMAGE_CACHE". */
	public static ImageCache IMAGE_CACHE;
	public static ImageCache imageLoader;

	/** Ads loaded by intadvertisementstartpage; null when the server gave none. */
	public static GGData lorvariaAdStart;
	public static GGData lorvariaAdBanner;
	public static GGData lorvariaAdone;

	@Override
	public void onCreate() {
		super.onCreate();
		gApp = this;
		requestQueue = new AppRequestQueue(this);
		requestQueue.start();
		// Both names point at the same started queue, so requests share one set of workers.
		queue = requestQueue;
		IMAGE_CACHE = new ImageCache();
		IMAGE_CACHE.loadDataFromDb(this, "IMAGE_CACHE");
		imageLoader = IMAGE_CACHE;
		FeedbackAPI.init(this, null);
	}

	/**
	 * Loads the start-page ad and the two home ads in the background, then calls success() on the
	 * main thread if a start-page ad came back, else failed().
	 */
	public void intadvertisementstartpage(final WecInterface wecInterface) {
		// Created here so the result is delivered on the main thread, where the callback may touch
		// views.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String umeng = StringUtils.getMetaValue(MainApplication.this, "UMENG_CHANNEL");
				DataGeterImpl geter = new DataGeterImpl();
				// The three loads run one after another on this thread, and success() or failed()
				// follows only after all three.
				lorvariaAdStart = loadAd(geter, AD_START_PAGE, umeng);
				lorvariaAdBanner = loadAd(geter, AD_BANNER, umeng);
				lorvariaAdone = loadAd(geter, AD_ONE, umeng);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Only the start-page ad decides the outcome; the other two may still be
						// null.
						if (lorvariaAdStart != null) {
							wecInterface.success();
						} else {
							wecInterface.failed();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * ad[0] is read right after the call, so only a backcall made before getAdvertisementDataAd
	 * returns counts.
	 */
	private GGData loadAd(DataGeterImpl geter, int aid, String umeng) {
		// A one-element array, because the anonymous callback can only capture effectively final
		// locals.
		final GGData[] ad = new GGData[1];
		geter.getAdvertisementDataAd(aid, umeng, new GetDataBackcall() {
			@Override
			public void backcall(Object object) {
				// Element 1 of the result array holds the ad.
				ad[0] = (GGData) ((Object[]) object)[1];
			}

			@Override
			public void errorBackcall(String msg) {
			}
		}, this);
		return ad[0];
	}
}

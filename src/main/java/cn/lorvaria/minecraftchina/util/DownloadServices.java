/*
 * A started service that downloads each requested file on its own thread into a temporary file,
 * renames it when complete, then on the main thread toasts the outcome and starts the package
 * installer. A counter of running downloads is shared across starts and only changed on the main
 * thread, so the service stops itself when the last download reports back.
 */
package cn.lorvaria.minecraftchina.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.lorvaria.minecraftchina.data.GGData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app of the "addata" extra (GGData.url) to the app's download folder in the
 * background, then opens the installer. Stops when no download is left.
 */
public class DownloadServices extends Service {

	/**
	 * Bound to the main looper so toasts, startActivity and the running counter are all handled on
	 * one thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int running;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final GGData data = intent == null ? null : (GGData) intent.getSerializableExtra("addata");
		if (data == null || data.getUrl() == null) {
			// A start without usable data stops the service only when nothing is downloading;
			// stopSelf(startId) also does nothing if a later start has arrived since.
			if (running == 0) {
				stopSelf(startId);
			}
			return START_NOT_STICKY;
		}
		running++;
		final File file = new File(getDownloadDir(), fileName(data));
		final String name = data.getName() != null ? data.getName() : file.getName();
		ToastUtils.show(this, "开始下载：" + name);
		new Thread() {
			@Override
			public void run() {
				final boolean ok = download(data.getUrl(), file);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							ToastUtils.show(DownloadServices.this, "下载完成：" + name);
							install(file);
						} else {
							ToastUtils.show(DownloadServices.this, "下载失败：" + name);
						}
						if (--running == 0) {
							stopSelf();
						}
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	/**
	 * Prefers the app's external download folder and falls back to an internal folder when
	 * external storage is unavailable and getExternalFilesDir returns null.
	 */
	File getDownloadDir() {
		File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = new File(getFilesDir(), "download");
		}
		dir.mkdirs();
		return dir;
	}

	private static String fileName(GGData data) {
		// The URL's last path segment is kept when it ends in .apk; otherwise the file is named by
		// aid, so a URL ending in /get?id=3 with aid 42 saves as app_42.apk.
		String path = Uri.parse(data.getUrl()).getLastPathSegment();
		if (path != null && path.endsWith(".apk")) {
			return path;
		}
		return "app_" + data.getAid() + ".apk";
	}

	private static boolean download(String url, File file) {
		// The body goes to name.tmp first so a partial download never appears under the final
		// name; the rename publishes it only after every byte is written.
		File tmp = new File(file.getPath() + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return false;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
			return tmp.renameTo(file);
		} catch (Exception e) {
			LogUtil.error(e);
			// On any exception the partial temp file is removed and the download reports failure.
			tmp.delete();
			return false;
		}
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}

/*
 * getDownloadManager starts this service on each call and builds the DownloadManager once, on the
 * application context. onDestroy stores every record before the service ends. The service offers
 * no binding.
 */
package cn.lorvaria.minecraftchina.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

/**
 * Keeps the process alive while downloads run and hands out the one DownloadManager.
 */
public class DownloadService extends Service {

    /**
     * Static: one manager for the whole process, kept after the service is destroyed because
     * onDestroy does not clear it.
     */
    private static DownloadManager DOWNLOAD_MANAGER;

    public static DownloadManager getDownloadManager(Context appContext) {
        // Uses the application context so the manager and its database do not hold a screen's
        // context.
        Context context = appContext.getApplicationContext();
        context.startService(new Intent(context, DownloadService.class));
        if (DOWNLOAD_MANAGER == null) {
            DOWNLOAD_MANAGER = new DownloadManager(context);
        }
        return DOWNLOAD_MANAGER;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (DOWNLOAD_MANAGER != null) {
            try {
                // Errors are only logged, and super.onDestroy still runs.
                DOWNLOAD_MANAGER.backupDownloadInfoList();
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        super.onDestroy();
    }
}

/*
 * Wraps a Context to create and post notifications. On Android O and later, the constructor
 * registers two channels: "default" with low importance and private lockscreen visibility, and
 * "second" with high importance and public visibility. getNotification1 and getNotification2
 * return auto-cancelling builders bound to one channel each, which notify() builds and posts under
 * an id. The NotificationManager is looked up once and cached for every call.
 */
package cn.lorvaria.minecraftchina.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.lorvaria.minecraftchina.R;

public class NotificationUtils extends ContextWrapper {
    /**
     * Filled on first use by getManager and reused afterwards.
     */
    private NotificationManager manager;
    public static final String PRIMARY_CHANNEL="default";
    public static final String SECONDARY_CHANNEL="second";

    /**
     * 在Android O及以上创建两个通知频道。
     * 频道一旦创建完成，其名称、声音、重要性等设置不可再由应用更改。
     */
    @TargetApi(Build.VERSION_CODES.O)
    public NotificationUtils(Context base) {
        super(base);
        // Below API 26 no channels are created. NotificationCompat ignores the channel id there,
        // so the builders still work.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {// 适配O
            //主频道，重要程度设置为low
            NotificationChannel channel = new NotificationChannel(
                    PRIMARY_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);//设置是否应在锁定屏幕上显示此频道的通知
            getManager().createNotificationChannel(channel);

            //第二频道，重要程度设置为high(允许发出声音并且在屏幕上显示预览)
            NotificationChannel channel2 = new NotificationChannel(
                    SECONDARY_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel2.setLightColor(Color.BLUE);
            channel2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//设置是否应在锁定屏幕上显示此频道的通知
            getManager().createNotificationChannel(channel2);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public NotificationCompat.Builder
    getNotification1 (String title,String content) {

        // The application context is used, so the builder does not hold the wrapped base context.
        // With setAutoCancel, tapping the notification dismisses it.
        return new NotificationCompat.Builder(getApplicationContext(), PRIMARY_CHANNEL)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(getSmallIcon())
                .setAutoCancel(true);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public NotificationCompat.Builder getNotification2 (String title, String content) {

        return new NotificationCompat.Builder(getApplicationContext(), SECONDARY_CHANNEL)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(getSmallIcon())
                .setAutoCancel(true);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void notify(int id, NotificationCompat.Builder notification) {
        // Builds on every call. Posting again with the same id replaces the notification shown
        // under that id.
        getManager().notify(id, notification.build());
    }

    public void cancle(int id) {
        // Removes the notification posted under this id, if one is showing.
        getManager().cancel(id);
    }

    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return manager;
    }

    private int getSmallIcon() {
        // Both channels' notifications use the platform's download status icon.
        return android.R.drawable.stat_sys_download;
    }


}

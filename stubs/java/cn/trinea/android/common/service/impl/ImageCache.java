/*
 * Stands in for trinea's android-common (cn.trinea.android.common) ImageCache: a two-level image
 * cache. get(url, imageView) shows the image in the view: from memory at once, else on a worker
 * thread from the file cache or over HTTP (HttpURLConnection, saved to a file). Only the last
 * url asked for a view is shown in it. saveDataToDb/loadDataFromDb keep the url-to-file table
 * in SQLite under a tag, so the files are found again after a restart; clearCache empties both
 * levels and that stored table. display is get under a second name.
 */
package cn.trinea.android.common.service.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageCache {

    private static final String DB_NAME = "trinea_image_cache.db";

    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final Map<String, String> files = new ConcurrentHashMap<String, String>();
    private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageCache");
            t.setDaemon(true);
            return t;
        }
    });
    private File fileDir = new File(System.getProperty("java.io.tmpdir"), "image_cache");

    /**
     * Shows the image at url in view. Returns true when it came from memory at once.
     */
    public boolean get(final String url, final ImageView view) {
        if (TextUtils.isEmpty(url) || view == null) {
            return false;
        }
        synchronized (wanted) {
            wanted.put(view, url);
        }
        Bitmap bitmap = memory.get(url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return true;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = load(url);
                if (loaded == null) {
                    return;
                }
                memory.put(url, loaded);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (wanted) {
                            if (!url.equals(wanted.get(view))) {
                                return;
                            }
                        }
                        view.setImageBitmap(loaded);
                    }
                });
            }
        });
        return false;
    }

    public boolean display(String url, ImageView view) {
        return get(url, view);
    }

    /**
     * Forgets every image: memory, files and the table stored under tag.
     */
    public boolean clearCache(Context context, String tag) {
        memory.evictAll();
        for (String path : files.values()) {
            new File(path).delete();
        }
        files.clear();
        SQLiteDatabase db = open(context);
        try {
            db.delete("image_cache", "tag=?", new String[]{tag});
            return true;
        } finally {
            db.close();
        }
    }

    private Bitmap load(String url) {
        String path = files.get(url);
        if (path != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                return bitmap;
            }
            files.remove(url);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            fileDir.mkdirs();
            File file = new File(fileDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                files.put(url, file.getPath());
            } else {
                file.delete();
            }
            return bitmap;
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Stores the url-to-file table under tag, replacing what was stored there before.
     */
    public boolean saveDataToDb(Context context, String tag) {
        SQLiteDatabase db = open(context);
        try {
            db.beginTransaction();
            db.delete("image_cache", "tag=?", new String[]{tag});
            for (Map.Entry<String, String> entry : files.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("tag", tag);
                values.put("url", entry.getKey());
                values.put("path", entry.getValue());
                db.insert("image_cache", null, values);
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Adds the url-to-file table stored under tag, keeping the entries whose file still exists,
     * and keeps new files beside them.
     */
    public boolean loadDataFromDb(Context context, String tag) {
        fileDir = new File(context.getCacheDir(), "image_cache");
        SQLiteDatabase db = open(context);
        Cursor cursor = db.query("image_cache", new String[]{"url", "path"}, "tag=?", new String[]{tag},
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (new File(cursor.getString(1)).isFile()) {
                    files.put(cursor.getString(0), cursor.getString(1));
                }
            }
            return true;
        } finally {
            cursor.close();
            db.close();
        }
    }

    private static SQLiteDatabase open(Context context) {
        SQLiteDatabase db = context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS image_cache (tag TEXT, url TEXT, path TEXT)");
        return db;
    }
}

/*
 * Stands in for xUtils 2 (com.lidroid.xutils) HttpHandler: one download started by
 * HttpUtils.download. It runs on a worker thread, writes the response over HttpURLConnection
 * into the target file (appending from the file's length with a Range request when autoResume
 * is set), posts every RequestCallBack event to the main thread, and stops on cancel().
 * A download is resumed by starting a new one with autoResume.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    /** The reply to a Range request past the end of the file: nothing is left to load. */
    private static final String MSG_ALREADY_LOADED = "此任务可能已经下载完成了";
    /**
     * This stub fixes the rate of progress events. In xUtils the rate comes from the callback,
     * which defaults to one second and can be changed.
     */
    private static final long LOADING_RATE_MS = 300;

    private final String url;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private volatile RequestCallBack<T> callBack;
    private volatile State state = State.WAITING;
    private volatile boolean cancelled;

    public HttpHandler(String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<T> callBack) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    public void setRequestCallBack(RequestCallBack<T> callBack) {
        this.callBack = callBack;
    }

    public State getState() {
        return state;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        if (cancelled || state == State.SUCCESS || state == State.FAILURE) {
            return;
        }
        // Only a flag is set, so a connect or read that is already blocked runs until its 15 s
        // timeout. xUtils also aborts the request.
        cancelled = true;
        state = State.CANCELLED;
        post(new Event() {
            public void deliver(RequestCallBack<T> cb) {
                cb.onCancelled();
            }
        });
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        state = State.STARTED;
        post(new Event() {
            public void deliver(RequestCallBack<T> cb) {
                cb.onStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            File file = new File(target);
            long start = autoResume && file.isFile() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            final int code = conn.getResponseCode();
            if (code == 416) {
                fail(new HttpException(code, MSG_ALREADY_LOADED), MSG_ALREADY_LOADED);
                return;
            }
            if (code >= 300) {
                String msg = conn.getResponseMessage();
                msg = TextUtils.isEmpty(msg) ? "HTTP " + code : msg;
                fail(new HttpException(code, msg), msg);
                return;
            }
            boolean append = code == 206;
            if (!append) {
                start = 0;
            }
            if (autoRename) {
                String name = fileNameOf(conn);
                if (!TextUtils.isEmpty(name)) {
                    file = new File(file.getParentFile(), name);
                }
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            long length = conn.getContentLengthLong();
            final long total = length < 0 ? -1 : start + length;
            long current = start;
            long lastPost = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    state = State.LOADING;
                    long now = System.currentTimeMillis();
                    if (now - lastPost >= LOADING_RATE_MS) {
                        lastPost = now;
                        postLoading(total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                return;
            }
            postLoading(total, current);
            state = State.SUCCESS;
            @SuppressWarnings("unchecked")
            final ResponseInfo<T> info = new ResponseInfo<T>((T) file, code);
            post(new Event() {
                public void deliver(RequestCallBack<T> cb) {
                    cb.onSuccess(info);
                }
            });
        } catch (IOException e) {
            if (!cancelled) {
                String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                fail(new HttpException(e), msg);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String fileNameOf(HttpURLConnection conn) {
        String disposition = conn.getHeaderField("Content-Disposition");
        if (disposition != null) {
            int i = disposition.indexOf("filename=");
            if (i >= 0) {
                return disposition.substring(i + 9).replace("\"", "").trim();
            }
        }
        // This stub falls back to the last path segment. xUtils renames only when
        // Content-Disposition gives a name.
        String path = conn.getURL().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private void postLoading(final long total, final long current) {
        post(new Event() {
            public void deliver(RequestCallBack<T> cb) {
                cb.onLoading(total, current, false);
            }
        });
    }

    private void fail(final HttpException error, final String msg) {
        state = State.FAILURE;
        post(new Event() {
            public void deliver(RequestCallBack<T> cb) {
                cb.onFailure(error, msg);
            }
        });
    }

    private abstract class Event implements Runnable {
        abstract void deliver(RequestCallBack<T> cb);

        @Override
        public void run() {
            RequestCallBack<T> cb = callBack;
            if (cb != null) {
                deliver(cb);
            }
        }
    }

    private void post(Event event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}

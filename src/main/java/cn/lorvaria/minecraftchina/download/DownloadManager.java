/*
 * Keeps an in-memory list of DownloadInfo records, loaded once from the database in the
 * constructor and mirrored back to it. addNewDownload and resumeDownload both go through start,
 * which creates the target folder, launches an xUtils download and wraps the screen's callback in
 * a ManagerCallBack. That wrapper updates the record on every event and stores it through save,
 * which skips records no longer in the list. stopDownload cancels a transfer but keeps its record;
 * removeDownload cancels it and deletes the record. getDownloadInfo finds a record by title with a
 * linear scan.
 */
package cn.lorvaria.minecraftchina.download;

import android.content.Context;

import cn.lorvaria.minecraftchina.data.NewsRaiders;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the resource downloads and keeps one DownloadInfo per title, saved in the "lorvaria"
 * database the screens also write to.
 */
public class DownloadManager {

    /**
     * The list getDownloadInfo searches and save checks membership in. It is a new ArrayList, not
     * the list findAll returned.
     */
    private final List<DownloadInfo> downloadInfoList;

    private final DbUtils db;

    DownloadManager(Context appContext) {
        // Opens version 1 of the database with an upgrade listener that does nothing, so a version
        // change would migrate nothing.
        db = DbUtils.create(appContext, "lorvaria", 1, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            }
        });
        // If findAll throws, the error is only logged and saved stays null. The null check below
        // covers both that case and a null result, and the manager then starts with an empty list.
        List<DownloadInfo> saved = null;
        try {
            saved = db.findAll(DownloadInfo.class);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
        downloadInfoList = saved == null ? new ArrayList<DownloadInfo>() : new ArrayList<DownloadInfo>(saved);
    }

    /**
     * Compares title with each record's fileName and returns the first match, or null. A record
     * with a null fileName is skipped rather than causing a NullPointerException.
     */
    public DownloadInfo getDownloadInfo(String title) {
        for (DownloadInfo downloadInfo : downloadInfoList) {
            if (downloadInfo.getFileName() != null && downloadInfo.getFileName().equals(title)) {
                return downloadInfo;
            }
        }
        return null;
    }

    /**
     * autoResume and autoRename go straight to the xUtils download call in start. A DbException
     * while removing the earlier record stops the method before the new record is created.
     */
    public void addNewDownload(String url, String fileName, String target,
                               boolean autoResume, boolean autoRename,
                               RequestCallBack<File> callback, NewsRaiders item, int type) throws DbException {
        // One record per title: a download started again replaces the earlier record, which
        // getDownloadInfo would otherwise keep returning.
        DownloadInfo earlier = getDownloadInfo(fileName);
        if (earlier != null) {
            removeDownload(earlier);
        }
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setDownloadUrl(url);
        downloadInfo.setFileName(fileName);
        downloadInfo.setFileSavePath(target);
        downloadInfo.setAutoResume(autoResume);
        downloadInfo.setAutoRename(autoRename);
        downloadInfo.setType(type);
        // Added before start because save ignores records not in the list. If start throws, the
        // record stays in the list without having been stored.
        downloadInfoList.add(downloadInfo);
        start(downloadInfo, callback);
    }

    /**
     * Reuses the stored url, path and options through the same start path as a new download. It
     * does not check the state, so a record must be stopped first or a second transfer starts and
     * replaces the stored handler.
     */
    public void resumeDownload(DownloadInfo downloadInfo, RequestCallBack<File> callback) throws DbException {
        start(downloadInfo, callback);
    }

    /**
     * Cancels any live transfer, then drops the record from the list and the database. The file on
     * disk is left in place.
     */
    public void removeDownload(DownloadInfo downloadInfo) throws DbException {
        HttpHandler<File> handler = downloadInfo.getHandler();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        // Once the record is out of the list, later ManagerCallBack events skip saving, so the
        // deleted row is not written back.
        downloadInfoList.remove(downloadInfo);
        db.delete(downloadInfo);
    }

    /**
     * Keeps the record in the list and the database, marked CANCELLED, so resumeDownload can
     * restart it later.
     */
    public void stopDownload(DownloadInfo downloadInfo) throws DbException {
        HttpHandler<File> handler = downloadInfo.getHandler();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        downloadInfo.setState(HttpHandler.State.CANCELLED);
        db.saveOrUpdate(downloadInfo);
    }

    /**
     * Writes every record with its current state and progress; DownloadService calls this when
     * destroyed. A DbException stops the loop at the failing record.
     */
    public void backupDownloadInfoList() throws DbException {
        for (DownloadInfo downloadInfo : downloadInfoList) {
            db.saveOrUpdate(downloadInfo);
        }
    }

    /**
     * Creates the parent folders first because the download writes straight to fileSavePath; a
     * bare file name has no parent and skips this step. fileSavePath must not be null, since new
     * File(null) throws.
     */
    private void start(DownloadInfo downloadInfo, RequestCallBack<File> callback) throws DbException {
        File parent = new File(downloadInfo.getFileSavePath()).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // WAITING is set before the download call, so a callback arriving during or after the call
        // can move it on to STARTED.
        downloadInfo.setState(HttpHandler.State.WAITING);
        HttpHandler<File> handler = new HttpUtils().download(downloadInfo.getDownloadUrl(),
                downloadInfo.getFileSavePath(), downloadInfo.isAutoResume(),
                downloadInfo.isAutoRename(), new ManagerCallBack(downloadInfo, callback));
        downloadInfo.setHandler(handler);
        db.saveOrUpdate(downloadInfo);
    }

    /** Stores a record's new state, unless the record was removed meanwhile. */
    private void save(DownloadInfo downloadInfo) {
        // contains uses equals, which DownloadInfo does not override, so this is an identity check
        // against the exact record object.
        if (!downloadInfoList.contains(downloadInfo)) {
            return;
        }
        try {
            db.saveOrUpdate(downloadInfo);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * Keeps the record's state and progress current and passes every event on to the screen's
     * callback, which screens swap as rows and pages come and go.
     */
    public class ManagerCallBack extends RequestCallBack<File> {

        private final DownloadInfo downloadInfo;

        /**
         * Not final: setBaseCallBack lets a screen attach its callback to a running download. When
         * it is null, events only update the record.
         */
        private RequestCallBack<File> baseCallBack;

        private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
            this.downloadInfo = downloadInfo;
            this.baseCallBack = baseCallBack;
        }

        public RequestCallBack<File> getBaseCallBack() {
            return baseCallBack;
        }

        public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
            this.baseCallBack = baseCallBack;
        }

        @Override
        public Object getUserTag() {
            // The tag lives on the screen's callback, so it changes when the base callback is
            // swapped. With no base callback, getUserTag gives null and setUserTag drops the tag.
            return baseCallBack == null ? null : baseCallBack.getUserTag();
        }

        @Override
        public void setUserTag(Object userTag) {
            if (baseCallBack != null) {
                baseCallBack.setUserTag(userTag);
            }
        }

        @Override
        public void onStart() {
            // Each handler updates and saves the record before forwarding, so a screen reading the
            // record inside its callback already sees the new state.
            downloadInfo.setState(HttpHandler.State.STARTED);
            save(downloadInfo);
            if (baseCallBack != null) {
                baseCallBack.onStart();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            downloadInfo.setState(HttpHandler.State.LOADING);
            // For example, total 2048000 and current 512000 store a file length of 2048000 and a
            // progress of 512000, which is 25%.
            downloadInfo.setFileLength(total);
            downloadInfo.setProgress(current);
            save(downloadInfo);
            if (baseCallBack != null) {
                baseCallBack.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            downloadInfo.setState(HttpHandler.State.SUCCESS);
            save(downloadInfo);
            if (baseCallBack != null) {
                baseCallBack.onSuccess(responseInfo);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // The record keeps the progress and file length from the last onLoading, so it still
            // shows where the transfer stopped.
            downloadInfo.setState(HttpHandler.State.FAILURE);
            save(downloadInfo);
            if (baseCallBack != null) {
                baseCallBack.onFailure(error, msg);
            }
        }

        @Override
        public void onCancelled() {
            // stopDownload has already set CANCELLED by the time this arrives, so the state ends
            // CANCELLED either way.
            downloadInfo.setState(HttpHandler.State.CANCELLED);
            save(downloadInfo);
            if (baseCallBack != null) {
                baseCallBack.onCancelled();
            }
        }
    }
}

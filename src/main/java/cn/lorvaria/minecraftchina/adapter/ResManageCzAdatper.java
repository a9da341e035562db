/*
 * Backs a list of downloadable archives, one row per NewsRaiders entry, with a button and progress
 * bar bound to a shared DownloadManager. getView looks up each entry's DownloadInfo by title,
 * reuses row holders, and puts a weak reference to the holder into the running request's callback,
 * so download events redraw the row that currently shows that entry. A click on the row button
 * reads the current state and starts, pauses, resumes, restarts or opens the download. Every
 * archive lives at downPath plus the title plus ".zip", so the title is the key for both the
 * manager and the file. A finished archive is unpacked on a background thread, and a completion
 * toast is posted back through a handler on the main looper.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.download.DownloadInfo;
import cn.lorvaria.minecraftchina.download.DownloadManager;
import cn.lorvaria.minecraftchina.download.DownloadService;
import cn.lorvaria.minecraftchina.util.MessageHandler;
import cn.lorvaria.minecraftchina.util.ToastUtils;
import cn.lorvaria.minecraftchina.util.UpdateManager;
import cn.lorvaria.minecraftchina.view.NumberProgressBar;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ResManageCzAdatper extends BaseAdapter {
    public static Map<String, HttpHandler<File>> map = new HashMap<String, HttpHandler<File>>();

    /**
     * May be null; getCount and getItem then treat the list as empty.
     */
    private List<NewsRaiders> list;
    private Context context;
    private DownloadManager downloadManager;
    /**
     * Passed through unchanged to every addNewDownload call.
     */
    private int type;
    /**
     * Only decides whether the rank label is shown: 0 hides it, any other value shows it.
     */
    private int pagetype;
    private DbUtils db;
    /**
     * Bound to the main looper so the unzip thread in onSuccess can hand its completion toast back
     * to the UI thread.
     */
    private Handler messageHandler;

    /**
     * Static, so it is shared by all instances, and each constructor call overwrites it for every
     * adapter.
     */
    public static String downPath = Environment
            .getExternalStorageDirectory() + "/mineCraftdownload/cz/";

    public ResManageCzAdatper(Context context, List<NewsRaiders> list, int type,
                              int pagetype) {
        this.list = list;
        this.context = context;
        this.type = type;
        this.pagetype = pagetype;
        // Without a context no database is opened and db stays null; db is only used when a
        // finished archive is opened.
        if (context != null) {
            db = DbUtils.create(context, "lorvaria", 1, new DbUtils.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                }
            });
        }
        // When external storage is not mounted, archives go under the app's private data directory
        // instead.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            downPath = Environment.getExternalStorageDirectory()
                    + "/mineCraftdownload/cz/";
        } else {
            downPath = "/data/data/cn.lorvaria.minecraftchina/mineCraftdownload/cz/";
        }
        messageHandler = new MessageHandler(Looper.getMainLooper());
        downloadManager = DownloadService.getDownloadManager(context);

    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (list != null) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The entry's title is the lookup key in the manager; a null DownloadInfo means this entry
        // was never queued.
        final NewsRaiders data = list.get(position);
        final DownloadInfo downloadInfo = downloadManager.getDownloadInfo(data.getTitle());

        DownloadItemViewHolder holder = null;

        // A fresh row is inflated, its views are injected into a new holder and drawn once; a
        // recycled row's holder is rebound to the new entry through update, which redraws it.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.map_list_item_view,
                    null);
            holder = new DownloadItemViewHolder(downloadInfo, data, position);
            ViewUtils.inject(holder, convertView);
            holder.refresh();
            convertView.setTag(holder);
        } else {
            holder = (DownloadItemViewHolder) convertView.getTag();
            holder.update(downloadInfo, data, position);
        }

        // Only a live request has a handler; its callback is the one that will report progress for
        // this entry.
        if (downloadInfo != null) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                RequestCallBack<File> callBack = handler.getRequestCallBack();
                if (callBack instanceof DownloadManager.ManagerCallBack) {
                    DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
                    // The manager callback forwards events to a base callback; a missing one or
                    // one of another type is replaced so this adapter's rows get the events. The
                    // list is redrawn only in the replacement case.
                    if (managerCallBack.getBaseCallBack() == null) {
                        managerCallBack.setBaseCallBack(new DownloadRequestCallBack(downloadInfo, data));
                    }
                    if (managerCallBack.getBaseCallBack() instanceof DownloadRequestCallBack) {
                    } else {
                        managerCallBack.setBaseCallBack(new DownloadRequestCallBack(downloadInfo, data));
                        notifyDataSetChanged();
                    }
                }
                // The callback holds the holder weakly, so a row that scrolls away and is recycled
                // is not kept alive by a running download.
                callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(holder));
            } else {
                // With no running request, no callback will redraw this row, so it is drawn from
                // the stored state now.
                holder.refresh();
            }
        } else {
            holder.refresh();
        }
        return convertView;
    }

    /**
     * Holds one row's views plus the entry, download record and list position they currently show;
     * views are filled by ViewUtils injection after construction.
     */
    public class DownloadItemViewHolder {

        private DownloadInfo downloadInfo;
        private NewsRaiders news;
        private int position;

        @ViewInject(R.id.app_list_item_name_text1)
        TextView txttitle;

        @ViewInject(R.id.app_list_item_ico_img)
        ImageView icon;

        @ViewInject(R.id.writer)
        TextView writertxt;

        @ViewInject(R.id.tv_sizes)
        TextView tvSizes;

        @ViewInject(R.id.tv_time)
        TextView txtTime;

        @ViewInject(R.id.progress_bar)
        NumberProgressBar progressBar;

        @ViewInject(R.id.download_btn_xiazai)
        Button stopBtn;

        @ViewInject(R.id.tv_typename)
        TextView tvTypename;

        @ViewInject(R.id.tv_vision)
        TextView tvVision;

        @ViewInject(R.id.tv_top)
        TextView tvTop;

        public DownloadItemViewHolder(DownloadInfo downloadInfo,
                                      NewsRaiders news, int position) {
            this.downloadInfo = downloadInfo;
            this.news = news;
            this.position = position;
        }

        /**
         * Called when a recycled row is rebound; all three values change together and the row is
         * redrawn at once.
         */
        public void update(DownloadInfo downloadInfo, NewsRaiders news,
                           int position) {
            this.downloadInfo = downloadInfo;
            this.news = news;
            this.position = position;
            refresh();
        }

        /**
         * Redraws the whole row from the current entry and download record; it is called from
         * getView and from download callbacks.
         */
        public void refresh() {
            if (news.getLitpic() != null) {
                MainApplication.IMAGE_CACHE.get(news.getLitpic(), icon);
            }
            txttitle.setText(news.getShortTitle());
            // The click value is scaled by ten before display. For example, 1500 gives 15000,
            // shown as 1.5 ten-thousands; 250 gives 2500, shown as 2.5 thousands; 50 gives 500,
            // shown as is.
            float shownCount = news.getClick() * 10;
            if (shownCount > 10000) {
                writertxt.setText("下载" + shownCount / 10000 + "万次");
            } else if (shownCount > 1000) {
                writertxt.setText("下载" + shownCount / 1000 + "千次");
            } else {
                writertxt.setText("下载" + news.getClick() * 10 + "次");
            }

            tvVision.setText(news.getVersion());
            tvTypename.setText(news.getTypename());
            txtTime.setText(news.getDesc());
            tvSizes.setText(news.getSize());
            // The rank label is hidden for page type 0 but is still coloured and numbered below.
            if (pagetype == 0) {
                tvTop.setVisibility(View.GONE);
            } else {
                tvTop.setVisibility(View.VISIBLE);
            }
            // The first three positions get their own colours and every later one gets grey; the
            // shown rank is position plus one, so position 0 reads "1".
            if (position == 0) {
                tvTop.setTextColor(Color.parseColor("#FF4141"));
            } else if (position == 1) {
                tvTop.setTextColor(Color.parseColor("#DF8F07"));
            } else if (position == 2) {
                tvTop.setTextColor(Color.parseColor("#5EBC2F"));
            } else {
                tvTop.setTextColor(Color.parseColor("#606060"));
            }
            tvTop.setText(position + 1 + "");

            if (downloadInfo != null) {
                // Percentage of bytes received, for example 512 of 2048 gives 25; a zero or
                // unknown length shows an empty bar and avoids dividing by zero.
                if (downloadInfo.getFileLength() > 0) {
                    progressBar.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo
                            .getFileLength()));
                    LogUtils.i("下载中"
                            + (int) (downloadInfo.getProgress() * 100 / downloadInfo
                            .getFileLength()));
                } else {
                    progressBar.setProgress(0);
                }

                // The button defaults to "download" and each state below may relabel it.
                stopBtn.setVisibility(View.VISIBLE);
                stopBtn.setText("下载");
                HttpHandler.State state = downloadInfo.getState();
                // A null handler means no request is live in this session, so waiting or started
                // entries read "download" and loading ones read "continue" rather than "prepare"
                // or "pause".
                switch (state) {
                    case WAITING:
                        if (downloadInfo.getHandler() == null) {
                            stopBtn.setText("下载");
                            progressBar.setVisibility(View.GONE);
                        } else {
                            stopBtn.setText("准备");
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        break;
                    case STARTED:
                        if (downloadInfo.getHandler() == null) {
                            stopBtn.setText("下载");
                            progressBar.setVisibility(View.GONE);
                        } else {
                            stopBtn.setText("准备");
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        break;
                    case LOADING:
                        if (downloadInfo.getHandler() == null) {
                            stopBtn.setText("继续");
                            progressBar.setVisibility(View.GONE);
                        } else {
                            stopBtn.setText("暂停");
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        break;
                    // A cancelled entry whose partial archive is still on disk can be continued;
                    // without it the download must start over.
                    case CANCELLED:
                        File filezip = new File(
                                downPath + news.getTitle()
                                        + ".zip");
                        if (filezip.exists()) {
                            stopBtn.setText("继续");
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            stopBtn.setText("下载");
                            progressBar.setVisibility(View.GONE);
                        }
                        break;
                    case FAILURE:
                        stopBtn.setText("继续");
                        progressBar.setVisibility(View.GONE);
                        break;
                    // A record marked finished whose archive has been deleted is dropped from the
                    // manager, and the list is redrawn so the row shows as never downloaded.
                    case SUCCESS:
                        File file = new File(downPath
                                + news.getTitle() + ".zip");
                        if (file.exists()) {
                            stopBtn.setText("打开");
                            progressBar.setVisibility(View.GONE);
                        } else {
                            try {
                                downloadManager.removeDownload(downloadInfo);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            stopBtn.setText("下载");
                            progressBar.setVisibility(View.GONE);
                            notifyDataSetChanged();
                        }
                        break;
                }
            } else {
                stopBtn.setText("下载");
                progressBar.setVisibility(View.GONE);
            }

        }

        /**
         * Handles the row button; what it does depends on the entry's state at the moment of the
         * click.
         */
        @OnClick(R.id.download_btn_xiazai)
        public void stop(View view) {
            // The record is fetched again because the holder's copy can be stale or null while the
            // manager has since changed it.
            downloadInfo = downloadManager.getDownloadInfo(news.getTitle());
            if (downloadInfo != null) {
                HttpHandler.State state = downloadInfo.getState();
                switch (state) {
                    // WAITING and STARTED without a handler have no running request either and run
                    // on into LOADING, which resumes them.
                    case WAITING:

                        progressBar.setVisibility(View.VISIBLE);
                        if (downloadInfo.getHandler() != null) {
                            break;
                        }
                    case STARTED:
                        progressBar.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                        if (downloadInfo.getHandler() != null) {
                            break;
                        }
                    case LOADING:
                        // With no live request, a partial archive on disk is resumed; otherwise
                        // the old record is removed and the download is queued anew at the same
                        // path.
                        if (downloadInfo.getHandler() == null) {
                            File file = new File(downPath + news.getTitle() + ".zip");
                            if (file.exists()) {
                                try {
                                    downloadManager.resumeDownload(downloadInfo,
                                            new DownloadRequestCallBack(downloadInfo, news));
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                try {
                                    downloadManager.removeDownload(downloadInfo);
                                    downloadManager.addNewDownload(news.getDownios(),
                                            news.getTitle(), downPath
                                                    + news.getTitle() + ".zip", true, false,
                                            new DownloadRequestCallBack(downloadInfo, news), news, type);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            // A live loading request is paused by this click.
                            try {
                                downloadManager.stopDownload(downloadInfo);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        notifyDataSetChanged();
                        break;
                    // Same resume-or-restart rule as an idle loading entry, with the bar shown
                    // straight away.
                    case CANCELLED:
                        File file = new File(
                                downPath + news.getTitle()
                                        + ".zip");
                        if (file.exists()) {
                            try {
                                downloadManager.resumeDownload(downloadInfo,
                                        new DownloadRequestCallBack(downloadInfo, news));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                downloadManager.removeDownload(downloadInfo);
                                downloadManager
                                        .addNewDownload(
                                                news.getDownios(),
                                                news.getTitle(),
                                                downPath + news.getTitle() + ".zip",
                                                true, false,
                                                new DownloadRequestCallBack(
                                                        downloadInfo, news), news, type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        progressBar.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                        break;
                    case FAILURE:
                        // Same resume-or-restart rule as CANCELLED; the list is redrawn so the new
                        // callback gets this row.
                        try {
                            File file1 = new File(downPath + news.getTitle() + ".zip");
                            if (file1.exists()) {
                                downloadManager.resumeDownload(downloadInfo,
                                        new DownloadRequestCallBack(downloadInfo, news));
                            } else {
                                downloadManager.removeDownload(downloadInfo);
                                downloadManager.addNewDownload(news.getDownios(),
                                        news.getTitle(), downPath
                                                + news.getTitle() + ".zip", true, false,
                                        new DownloadRequestCallBack(downloadInfo, news), news, type);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        notifyDataSetChanged();
                        break;
                    case SUCCESS:
                        File file2 = new File(
                                downPath + news.getTitle()
                                        + ".zip");
                        // A finished archive is present, so the button opens the target app
                        // instead of downloading.
                        if (file2.exists()) {
                            stopBtn.setText("打开");
                            progressBar.setVisibility(View.GONE);
                            //杀掉应用
                            ActivityManager activityManager = (ActivityManager) context
                                    .getSystemService(Context.ACTIVITY_SERVICE);
                            activityManager.killBackgroundProcesses("com.mojang.minecraftpe");
                            //打开我的世界
                            Intent intent = context
                                    .getPackageManager()
                                    .getLaunchIntentForPackage(
                                            "com.mojang.minecraftpe");
                            // A null launch intent means the package is not installed, and the
                            // user gets a notice dialog instead.
                            if (intent != null) {
                                context.startActivity(intent);
                            } else {
                                UpdateManager.getUpdateManager().showNoticegameDialog(
                                        context);
                            }
                            // The record is written back as finished through this adapter's own
                            // database handle.
                            try {
                                downloadInfo.setState(HttpHandler.State.SUCCESS);
                                db.saveOrUpdate(downloadInfo);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The archive is missing although the record says finished, so the
                            // record is dropped and the download restarts.
                            try {
                                downloadManager.removeDownload(downloadInfo);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            stopBtn.setText("下载");
                            progressBar.setVisibility(View.GONE);
                            notifyDataSetChanged();
                            // An empty file is created at the target path before the new download
                            // is queued.
                            File file1 = new File(
                                    downPath + news.getTitle()
                                            + ".zip");
                            if (!file1.exists()) {
                                try {
                                    file1.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                downloadManager.addNewDownload(
                                        news.getDownios(),
                                        news.getTitle(),
                                        downPath + news.getTitle() + ".zip",
                                        true, false, new DownloadRequestCallBack(
                                                downloadInfo, news), news, type);
                                progressBar.setVisibility(View.VISIBLE);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            } else {
                // The entry was never queued: an empty target file is created and a new download
                // is added. The callback gets the null record found above.
                try {
                    File file = new File(downPath + news.getTitle() + ".zip");
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    downloadManager.addNewDownload(news.getDownios(),
                            news.getTitle(), downPath + news.getTitle() + ".zip", true, false,
                            new DownloadRequestCallBack(downloadInfo, news), news, type);
                    progressBar.setVisibility(View.VISIBLE);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // The list is redrawn so getView can attach this row's holder to the new request's
                // callback.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a download address by appending the aid and token as query parameters to a fixed
     * endpoint.
     */
    public static String getDowmloadUrl(int aid, String token) {
        return "http://api.example/index.php?m=android&a=download&aid=" + aid + "&token=" + token;
    }

    /**
     * Receives events for one entry's request and redraws whichever holder getView last stored in
     * its user tag.
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {

        private DownloadInfo downloadInfo;
        private NewsRaiders news;

        public DownloadRequestCallBack(DownloadInfo downloadInfo,
                                       NewsRaiders news) {
            this.downloadInfo = downloadInfo;
            this.news = news;
        }

        /**
         * Does nothing until getView has set the tag, or once the holder has been
         * garbage-collected.
         */
        @SuppressWarnings("unchecked")
        private void refreshListItem() {
            if (userTag == null)
                return;
            WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
            DownloadItemViewHolder holder = tag.get();
            if (holder != null) {
                holder.refresh();
            }
        }

        @Override
        public void onStart() {
            refreshListItem();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            LogUtils.i("下载中..............");
            refreshListItem();
        }

        /**
         * Redraws the row, tells the user where the archive is, then unpacks it off the UI thread.
         */
        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            refreshListItem();
            ToastUtils.show(context, "文件下载到：" + downPath + "目录下");
            ToastUtils.show(context, "开始解压");
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Extracts the archive at the entry's path into a worlds folder under
                        // external storage; the destination ignores downPath.
                        ResManageAdatper.extractWithin(new ZipFile(downPath + news.getTitle() + ".zip"),
                                Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftWorlds");
                        // The completion toast is wrapped in a mission and posted to the
                        // main-looper handler, since the toast cannot be shown from this worker
                        // thread.
                        Message message = Message.obtain();
                        message.obj = new MessageHandler.HandlerMission() {

                            @Override
                            public void exec() {
                                ToastUtils.show(context, "解压完成");
                            }
                        };
                        messageHandler.sendMessage(message);
                    } catch (ZipException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Shows the failure message passed in by the HTTP library, then redraws the row so the
            // button reads "continue".
            ToastUtils.show(context, msg);
            refreshListItem();
        }

        @Override
        public void onCancelled() {
            // A cancel only redraws the row; the partial archive stays on disk so a later click
            // can resume it.
            refreshListItem();
        }
    }

}

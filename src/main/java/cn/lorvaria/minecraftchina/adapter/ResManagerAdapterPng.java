/*
 * Lists skin resources as rows that show each item's icon, title, download count, version, type,
 * description, size and an optional rank, with a button and progress bar tied to that item's
 * download. getView looks up the item's DownloadInfo by title in the DownloadManager and binds it
 * into a recycled DownloadItemViewHolder. When the download has a live handler, getView also hooks
 * a DownloadRequestCallBack onto it, so progress events redraw the row through a weak reference to
 * its holder. The button handler reads the current state and then starts, pauses, resumes,
 * restarts or opens the download, and asks the list to redraw. Downloads are saved as title-based
 * .png files under the static downPath.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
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

public class ResManagerAdapterPng extends BaseAdapter
{
    public static Map<String, HttpHandler<File>> map = new HashMap<String, HttpHandler<File>>();
    /**
     * Shared by every instance and reassigned by each constructor, so skinFilePath uses the
     * storage root chosen by the most recently built adapter.
     */
    public static String downPath = Environment.getExternalStorageDirectory() + "/mineCraftdownload/Skin/";
    private Context context;
    private Handler messageHandler;
    private List<NewsRaiders> list;
    /**
     * Passed on to addNewDownload with every download this adapter starts.
     */
    private int type;
    /**
     * A value of 0 hides the rank label in every row; any other value shows it.
     */
    private int pagetype;
    private DownloadManager downloadManager;
    private DbUtils db;

    public ResManagerAdapterPng(Context context, List<NewsRaiders> list, int type, int pagetype)
    {
        this.list = list;
        this.context = context;
        this.type = type;
        this.pagetype = pagetype;
        if (context != null)
        {
            // The database handle is created only when a context is given, and its upgrade
            // listener does nothing. The button handler uses it to save a SUCCESS state.
            db = DbUtils.create(context, "lorvaria", 1, new DbUtils.DbUpgradeListener()
            {
                @Override
                public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion)
                {

                }
            });
        }
        // When external storage is mounted, files go under its root; otherwise they go under the
        // app's data directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            downPath = Environment.getExternalStorageDirectory() + "/mineCraftdownload/Skin/";
        } else
        {
            downPath = "/data/data/cn.lorvaria.minecraftchina" + "/mineCraftdownload/Skin/";
        }
        messageHandler = new MessageHandler(Looper.getMainLooper());
        downloadManager =  DownloadService.getDownloadManager(context);
    }
    @Override
    public int getCount()
    {
        // A null list counts as empty, so the list shows no rows instead of failing.
        if(list != null)
        {
            return list.size();
        }else{
            return 0;
        }
    }
    @Override
    public Object getItem(int position)
    {
        if (list != null)
        {
            return list.get(position);
        } else
        {
            return null;
        }
    }
    @Override
    public long getItemId(int position)
    {
        // Positions double as ids, so an item's id changes when the list is reordered.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Download records are keyed by item title, so two items with the same title share one
        // DownloadInfo and one file.
        NewsRaiders news = list.get(position);
        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(news.getTitle());
        DownloadItemViewHolder downloadItemViewHolder;
        // A new row is inflated and its views are bound by field injection. A recycled row reuses
        // the holder stored in its tag and is rebound to this position's item and download.
        if (convertView == null)
        {
		/*加载单项布局*/
            convertView = View.inflate(context, R.layout.map_list_item_view, null);
            downloadItemViewHolder = new DownloadItemViewHolder(downloadInfo, news, position);
            ViewUtils.inject(downloadItemViewHolder, convertView);
            convertView.setTag(downloadItemViewHolder);
            // A fresh holder shows nothing until refresh fills its views from the item.
            downloadItemViewHolder.refresh();
        } else
        {
            downloadItemViewHolder = (DownloadItemViewHolder) convertView.getTag();
            downloadItemViewHolder.update(downloadInfo, news, position);
        }
        // Only a download with a live handler sends progress events; rows without one are drawn
        // once from the stored state.
        if (downloadInfo != null)
        {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null)
            {
                RequestCallBack<File> callBack = handler.getRequestCallBack();
                if (callBack != null && callBack instanceof DownloadManager.ManagerCallBack)
                {
                    DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
                    // The manager's callback forwards events to a base callback. That base
                    // callback is replaced whenever it is missing or of another class, so events
                    // from this download always reach a DownloadRequestCallBack.
                    if (managerCallBack.getBaseCallBack() == null)
                    {
                        managerCallBack.setBaseCallBack(new DownloadRequestCallBack(downloadInfo, news));
                    }
                    if (!(managerCallBack.getBaseCallBack() instanceof DownloadRequestCallBack))
                    {
                        managerCallBack.setBaseCallBack(new DownloadRequestCallBack(downloadInfo, news));
                    }
                }
                // The tag is reset on every bind because holders are recycled, so events update
                // whichever holder last showed this download. The weak reference keeps a row that
                // has scrolled away from being held in memory.
                callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(downloadItemViewHolder));
            } else
            {
                downloadItemViewHolder.refresh();
            }
        } else
        {
            downloadItemViewHolder.refresh();
        }
        return convertView;
    }
    /**
     * Bridges download events to the row UI: start, progress, success, failure and cancel each
     * redraw the holder found in userTag, and a failure also shows the error message as a toast.
     */
    private class DownloadRequestCallBack extends RequestCallBack<File>
    {
        private DownloadInfo downloadInfo;
        private NewsRaiders news;

        public DownloadRequestCallBack(DownloadInfo downloadInfo, NewsRaiders news)
        {
            this.downloadInfo = downloadInfo;
            this.news = news;
        }
        private void refreshListItem()
        {
            // With no tag there is no row to update, so the event is dropped.
            if (userTag == null)
            {
                return;
            }
            // A cleared reference means the holder was collected, so there is nothing to redraw.
            DownloadItemViewHolder holder = ((WeakReference<DownloadItemViewHolder>) userTag).get();
            if (holder != null)
            {
                holder.refresh();
            }

        }
        @Override
        public void onStart()
        {
            refreshListItem();
        }
        //下载中的回调函数
        @Override
        public void onLoading(long total, long current, boolean isUploading)
        {
            LogUtils.i("下载中..............");
            refreshListItem();
        }
        @Override
        public void onSuccess(ResponseInfo<File> responseInfo)
        {
            refreshListItem();
        }
        @Override
        public void onFailure(HttpException error, String msg)
        {
            ToastUtils.show(context, msg);
            refreshListItem();
        }

        @Override
        public void onCancelled()
        {
            refreshListItem();
        }
    }
    /**
     * Holds the injected views of one row, together with the item, download and position it
     * currently shows. getView rebinds it through update when its row is recycled.
     */
    public class DownloadItemViewHolder
    {

        private DownloadInfo downloadInfo;
        private NewsRaiders news;
        private int position;
        @ViewInject(R.id.app_list_item_name_text1)
        TextView txttitle;
        @ViewInject(R.id.writer)
        TextView writertxt;
        @ViewInject(R.id.tv_time)
        TextView txtTime;
        @ViewInject(R.id.download_btn_xiazai)
        Button stopBtn;

        @ViewInject(R.id.progress_bar)
        NumberProgressBar progressBar;

        @ViewInject(R.id.app_list_item_ico_img)
        ImageView icon;

        @ViewInject(R.id.tv_top)
        TextView tvTop;

        @ViewInject(R.id.tv_vision)
        TextView tvVision;

        @ViewInject(R.id.tv_typename)
        TextView tvTypename;

        @ViewInject(R.id.tv_sizes)
        TextView tvSizes;

        /**
         * Click handler for the row button, bound by injection. It pauses a live transfer and
         * resumes a stopped one when its partial file exists; otherwise it drops the record and
         * starts over. On SUCCESS it opens the game, or downloads the file again if it is missing.
         */
        @OnClick(R.id.download_btn_xiazai)
        public void stop(View view)
        {
            // The record is fetched again by title because the bound one may be out of date, and
            // the result replaces the holder's copy.
            downloadInfo = downloadManager.getDownloadInfo(news.getTitle());
            if (downloadInfo != null)
            {
                //下载信息不为空
                HttpHandler.State state = downloadInfo.getState();

                switch (state)
                {
                    //等待
                    // WAITING and STARTED without a handler have no live transfer either and run
                    // on into LOADING, which resumes them.
                    case WAITING:
                        progressBar.setVisibility(View.VISIBLE);
                        if (downloadInfo.getHandler() != null)
                        {
                            break;
                        }
                    case STARTED:
                        progressBar.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                        if (downloadInfo.getHandler() != null)
                        {
                            break;
                        }
                    case LOADING:
                        // No handler means nothing is transferring, so the download resumes from
                        // the partial file if one exists, or the record is dropped and a new
                        // download is added. With a handler the transfer is live and gets paused.
                        if (downloadInfo.getHandler() == null)
                        {
                            File file = new File(skinFilePath(news.getTitle()));
                            if (file.exists())
                            {
                                try
                                {
                                    downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack(downloadInfo, news));
                                } catch (DbException e)
                                {
                                    e.printStackTrace();
                                }
                            } else
                            {
                                try
                                {
                                    downloadManager.removeDownload(downloadInfo);
                                    // Each new download gets the item's download address, its
                                    // title as the key, the title-based target path and the
                                    // adapter's type.
                                    downloadManager.addNewDownload(news.getDownios(), news.getTitle(), skinFilePath(news.getTitle()), true, false, new DownloadRequestCallBack(downloadInfo, news), news, type);

                                } catch (Exception e1)
                                {
                                    e1.printStackTrace();
                                }
                            }
                        } else
                        {
                            try
                            {
                                //暂停
                                downloadManager.stopDownload(downloadInfo);
                            } catch (DbException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        notifyDataSetChanged();
                        break;
                    //暂停
                    case CANCELLED:
                        //检查文件是否存在
                        File file = new File(skinFilePath(news.getTitle()));
                        if (file.exists())
                        {
                            try
                            {
                                downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack(downloadInfo, news));
                            } catch (DbException e)
                            {
                                e.printStackTrace();
                            }
                        } else
                        {
                            try
                            {
                                downloadManager.removeDownload(downloadInfo);
                                downloadManager.addNewDownload(news.getDownios(), news.getTitle(), skinFilePath(news.getTitle()), true, false, new DownloadRequestCallBack(downloadInfo, news), news, type);
                            } catch (Exception e1)
                            {
                                e1.printStackTrace();
                            }
                        }
                        progressBar.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                        break;
                    case FAILURE:
                        // Same resume-or-restart rule as CANCELLED, but a single catch covers both
                        // paths, so a failed removal also skips the re-add.
                        try
                        {
                            File filee = new File(skinFilePath(news.getTitle()));
                            if (filee.exists())
                            {
                                downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack(downloadInfo, news));

                            } else
                            {
                                downloadManager.removeDownload(downloadInfo);
                                downloadManager.addNewDownload(news.getDownios(), news.getTitle(), skinFilePath(news.getTitle()), true, false, new DownloadRequestCallBack(downloadInfo, news), news, type);
                            }
                        } catch (DbException e)
                        {
                            e.printStackTrace();
                        }
                        notifyDataSetChanged();
                        break;

                    case SUCCESS:
                        //检查文件是否存在
                        File file3 = new File(skinFilePath(news.getTitle()));
                        // A finished record whose file is gone is removed and downloaded again;
                        // when the file exists, the game is launched.
                        if (!file3.exists())
                        {
                            try
                            {
                                //文件不存在 删除 重新下载
                                downloadManager.removeDownload(downloadInfo);
                            } catch (DbException e)
                            {
                                e.printStackTrace();
                            }
                            stopBtn.setText("下载");
                            progressBar.setVisibility(View.GONE);
                            notifyDataSetChanged();
                            // An empty placeholder file is created at the target path before the
                            // new download is added. A later click in CANCELLED, FAILURE or
                            // handler-less LOADING therefore finds a file and resumes instead of
                            // restarting.
                            File file2 = new File(skinFilePath(news.getTitle()));
                            if (!file2.exists())
                            {
                                try
                                {
                                    file2.createNewFile();
                                } catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            try
                            {
                                downloadManager.addNewDownload(news.getDownios(), news.getTitle(), skinFilePath(news.getTitle()), true, false, new DownloadRequestCallBack(downloadInfo, news), news, type);
                                progressBar.setVisibility(View.VISIBLE);
                            } catch (DbException e1)
                            {
                                e1.printStackTrace();
                            }
                        } else
                        {
                            stopBtn.setText("打开");
                            progressBar.setVisibility(View.GONE);
                            // Background processes of the game package are ended before it is
                            // launched. If the package has no launch intent, a notice dialog from
                            // UpdateManager is shown instead.
                            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                            //  杀死后台的游戏进程
                            am.killBackgroundProcesses("com.mojang.minecraftpe");
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
                            if (intent != null)
                            {
                                context.startActivity(intent);
                            } else
                            {
                                UpdateManager.getUpdateManager().showNoticegameDialog(context);
                            }
                            try
                            {
                                if (downloadInfo != null)
                                {
                                    // The SUCCESS state is written back and saved with the
                                    // adapter's database handle.
                                    downloadInfo.setState(HttpHandler.State.SUCCESS);
                                    db.saveOrUpdate(downloadInfo);
                                }
                            } catch (DbException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        break;
                }

            } else
            {
                //下载不存在
                try
                {
                    // With no record yet, a placeholder file is created, then a new download is
                    // added and the progress bar shown.
                    File file = new File(skinFilePath(news.getTitle()));
                    if (!file.exists())
                    {
                        try
                        {
                            file.createNewFile();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    downloadManager.addNewDownload(news.getDownios(), news.getTitle(), skinFilePath(news.getTitle()), true, false, new DownloadRequestCallBack(downloadInfo, news), news, type);
                    progressBar.setVisibility(View.VISIBLE);
                } catch (DbException e)
                {
                    e.printStackTrace();
                }
                notifyDataSetChanged();
            }
        }
        public DownloadItemViewHolder(DownloadInfo downloadInfo, NewsRaiders news, int position)
        {
            this.downloadInfo = downloadInfo;
            this.news = news;
            this.position = position;

        }
        /**
         * Rebinds a recycled holder and redraws it at once.
         */
        public void update(DownloadInfo downloadInfo, NewsRaiders news, int position)
        {
            this.downloadInfo = downloadInfo;
            this.news = news;
            this.position = position;
            refresh();
        }
		/**
		 * Redraws the whole row from the bound item and download. It runs on every bind and on
		 * every download event that reaches the holder.
		 */
		public void refresh()
        {

            if(news.getLitpic()!=null){
                MainApplication.IMAGE_CACHE.get(news.getLitpic(), icon);
            }

            txttitle.setText(news.getShortTitle());
            // The count is scaled by ten and then abbreviated. For example, a click value of 1500
            // gives 15000, which shows as 1.5 in the largest unit; 150 gives 1500, shown as 1.5 in
            // the smaller unit; 50 is shown as 500.
            float shownCount=news.getClick()*10;
            if(shownCount>10000){
                writertxt.setText("下载"+shownCount/10000+"万次");
            }else if(shownCount>1000){
                writertxt.setText("下载"+shownCount/1000+"千次");
            }else{
                writertxt.setText("下载"+news.getClick() * 10+"次");
            }
            tvVision.setText(news.getVersion());
            tvTypename.setText(news.getTypename());
            txtTime.setText(news.getDesc());
            tvSizes.setText(news.getSize());
            // The rank text is one-based: position 0 shows 1.
            tvTop.setText(""+(position+1));
            if(pagetype==0){
            tvTop.setVisibility(View.GONE);
            }else{
                tvTop.setVisibility(View.VISIBLE);
            }

            // The first three positions each get their own color; all later positions share one.
            if(position==0){
                tvTop.setTextColor(Color.parseColor("#FF4141"));
            }else if(position==1){

                tvTop.setTextColor(Color.parseColor("#DF8F07"));
            }else if(position==2){
                tvTop.setTextColor(Color.parseColor("#5EBC2F"));
            }else{
                tvTop.setTextColor(Color.parseColor("#606060"));
            }
            if (downloadInfo != null)
            {
                // A zero length shows 0 instead of dividing by zero. Multiplying before dividing
                // keeps integer precision: 512 of 2048 bytes gives 512*100/2048 = 25.
                if (downloadInfo.getFileLength() > 0)
                {
                    progressBar.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
                    LogUtils.i("下载中"+(int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));

                } else
                {
                    progressBar.setProgress(0);
                }
                // Defaults set before the state switch; each case below sets its own label.
                stopBtn.setVisibility(View.VISIBLE);
                stopBtn.setText("下载");
                HttpHandler.State state = downloadInfo.getState();
                switch (state)
                {
                    //刚刚创建 等待线程状态  需要重新下载，或者继续下载
                    case WAITING:
                        // WAITING and STARTED read as a new download when no handler is running,
                        // and as preparing when one is.
                        if (downloadInfo.getHandler() == null)
                        {
                            stopBtn.setText("下载");
                            progressBar.setVisibility(View.GONE);
                        } else
                        {
                            stopBtn.setText("准备");
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        break;
                    case STARTED:
                        if (downloadInfo.getHandler() == null)
                        {
                            stopBtn.setText("下载");
                            progressBar.setVisibility(View.GONE);
                        } else
                        {
                            stopBtn.setText("准备");
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        break;
                    //正在下载
                    case LOADING:
                        // LOADING without a handler means the transfer stopped partway, so the
                        // label offers to continue and the bar is hidden.
                        if (downloadInfo.getHandler() == null)
                        {
                            stopBtn.setText("继续");
                            progressBar.setVisibility(View.GONE);
                        } else
                        {
                            stopBtn.setText("暂停");
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        break;
                    //下载失败了
                    case FAILURE:
                        stopBtn.setText("继续");
                        progressBar.setVisibility(View.GONE);
                        break;
                    case CANCELLED:
                        // A cancelled download offers to continue only while its partial file is
                        // still on disk; otherwise it offers a new download.
                        File filee = new File(skinFilePath(news.getTitle()));
                        if (filee.exists())
                        {
                            stopBtn.setText("继续");
                            progressBar.setVisibility(View.VISIBLE);
                        } else
                        {
                            stopBtn.setText("下载");
                            progressBar.setVisibility(View.GONE);

                        }

                        break;
                    //下载成功
                    case SUCCESS:
                        //检查文件是否存在
                        File file = new File(skinFilePath(news.getTitle()));
                        //文件不存在
                        if (!file.exists())
                        {
                            // A SUCCESS record without its file is removed here too, so the row
                            // shows a fresh download button.
                            try
                            {
                                //删除重新下载
                                downloadManager.removeDownload(downloadInfo);
                            } catch (DbException e)
                            {
                                e.printStackTrace();
                            }
                            stopBtn.setText("下载");
                            progressBar.setVisibility(View.GONE);
                            // Calling this from inside refresh makes the list rebind its visible
                            // rows.
                            notifyDataSetChanged();
                        } else
                        {
                            stopBtn.setText("完成");
                            progressBar.setVisibility(View.GONE);
                        }
                        break;
                }
            }else{
                stopBtn.setText("下载");
                progressBar.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Maps a title to its file under downPath. Slashes and backslashes become underscores so the
     * title stays a single file name, e.g. "a/b" gives downPath + "a_b.png". A null title gives
     * "null.png".
     */
    private static String skinFilePath(String title)
    {
        String name = String.valueOf(title).replace('/', '_').replace('\\', '_');
        return downPath + name + ".png";
    }
    /**
     * Builds the download address for an item id and token by appending both as query parameters.
     */
    public static String getDowmloadUrl(int aid,String token){
        return "http://market.api.example/index.php?m=android&a=download&aid=" + aid + "&token="+token;
    }
}

/*
 * Lists map resources in a ListView and drives each one's zip download through a shared
 * DownloadManager, finding records by the item's title. getView binds one DownloadItemViewHolder
 * per row and attaches a DownloadRequestCallBack to any live transfer, storing a weak reference to
 * the holder so transfer events redraw whichever row is currently showing. The row button switches
 * on the download state to start, pause, resume or restart a download, or launch the game once the
 * zip is present. After a successful download, a worker thread checks that every entry stays
 * inside the Minecraft worlds folder, extracts the archive there, and posts a completion toast
 * through the main-looper handler.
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
import net.lingala.zip4j.model.FileHeader;

/*
 * 地图资源
 */
public class ResManageAdatper extends BaseAdapter {
	/**
	 * getCount and getItem treat a null list as empty, but getView reads it directly.
	 */
	private List<NewsRaiders> list;
	private Context context;
	public static Map<String, HttpHandler<File>> map = new HashMap<String, HttpHandler<File>>();
	/**
	 * Static, so every adapter and callback shares one value, and each new adapter overwrites it;
	 * every zip is looked up at downPath + title + ".zip".
	 */
	public static String downPath =
			Environment.getExternalStorageDirectory()+"/mineCraftdownload/gamed/";
	private DownloadManager downloadManager;
	/**
	 * Passed as the last argument of every addNewDownload call.
	 */
	private int type;
	/**
	 * When 0, the rank number in each row is hidden.
	 */
	private int pagetype;
	/**
	 * Used to save a download record whose state was forced to SUCCESS.
	 */
	private DbUtils db;
	/**
	 * Bound to the main looper so the extraction thread can hand UI work back to it.
	 */
	private Handler messageHandler;

	public ResManageAdatper(Context context, List<NewsRaiders> list, int type,
			int pagetype) {
		this.list = list;
		this.context = context;
		this.type = type;
		this.pagetype = pagetype;

		// db is only created when a context is given; the SUCCESS-saving paths rely on it.
		if (context != null) {
			db = DbUtils.create(context, "lorvaria", 1, new DbUtils.DbUpgradeListener() {
				public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
				}
			});
		}
		// External storage is used when it is mounted; otherwise the app's private data folder is
		// used.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			this.downPath =Environment.getExternalStorageDirectory()+"/mineCraftdownload/gamed/";
		} else {
			downPath = "/data/data/cn.lorvaria.minecraftchina/mineCraftdownload/gamed/";
		}
		messageHandler = new MessageHandler(Looper.getMainLooper());
		downloadManager = DownloadService.getDownloadManager(context);

	}

	

	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		} else {
			return list.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (list == null) {
			return null;
		} else {
			return list.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsRaiders news = list.get(position);
		DownloadItemViewHolder holder = null;
		// Download records are found by title, so two items with the same title share one record
		// and one zip path.
		DownloadInfo downloadInfo = downloadManager.getDownloadInfo(news.getTitle());
		// A new row gets a fresh holder with its views injected; a recycled row re-points its
		// existing holder at this position.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.map_list_item_view, null);
			holder = new DownloadItemViewHolder(downloadInfo, news, position);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
			holder.refresh();
		} else {
			holder = (DownloadItemViewHolder) convertView.getTag();
			holder.update(downloadInfo, news, position);
		}
		if (downloadInfo != null) {

			// A handler exists only while a transfer is attached; without one the row is drawn
			// from the saved state alone.
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				RequestCallBack<File> callBack = handler.getRequestCallBack();
				if (callBack instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
					// If the manager's callback has no base callback, or has one of another type,
					// a DownloadRequestCallBack is installed so progress reaches this adapter;
					// only the second case triggers a list redraw.
					if (managerCallBack.getBaseCallBack() == null) {
						managerCallBack.setBaseCallBack(new DownloadRequestCallBack(downloadInfo, news));
					}
					if (!(managerCallBack.getBaseCallBack() instanceof DownloadRequestCallBack)) {
						managerCallBack.setBaseCallBack(new DownloadRequestCallBack(downloadInfo, news));
						this.notifyDataSetChanged();
					}
				}
				// The holder is held weakly so the transfer does not keep recycled row views
				// alive; refreshListItem drops the event once the holder is collected.
				callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(holder));
			} else {
				holder.refresh();
			}
		} else {
			holder.refresh();
		}
		return convertView;
	}

	/**
	 * 获取下载url
	 * 
	 * @param aid  资源ID
	 * @param token 下载令牌
	 * @return 下载地址
	 */
	public static String getDowmloadUrl(int aid, String token) {
		return "http://market.api.example/"
				+ "index.php?m=android&a=download&aid=" + aid + "&token="
				+ token;

	}

	/**
	 * Checks every entry before extracting anything, so one bad entry aborts the whole archive.
	 */
	static void extractWithin(ZipFile zipFile, String destPath) throws ZipException {
		List<?> headers = zipFile.getFileHeaders();
		try {
			// Canonical paths resolve ".." and links; with base /sdcard/w, an entry "../x"
			// resolves to /sdcard/x and is rejected.
			String base = new File(destPath).getCanonicalPath();
			if (headers != null) {
				for (Object item : headers) {
					FileHeader header = (FileHeader) item;
					String target = new File(base, header.getFileName()).getCanonicalPath();
					// Requiring the separator after base stops a sibling such as /sdcard/wx from
					// passing as inside /sdcard/w.
					if (!target.equals(base) && !target.startsWith(base + File.separator)) {
						throw new ZipException("entry outside target folder: " + header.getFileName());
					}
				}
			}
		} catch (IOException e) {
			// IOExceptions from path resolution are rethrown as ZipException so callers handle a
			// single type.
			throw new ZipException(e.getMessage());
		}
		// Runs even when the header list is null, since that case skips the check.
		zipFile.extractAll(destPath);
	}

	/**
	 * Receives transfer events for one item and turns them into row redraws, plus extraction on
	 * success.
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
		 * userTag is set by getView; until then events only update state and draw nothing.
		 */
		private void refreshListItem() {
			if (userTag == null) {
				return;
			}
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

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
			ToastUtils.show(context, "文件下载到：" + downPath + "目录下");
			ToastUtils.show(context, "开始解压");
			// Extraction runs off the calling thread because it can take long on large archives.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						ZipFile zipFile = new ZipFile(
								downPath + news.getTitle() + ".zip");
						// The zip is read from downPath but extracted into the games folder on
						// external storage, whichever path downPath uses.
						extractWithin(zipFile, Environment.getExternalStorageDirectory()+"/games/com.mojang/minecraftWorlds");

						// The toast is wrapped in a HandlerMission and sent to messageHandler
						// instead of being called from this worker thread.
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {

							@Override
							public void exec() {
								ToastUtils.show(context, "解压完成");
							}
						};
						messageHandler.sendMessage(message);
					} catch (ZipException e) {
						// An extraction failure is only logged, so the user sees "开始解压" but never
						// "解压完成".
						e.printStackTrace();
					}

				}
			}).start();

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// This message is treated as already finished: the record is marked SUCCESS and saved,
			// so the row offers "打开"; any other message is shown as a toast.
			if (msg.equals("此任务可能已经下载完成了")) {
				try {
					// A first download's callback was made before its record existed.
					if (downloadInfo == null) {
						downloadInfo = downloadManager.getDownloadInfo(news.getTitle());
					}
					downloadInfo.setState(HttpHandler.State.SUCCESS);
					db.saveOrUpdate(downloadInfo);
				} catch (DbException e) {
					e.printStackTrace();
				}

			} else {

				ToastUtils.show(context, msg);
			}
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}

	/**
	 * Holds one row's injected views plus the record, item and position it currently shows;
	 * getView replaces these on reuse.
	 */
	public class DownloadItemViewHolder {
		@ViewInject(R.id.app_list_item_ico_img)
		ImageView icon;
		@ViewInject(R.id.app_list_item_name_text1)
		TextView txttitle;
		@ViewInject(R.id.writer)
		TextView writertxt;
		@ViewInject(R.id.download_btn_xiazai)
		Button stopBtn;
		@ViewInject(R.id.progress_bar)
		NumberProgressBar progressBar;
		@ViewInject(R.id.tv_top)
		TextView tvTop;
		@ViewInject(R.id.tv_sizes)
		TextView tvSizes;
		@ViewInject(R.id.tv_time)
		TextView tvTime;
		@ViewInject(R.id.tv_typename)
		TextView tvTypename;
		@ViewInject(R.id.tv_vision)
		TextView tvVision;

		/**
		 * May be null when the item has never been downloaded.
		 */
		private DownloadInfo downloadInfo;
		private NewsRaiders news;
		private int position;

		public DownloadItemViewHolder(DownloadInfo downloadInfo,
				NewsRaiders news, int position) {
			this.downloadInfo = downloadInfo;
			this.news = news;
			this.position = position;
		}

		/**
		 * Re-reads the record by title on each click because the holder's copy can be stale or
		 * null.
		 */
		@OnClick(R.id.download_btn_xiazai)
		public void stop(View v) {
			downloadInfo = downloadManager.getDownloadInfo(news.getTitle());
			if (downloadInfo != null) {

				HttpHandler.State state = downloadInfo.getState();
				switch (state) {
				// WAITING and STARTED without a handler have no transfer behind them and run on
				// into LOADING and FAILURE, which resume them.
				case WAITING:
					progressBar.setVisibility(View.VISIBLE);
					if (downloadInfo.getHandler() != null) {
						break;
					}
				// A record without a handler is resumed when its zip exists and otherwise removed
				// and added again; with a handler, the live transfer is stopped, which acts as
				// pause.
				case LOADING:
					if (downloadInfo.getHandler() == null) {
						if(new File(
								downPath + news.getTitle() + ".zip").exists()){
							try {
								downloadManager.resumeDownload(downloadInfo,
										new DownloadRequestCallBack(
												downloadInfo, news));
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
						else{
							try{
								downloadManager.removeDownload(downloadInfo);
								downloadManager.addNewDownload(news.getDownios(),
										news.getTitle(),
										downPath + news.getTitle() + ".zip",
										true, false, new DownloadRequestCallBack(
												downloadInfo, news), news, type);
							}
							catch(Exception ex){
								ex.printStackTrace();
							}
						}

					} else {
						// stopDownload is reached only from LOADING with a handler, or from
						// WAITING when it falls through.
						try {
							downloadManager.stopDownload(downloadInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					notifyDataSetChanged();
					break;
				// Same resume-or-restart choice as LOADING, made without looking at the handler.
				case CANCELLED:
					if(new File(
							downPath + news.getTitle() + ".zip").exists()){
						try {
							downloadManager.resumeDownload(downloadInfo,
									new DownloadRequestCallBack(downloadInfo,
											news));
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					else{
						try{
							downloadManager.removeDownload(downloadInfo);
							downloadManager.addNewDownload(news.getDownios(),
									news.getTitle(),
									downPath + news.getTitle() + ".zip", true,
									false, new DownloadRequestCallBack(
											downloadInfo, news), news, type);
						} catch(Exception ex){
							ex.printStackTrace();
						}
					}
					progressBar.setVisibility(View.VISIBLE);
					notifyDataSetChanged();
					break;
				case SUCCESS:
					//可能未将缓存清除掉
					if(!new File(
							downPath + news.getTitle() + ".zip").exists()){
						try {
							downloadManager.removeDownload(downloadInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
						stopBtn.setText("下载");
						progressBar.setVisibility(View.GONE);
						notifyDataSetChanged();
						// The empty zip is created before addNewDownload, as on the first-download
						// path below.
						File file = new File(downPath + news.getTitle()
								+ ".zip");
						if (!file.exists()) {
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						try {
							downloadManager.addNewDownload(news.getDownios(),
									news.getTitle(),
									downPath + news.getTitle() + ".zip", true,
									false, new DownloadRequestCallBack(
											downloadInfo, news), news, type);
							progressBar.setVisibility(View.VISIBLE);
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else {
						// The zip is present, so the button launches the game: any background
						// process of it is killed first, then its launch intent is started.
						stopBtn.setText("打开");
						progressBar.setVisibility(View.GONE);
						ActivityManager am = (ActivityManager) context
								.getSystemService(Context.ACTIVITY_SERVICE);
						am.killBackgroundProcesses("com.mojang.minecraftpe");
						Intent intent = context.getPackageManager()
								.getLaunchIntentForPackage("com.mojang.minecraftpe");
						// A null launch intent means the game is not installed, so a notice dialog
						// is shown instead.
						if (intent != null) {
							context.startActivity(intent);
						} else {
							UpdateManager.getUpdateManager().showNoticegameDialog(context);
						}
						// Saving SUCCESS again keeps the record in the state that shows "打开".
						try {
							if (downloadInfo != null) {
								downloadInfo.setState(HttpHandler.State.SUCCESS);
								db.saveOrUpdate(downloadInfo);

							}
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					break;
				// Like WAITING, this shows the progress bar and stops here when a handler is
				// attached.
				case STARTED:
					progressBar.setVisibility(View.VISIBLE);
					notifyDataSetChanged();
					if (downloadInfo.getHandler() != null) {
						break;
					}
				// Resumes if the zip exists, else removes the record and adds a new download; then
				// falls into default, which only breaks.
				case FAILURE:
					try {
						if(new File(
								downPath + news.getTitle() + ".zip").exists()){
							downloadManager.resumeDownload(downloadInfo,
									new DownloadRequestCallBack(downloadInfo,
											news));
						}
						else{
							downloadManager.removeDownload(downloadInfo);
							downloadManager.addNewDownload(news.getDownios(),
									news.getTitle(),
									downPath + news.getTitle() + ".zip", true,
									false, new DownloadRequestCallBack(
											downloadInfo, news), news, type);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					notifyDataSetChanged();

				default:
					break;
				}
			} else {
				try {

					// No record yet: an empty zip is created and a first download is added; its
					// callback starts with a null record, as onFailure notes.
					File file = new File(downPath + news.getTitle() + ".zip");
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					downloadManager.addNewDownload(news.getDownios(),
							news.getTitle(), downPath + news.getTitle()
									+ ".zip", true, false,
							new DownloadRequestCallBack(downloadInfo, news),
							news, type);
					progressBar.setVisibility(View.VISIBLE);
				} catch (DbException e) {
					e.printStackTrace();
				}
				notifyDataSetChanged();
			}

		}

		/**
		 * Called by getView for recycled rows; it rebinds and redraws at once.
		 */
		public void update(DownloadInfo downloadInfo, NewsRaiders news,
				int position) {
			this.downloadInfo = downloadInfo;
			this.news = news;
			this.position = position;
			refresh();
		}

		/**
		 * Draws the row only from news, position and downloadInfo, so it can be called again at
		 * any time from transfer events.
		 */
		public void refresh() {
			if (news.getLitpic() != null) {

				MainApplication.IMAGE_CACHE.get(news.getLitpic(), icon);
			}
			txttitle.setText(news.getShortTitle());

			// Shown count is ten times the click count; 1500 clicks gives 15000, shown as
			// "下载1.5万次", and 250 gives 2500, shown as "下载2.5千次".
			float shownCount = news.getClick()*10;
			if (shownCount > 10000) {
				writertxt.setText("下载" + shownCount / 10000 + "万次");
			} else if (shownCount > 1000) {
				writertxt.setText("下载" + shownCount / 1000 + "千次");
			} else {
				writertxt.setText("下载" + news.getClick()*10 + "次");
			}


			tvVision.setText(news.getVersion());

			tvTypename.setText(news.getTypename());

			tvTime.setText(news.getDesc());

			tvSizes.setText(news.getSize());

			// Rank is position + 1; positions 0 to 2 get their own colours and all the rest share
			// grey.
			tvTop.setText("" + (position + 1));
			if (pagetype == 0) {
				tvTop.setVisibility(View.GONE);
			} else {
				tvTop.setVisibility(View.VISIBLE);
			}

			if (position == 0) {
				tvTop.setTextColor(Color.parseColor("#FF4141"));

			} else if (position == 1) {
				tvTop.setTextColor(Color.parseColor("#DF8F07"));

			} else if (position == 2) {
				tvTop.setTextColor(Color.parseColor("#5EBC2F"));

			} else {
				tvTop.setTextColor(Color.parseColor("#606060"));

			}
			if (downloadInfo != null) {
				// The zero check avoids dividing by an unknown length; 512 bytes of 2048 gives
				// progress 25.
				if (downloadInfo.getFileLength() > 0) {
					progressBar
							.setProgress((int) (downloadInfo.getProgress()
									* 100 / downloadInfo.getFileLength()));
					LogUtils.i("下载中"
							+ (int) (downloadInfo.getProgress() * 100 / downloadInfo
									.getFileLength()));
				} else {
					progressBar.setProgress(0);
				}
				stopBtn.setVisibility(View.VISIBLE);
				stopBtn.setText("下载");
				// The button label follows the state: "准备" for queued or started transfers, "暂停"
				// while loading, "继续" when resumable, "打开" when the zip is present.
				HttpHandler.State state = downloadInfo.getState();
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
				// A cancelled download is shown as resumable only if its partial zip is still on
				// disk.
				case CANCELLED:
					if(new File(
							downPath + news.getTitle() + ".zip").exists()){
						stopBtn.setText("继续");
						progressBar.setVisibility(View.VISIBLE);
					}
					else{
						stopBtn.setText("下载");
						progressBar.setVisibility(View.GONE);
					}
					break;
				// If a finished zip was deleted, the record is removed here so the next getView
				// finds none and offers a fresh download.
				case SUCCESS:
					if(!new File(
							downPath + news.getTitle() + ".zip").exists()){
						try {
							downloadManager.removeDownload(downloadInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
						stopBtn.setText("下载");
						progressBar.setVisibility(View.GONE);
						notifyDataSetChanged();
					} else {
						stopBtn.setText("打开");
						progressBar.setVisibility(View.GONE);
					}
					break;
				// Falls into default, which only breaks.
				case FAILURE:
					stopBtn.setText("继续");
					progressBar.setVisibility(View.GONE);
				default:
					break;
				}
			} else {
				stopBtn.setText("下载");
				progressBar.setVisibility(View.GONE);
			}

		}

	}

}

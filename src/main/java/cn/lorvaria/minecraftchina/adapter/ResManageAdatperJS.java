/*
 * Shows a list of downloadable script items with a download button and progress bar in every row,
 * and tracks each item's download through the shared DownloadManager. getView looks up the
 * DownloadInfo by item title, binds a view holder through xUtils annotation injection, and hangs a
 * DownloadRequestCallBack on the active transfer. That callback carries a weak reference to the
 * row's holder, so progress events redraw that row. A button click picks start, pause, resume or
 * restart from the download state and from whether the target file exists at getJsFilePath.
 * refresh turns the same state into button text and progress bar visibility.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.content.Context;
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

@SuppressWarnings("unused")
public class ResManageAdatperJS extends BaseAdapter {
	public static Map<String, HttpHandler<File>> map = new HashMap<String, HttpHandler<File>>();
	private Context context;
	private List<NewsRaiders> list;
	private DownloadManager downloadManager;
	/**
	 * Static and shared by every adapter, so getJsFilePath reads whichever value the most recently
	 * built adapter assigned; before any adapter exists it holds this external-storage default.
	 */
	public static String downPath = Environment.getExternalStorageDirectory()
			+ "/mineCraftdownload/JS/";
	private DbUtils db;
	private int type;
	private int pagetype;
	private Handler messageHandler;
	public ResManageAdatperJS(Context context, List<NewsRaiders> list, int type,
			int pagetype) {
		super();
		this.list = list;// 数据源
		this.context = context;
		this.type = type;
		this.pagetype = pagetype;
		// DbUtils 数据库创建
		if (context != null) {
			// The database is opened only when a context is given; it persists DownloadInfo state
			// in the SUCCESS click branch. Version 1 with an empty upgrade listener means schema
			// changes are not migrated.
			db = DbUtils.create(context, "lorvaria", 1,
					new DbUtils.DbUpgradeListener() {
						@Override
						public void onUpgrade(DbUtils utils, int oldVersion, int newVersion) {

						}
					});
		}

		// Falls back to the app's private data directory when external storage is not mounted;
		// because the field is static, this choice applies to every file path built afterwards.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			downPath = Environment.getExternalStorageDirectory()
					+ "/mineCraftdownload/JS/";
		} else {
			downPath = "/data/data/cn.lorvaria.minecraftchina" + "/mineCraftdownload/JS/";
		}

		messageHandler = new MessageHandler(Looper.getMainLooper());
		// downloadManager指的是下载管理
		downloadManager = DownloadService.getDownloadManager(context);
	}

	@Override
	public int getCount() {
		return (list != null) ? list.size() : 0;// list不为空返回长度否则返回0
	}

	@Override
	public Object getItem(int position) {
		return (list != null) ? list.get(position) : null;// list不为空返回当前对象否则返回空
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsRaiders entity = list.get(position);// 当前对象
		// Downloads are keyed by title, so the result is null for items never downloaded, and
		// items sharing a title share one record.
		final DownloadInfo downloadInfo = downloadManager.getDownloadInfo(entity.getTitle());// 根据标题得到当前对象的downloadinfo
		DownloadItemViewHolder itemViewHolder = null;
		// A fresh row is inflated, injected and refreshed here; a recycled row keeps its holder
		// and update rebinds it to the new item before refreshing.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.map_list_item_view,
					null);
			itemViewHolder = new DownloadItemViewHolder(downloadInfo, entity, position);
			ViewUtils.inject(itemViewHolder, convertView);// 视图绑定（注解方式）
			convertView.setTag(itemViewHolder);
			itemViewHolder.refresh();
		} else {
			itemViewHolder = (DownloadItemViewHolder) convertView.getTag();
			itemViewHolder.update(downloadInfo, entity, position);
		}

		// Only a running transfer has a handler; paused, finished or never-started items just
		// redraw from their stored state.
		if (downloadInfo != null) {//下载信息不为空
			HttpHandler<File> handler = downloadInfo.getHandler();
			// 更新可能会移除所有的callback，这里设置一下。
			if (handler != null) {
				RequestCallBack<File> callBack = handler.getRequestCallBack();
				if (callBack instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
					// A manager callback without a base callback would not report progress to this
					// list, so one is installed; replacing a foreign base callback also forces a
					// full redraw.
					if (managerCallBack.getBaseCallBack() == null) {
						managerCallBack
								.setBaseCallBack(new DownloadRequestCallBack());
					}
					if (!(managerCallBack.getBaseCallBack() instanceof DownloadRequestCallBack)) {
						managerCallBack
								.setBaseCallBack(new DownloadRequestCallBack());
						notifyDataSetChanged();
					}
				}
				// The tag is reset on every bind, so callbacks update whichever holder currently
				// shows this download; the weak reference lets a discarded row be collected.
				callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(
						itemViewHolder));
			} else {
				itemViewHolder.refresh();
			}
		} else {
			itemViewHolder.refresh();
		}

		return convertView;
	}

	/**
	 * 下载列表项的视图持有者
	 *
	 */
	public class DownloadItemViewHolder {
		@ViewInject(R.id.writer)
		TextView writer;
		@ViewInject(R.id.app_list_item_name_text1)
		TextView txttitle;
		@ViewInject(R.id.app_list_item_ico_img)
		ImageView icon;
		@ViewInject(R.id.progress_bar)//进度条
		NumberProgressBar progressBar;
		@ViewInject(R.id.download_btn_xiazai)//下载按钮
		Button stopBtn;
		@ViewInject(R.id.tv_sizes)
		TextView tvSizes;
		@ViewInject(R.id.tv_time)
		TextView txtTime;
		@ViewInject(R.id.tv_typename)
		TextView tvTypename;
		@ViewInject(R.id.tv_vision)
		TextView tvVision;
		@ViewInject(R.id.tv_top)
		TextView tvTop;

		/**
		 * These bound values are swapped by update when the row is recycled, and both stop and
		 * refresh read them.
		 */
		private DownloadInfo downloadInfo;
		private NewsRaiders news;// bean
		private int position;

		public DownloadItemViewHolder(DownloadInfo downloadInfo,
				NewsRaiders news, int position) {
			super();
			this.downloadInfo = downloadInfo;
			this.news = news;
			this.position = position;
		}

		/**
		 * 	开始，暂停，继续
		 * @param view
		 */
		@OnClick(R.id.download_btn_xiazai)
		public void stop(View view) {
			// A null record means the item has never been downloaded, which leads to the branch
			// that creates the file and starts a new download.
			if (downloadInfo != null) {
				HttpHandler.State state = downloadInfo.getState();
				switch (state) {
				// Waiting or started transfers are left running; the click only reveals the
				// progress bar.
				case WAITING:
					progressBar.setVisibility(View.VISIBLE);
					break;
				case STARTED:
					progressBar.setVisibility(View.VISIBLE);
					notifyDataSetChanged();
					break;
				case LOADING://正在下载
					// LOADING without a handler is a paused record: a partial file is resumed, and
					// a missing file drops the record and starts over. With a handler the click
					// pauses the transfer.
					if (downloadInfo.getHandler() == null) {
						if (new File(getJsFilePath(news.getTitle())).exists()) {
							try {
								downloadManager.resumeDownload(downloadInfo,
										new DownloadRequestCallBack());
							} catch (DbException e) {
								e.printStackTrace();
							}
						} else {
							try {
								downloadManager.removeDownload(downloadInfo);
								downloadManager.addNewDownload(
										news.getDownios(), news.getTitle(),
										getJsFilePath(news.getTitle()), true, false,
										new DownloadRequestCallBack(), news,
										type);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						try {
							downloadManager.stopDownload(downloadInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					break;
				case CANCELLED://取消
					// A cancelled download resumes into its existing file, or restarts from
					// scratch when that file has been deleted.
					if (new File(getJsFilePath(news.getTitle())).exists()) {
						try {
							downloadManager.resumeDownload(downloadInfo,
									new DownloadRequestCallBack());
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else {
						try {
							downloadManager.removeDownload(downloadInfo);
							downloadManager.addNewDownload(
									news.getDownios(), news.getTitle(),
									getJsFilePath(news.getTitle()),
									true, false,
									new DownloadRequestCallBack(), news, type);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					progressBar.setVisibility(View.VISIBLE);
					notifyDataSetChanged();
					break;
				case SUCCESS:
					// A finished download whose file has vanished is treated as new: the record is
					// removed, an empty file is created and the download is queued again.
					if(!new File(getJsFilePath(news.getTitle())).exists()){
						try {
							downloadManager.removeDownload(downloadInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
						stopBtn.setText("下载");
						progressBar.setVisibility(View.GONE);
						notifyDataSetChanged();
						File f = new File(getJsFilePath(news.getTitle()));
						if (!f.exists()) {
							try {
								f.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						try {
							downloadManager.addNewDownload(news
									.getDownios(), news.getTitle(),
									getJsFilePath(news.getTitle()),
									true, false,
									new DownloadRequestCallBack(),
									news, type);
							progressBar.setVisibility(View.VISIBLE);
						} catch (DbException e1) {
							e1.printStackTrace();
						}
					}else{
						// When the file is present, the click only marks the row complete, shows a
						// notice and saves the SUCCESS state again.
						stopBtn.setText("完成");
						progressBar.setVisibility(View.GONE);
						ToastUtils.show(context, "导入功能正在开发中,具体请参考教程导入");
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
				case FAILURE:// 继续下载
					// Failed downloads resume when a file exists and restart otherwise; the row is
					// then redrawn immediately instead of waiting for a callback.
					try {
						if (new File(getJsFilePath(news.getTitle()))
								.exists()) {
							downloadManager.resumeDownload(downloadInfo,
									new DownloadRequestCallBack());
						} else {
							downloadManager.removeDownload(downloadInfo);
							downloadManager.addNewDownload(news.getDownios(),
									news.getTitle(), getJsFilePath(news.getTitle()),
									true, false,
									new DownloadRequestCallBack(), news, type);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					refresh();
					notifyDataSetChanged();
					break;
				default:
					break;
				}
			} else {//没有下载开始下载
				try {		//这里直接开始创建一个空文件
					// Creating the empty file first makes later existence checks see it, so a
					// cancelled or paused item offers resume instead of a fresh restart.
					File f = new File(getJsFilePath(news.getTitle()));
					if (!f.exists()) {
						try {
							f.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					downloadManager.addNewDownload(news.getDownios(),//下载
							news.getTitle(), getJsFilePath(news.getTitle()), true,
							false, new DownloadRequestCallBack(), news, type);
					progressBar.setVisibility(View.VISIBLE);
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				notifyDataSetChanged();
			}
		}

		public void update(DownloadInfo downloadInfo, NewsRaiders news,
				int position) {
			this.downloadInfo = downloadInfo;
			this.news = news;
			this.position = position;
			// Rebinding must be followed by a redraw, otherwise the recycled row keeps showing the
			// previous item's text and state.
			refresh();
		}

		/**
		 * 	刷新
		 */
		public void refresh() {
			if (news.getLitpic() != null) {
				MainApplication.IMAGE_CACHE.get(news.getLitpic(), icon);
			}
			txttitle.setText(news.getShortTitle());
			// The click count is scaled by ten for display. Example: click 1500 gives 15000, above
			// 10000, so it shows "下载1.5万次"; click 250 gives 2500, so "下载2.5千次"; exactly 10000
			// falls through to "下载10.0千次".
			float shownCount = news.getClick()*10;
			if(shownCount>10000){
				writer.setText("下载" +shownCount/ 10000 + "万次");
			} else if (shownCount > 1000){
				writer.setText("下载" + shownCount/ 1000 + "千次");
			}  else {
				writer.setText("下载" + news.getClick()*10+ "次");
			}
			tvVision.setText(news.getVersion());
			tvTypename.setText(news.getTypename());
			txtTime.setText(news.getDesc());
			tvSizes.setText(news.getSize());
			
			// The rank badge is hidden when pagetype is 0 and shown for any other value.
			if (pagetype == 0) {
				tvTop.setVisibility(View.GONE);
			} else {
				tvTop.setVisibility(View.VISIBLE);
			}
			
			//设置颜色
			if (position == 0) {
				tvTop.setTextColor(Color.parseColor("#FF4141"));
			} else if (position == 1) {
				tvTop.setTextColor(Color.parseColor("#DF8F07"));
			} else if (position == 2) {
				tvTop.setTextColor(Color.parseColor("#5EBC2F"));
			} else {
				tvTop.setTextColor(Color.parseColor("#606060"));
			}
			tvTop.setText((position+1)+"");
			
			if (downloadInfo != null) {
				// Percent is progress times 100 divided by length, for example 300 of 1200 gives
				// 25; a non-positive length skips the division and shows 0.
				if (downloadInfo.getFileLength() > 0) {
					progressBar
							.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo
									.getFileLength()));
					LogUtils.i("下载中"
							+ (int) (downloadInfo.getProgress() * 100 / downloadInfo
									.getFileLength()));
				} else {
					progressBar.setProgress(0);
				}
				stopBtn.setVisibility(View.VISIBLE);
				stopBtn.setText("下载");
				// Button text follows state: a missing handler for WAITING, STARTED or LOADING
				// means nothing is running, so the row offers "下载" or "继续". A running transfer
				// shows "准备" or "暂停".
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
				case CANCELLED:
					// A cancelled item shows resume only while its file still exists on disk.
					if (new File(getJsFilePath(news.getTitle()))
							.exists()) {
						stopBtn.setText("继续");
						progressBar.setVisibility(View.VISIBLE);
					} else {
						stopBtn.setText("下载");
						progressBar.setVisibility(View.GONE);
					}

					break;
				case SUCCESS:

					// Removing the record for a finished but deleted file makes the next click
					// start a fresh download; the redraw lets getView look the record up again.
					if(!new File(getJsFilePath(news.getTitle())).exists()){

						try {
							downloadManager.removeDownload(downloadInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
						stopBtn.setText("下载");
						progressBar.setVisibility(View.GONE);
						notifyDataSetChanged();
					}else{
						stopBtn.setText("完成");
						progressBar.setVisibility(View.GONE);
					}
					break;
				case FAILURE:
					stopBtn.setText("继续");
					progressBar.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			} else {
				stopBtn.setText("下载");
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 	下载回调
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {
		private NewsRaiders news;
		private DownloadInfo downloadInfo;

		/**
		 * userTag is null until getView attaches the holder reference, and the holder may already
		 * be collected; either way the event is dropped without a redraw.
		 */
		private void refreshListItem() {
			if (userTag == null) {
				return;
			}
			WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
			DownloadItemViewHolder holder = tag.get();
			if (holder != null) {
				holder.refresh();// 刷新数据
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
			// Success tells the user which directory received the file.
			ToastUtils.show(context,"文件下载到："+downPath+"目录下,点击完成导入");
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The message supplied by the HTTP library is shown as is before the row redraws to
			// its failure state.
			ToastUtils.show(context, msg);
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}

	private static String getJsFilePath(String title) {
		// String.valueOf turns a null title into "null", and both slash kinds become underscores
		// so a title cannot add subdirectories: "a/b" becomes downPath plus "a_b.js".
		String name = String.valueOf(title).replace('/', '_').replace('\\', '_');
		return downPath + name + ".js";
	}

	/**
	 * The id and token go into the query string exactly as given, without encoding: id 42 with
	 * token t ends in "aid=42&token=t".
	 */
	public static String getDowmloadUrl(int id, String token) {
		return "http://marketapi.example/index.php?m=android&a=download&aid="
				+ id + "&token=" + token;
	}

}

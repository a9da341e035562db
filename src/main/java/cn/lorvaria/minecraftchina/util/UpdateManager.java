/*
 * Runs an update check on a background thread with Update.parse, then on the main thread closes
 * the progress dialog, compares versionCode with the installed one and shows a new-version dialog
 * or, when asked, a toast. Accepting the dialog hands a GGData with a name and download URL to
 * DownloadServices. The progress dialog lives in a field of the shared instance, so overlapping
 * checks share it.
 */
package cn.lorvaria.minecraftchina.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.data.GGData;
import cn.lorvaria.minecraftchina.data.Update;

/**
 * Checks the update XML against the app's versionCode and offers to download a newer version.
 */
public class UpdateManager {

	private static UpdateManager updateManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressDialog mProDialog;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * Reads the update XML at url in the background. A newer versionCode is offered in a dialog;
	 * with isShowMsg the check shows its progress and also tells when there is nothing newer or the
	 * check failed.
	 */
	public void checkAppUpdate(final Context context, final boolean isShowMsg, final String url) {
		if (isShowMsg) {
			// The dialog is cancelable, so the user can dismiss it; the check still runs and its
			// result is still handled.
			mProDialog = ProgressDialog.show(context, null, "正在检测，请稍后...", true, true);
		}
		new Thread() {
			@Override
			public void run() {
				Update update = null;
				try {
					update = Update.parse(NetTool.getContent(url, context));
				} catch (Exception e) {
					// Network or parse errors are logged and leave update null, which the
					// main-thread step treats as a failed check.
					LogUtil.error(e);
				}
				final Update result = update;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mProDialog != null) {
							mProDialog.dismiss();
							mProDialog = null;
						}
						// The result is dropped if the calling activity is closing, so no toast or
						// dialog is attached to a screen that is going away.
						if (context instanceof Activity && ((Activity) context).isFinishing()) {
							return;
						}
						if (result == null) {
							if (isShowMsg) {
								ToastUtils.show(context, "无法获取版本更新信息");
							}
						} else if (result.getVersionCode() > getCurrentVersionCode(context)) {
							showNoticeDialog(context, result);
						} else if (isShowMsg) {
							ToastUtils.show(context, "您当前已经是最新版本");
						}
					}
				});
			}
		}.start();
	}

	private int getCurrentVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package info cannot be read, the installed version counts as 0, so any
			// published versionCode above 0 is offered.
			return 0;
		}
	}

	private void showNoticeDialog(final Context context, final Update update) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + update.getVersionName())
				.setMessage(update.getUpdateLog())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GGData data = new GGData();
						// The name only labels the start and finish toasts of DownloadServices;
						// the URL is what it downloads.
						data.setName(context.getString(R.string.app_name) + " " + update.getVersionName());
						data.setUrl(update.getDownloadUrl());
						Intent intent = new Intent(context, DownloadServices.class);
						intent.putExtra("addata", data);
						context.startService(intent);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/**
	 * Tells the user that the game must be installed first.
	 */
	public void showNoticegameDialog(Context context) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage("您还没有安装我的世界，请先安装游戏再使用此功能")
				.setPositiveButton("确定", null).show();
	}
}

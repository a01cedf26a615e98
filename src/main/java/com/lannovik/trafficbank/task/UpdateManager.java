/*
 * Checks the server for a newer version code, then asks the user, downloads the package and
 * installs it, handing each step to the caller's Handler as message 84 (new version found), 85
 * (progress) and 86 (download finished). checkUpdate runs on a background thread and fills
 * mVersionName and mDownloadUrl before it sends 84. showNoticeDialog, updateProgress and
 * installApk work with dialogs, so they belong on the handler's thread. The download runs on its
 * own thread and leaves the latest percent in mProgress for updateProgress to read.
 */
package com.lannovik.trafficbank.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.google.gson.JsonObject;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.bean.ReturnBody;
import com.lannovik.trafficbank.utils.NetworkUtil;
import com.lannovik.trafficbank.utils.Utils;

import java.io.File;

/**
 * 版本升级：检查(83) → 提示(84) → 下载进度(85) → 安装(86)
 */
public class UpdateManager {
	private static final String CHECK_URL = "https://app.trafficbank.example/fossportal/jsonapi/app/checkVersion";

	private Context mContext;
	private Handler mHandler;
	private String mVersionName;
	private String mDownloadUrl;
	private int mProgress;
	private File mApkFile;
	private ProgressDialog mDownloadDialog;

	public UpdateManager(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/** 检查是否有新版本（后台线程调用） */
	public void checkUpdate() {
		String result = NetworkUtil.sendPost(CHECK_URL, Utils.getRequestStr(false, null));
		ReturnBody body = result == null ? null : NetworkUtil.getReturnBody(result);
		// No answer, an unsuccessful reply or empty content all end the check silently, with no
		// message sent.
		if (body == null || !body.isSuccess() || body.getMsgContent() == null) {
			return;
		}
		try {
			JsonObject content = body.getMsgContent();
			int versionCode = content.get("versioncode").getAsInt();
			int current = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// Only a strictly larger versionCode counts; an equal or older version sends nothing.
			if (versionCode > current) {
				mVersionName = content.get("versionname").getAsString();
				mDownloadUrl = content.get("downloadurl").getAsString();
				mHandler.sendEmptyMessage(84);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.update_title)
				.setMessage(mContext.getString(R.string.update_msg, mVersionName))
				.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Needs mDownloadUrl from a successful checkUpdate; the file in the disk cache directory is
	 * named after the URL's last path segment.
	 */
	private void showDownloadDialog() {
		mDownloadDialog = new ProgressDialog(mContext);
		mDownloadDialog.setTitle(R.string.update_downloading);
		mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadDialog.setMax(100);
		// The dialog cannot be cancelled, so it stays until installApk dismisses it.
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();
		mApkFile = new File(Utils.getDiskCacheDir(mContext),
				mDownloadUrl.substring(mDownloadUrl.lastIndexOf("/") + 1));
		new Thread() {
			public void run() {
				download();
			}
		}.start();
	}

	private void download() {
		try {
			NetworkUtil.download(mDownloadUrl, mApkFile, new NetworkUtil.DownloadListener() {
				@Override
				public void onProgress(int percent) {
					mProgress = percent;
					mHandler.sendEmptyMessage(85);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// A failed download deletes any partial file, so installApk finds nothing and only
			// dismisses the dialog.
			mApkFile.delete();
		}
		// Message 86 is sent on success and failure alike.
		mHandler.sendEmptyMessage(86);
	}

	public void updateProgress() {
		if (mDownloadDialog != null) {
			mDownloadDialog.setProgress(mProgress);
		}
	}

	public void installApk() {
		if (mDownloadDialog != null) {
			mDownloadDialog.dismiss();
		}
		if (mApkFile == null || !mApkFile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}

/*
 * Turns a yes on the update prompt into a background download and an install request. downloadApk
 * shows a progress bar the player cannot dismiss and starts a worker thread; download streams the
 * file and moves the bar through mProgress, which both threads share. The result goes back through
 * runOnUiThread, where a null file becomes the failure toast and a file becomes an ACTION_VIEW
 * intent for the installer.
 */
package com.tencent.tmgp.ttsg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.youai.qile.BaseKot;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the player to update; on yes downloads the APK off the UI thread, showing progress, into
 * the app's own storage, then opens the package installer on it.
 */
public class UpdateManger {

	static final String Update_Tag = "kot_coco_java_update";
	static final String APK_NAME = "update.apk";

	private BaseKot m_activity;
	private Context mContext;
	private ProgressDialog mProgress;

	public UpdateManger(BaseKot activity, Context context) {
		m_activity = activity;
		mContext = context;
	}

	public void checkUpdateInfo(final String apkUrl) {
		new AlertDialog.Builder(mContext)
		.setTitle(R.string.updatemanger_title)
		.setMessage(R.string.updatemanger_message)
		.setPositiveButton(R.string.updatemanger_update, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadApk(apkUrl);
			}
		})
		.setNegativeButton(R.string.updatemanger_later, null)
		.show();
	}

	private void downloadApk(final String apkUrl) {
		mProgress = new ProgressDialog(mContext);
		mProgress.setMessage(mContext.getString(R.string.updatemanger_downloading));
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setCancelable(false);
		mProgress.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				final File apk = download(apkUrl);
				// Dismissing the dialog, showing the toast and starting the installer have to run
				// on the main thread, not on the worker.
				m_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgress.dismiss();
						if (apk == null) {
							Toast.makeText(mContext, R.string.updatemanger_failed, Toast.LENGTH_LONG).show();
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						// Lets startActivity work even when mContext is not an activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				});
			}
		}).start();
	}

	/** Saves the APK where the installer can read it; null when the download fails. */
	@SuppressWarnings("deprecation")
	private File download(String apkUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			conn.setConnectTimeout(5000);
			int code = conn.getResponseCode();
			// Any status but 200, for example 404, gives null and so the failure toast.
			if (code != HttpURLConnection.HTTP_OK) {
				Log.i(Update_Tag, "download answered " + code);
				return null;
			}
			// This is -1 when the server sends no length, and the bar then stays at zero.
			final int length = conn.getContentLength();
			try (InputStream in = conn.getInputStream();
					OutputStream out = mContext.openFileOutput(APK_NAME, Context.MODE_WORLD_READABLE)) {
				byte[] buffer = new byte[4096];
				int count = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					count += len;
					if (length > 0) {
						// The long multiply keeps count*100 from overflowing int on large files:
						// 15,000,000 of 30,000,000 bytes gives 50.
						mProgress.setProgress((int) (count * 100L / length));
					}
				}
			}
			// Reached only after try-with-resources has closed both streams, so the file is
			// complete; it is the same file that openFileOutput wrote.
			return mContext.getFileStreamPath(APK_NAME);
		} catch (Exception e) {
			Log.i(Update_Tag, "download failed", e);
			return null;
		}
	}
}

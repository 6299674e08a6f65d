/*
 * Downloads a URL to a file on a background thread while a progress dialog tracks the percentage.
 * Callers set the URL, the target path and the listener before execute. The worker thread reads
 * these fields and posts both progress and the final result through the shared main-thread
 * Handler. As a result, the dialog and the listener are only touched on the UI thread. A non-200
 * reply or any exception deletes the target file and reports onError.
 */
package com.ixlaren.txzlapp.common.utils.attach;

import android.app.Activity;
import android.os.Handler;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.common.http.ActionResponse;
import com.ixlaren.txzlapp.common.http.HttpReponseListener;
import com.ixlaren.txzlapp.common.utils.MainHandler;
import com.ixlaren.txzlapp.common.view.DownLoadProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件并显示进度。fileUrl 下载到 filePath（完整文件路径），成功后 onSuccess 的 data 为该 File，
 * 失败时调用 onError。回调在主线程。
 */
public class GetFileWithProgress {
	private Activity activity;
	private String fileUrl;
	private String filePath;
	private HttpReponseListener listener;
	/**
	 * This is the Handler from MainHandler, so every Runnable posted from the worker runs on the
	 * main looper.
	 */
	private Handler handler = MainHandler.getInstance();

	public GetFileWithProgress(Activity activity) {
		this.activity = activity;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setListener(HttpReponseListener listener) {
		this.listener = listener;
	}

	/**
	 * The argument is not used.
	 */
	public void execute(String param) {
		// The dialog is built and shown on the calling thread before the worker starts, and the
		// worker later reaches it only through posted Runnables.
		final DownLoadProgressBar.Builder builder = new DownLoadProgressBar.Builder(activity);
		builder.setTitle("正在下载");
		final DownLoadProgressBar dialog = builder.create();
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = new File(filePath);
				boolean ok = false;
				HttpURLConnection conn = null;
				try {
					File parent = file.getParentFile();
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
					conn = (HttpURLConnection) new URL(fileUrl).openConnection();
					conn.setConnectTimeout(Constants.DOWNLOAD_TIME_OUT);
					conn.setReadTimeout(Constants.DOWNLOAD_TIME_OUT);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// getContentLength returns -1 when the length is unknown, so total is not
						// positive and the percentage stays 0 for the whole download.
						long total = conn.getContentLength();
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file);
						byte[] buffer = new byte[8192];
						long done = 0;
						int lastPercent = -1;
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							done += len;
							// done * 100 is computed in long so large files don't overflow int;
							// for example, 4,096 of 8,192 bytes gives 50.
							final int percent = total > 0 ? (int) (done * 100 / total) : 0;
							// An update is posted only when the whole percent changes, not once
							// per 8 KB read, which keeps the main queue from filling up.
							if (percent != lastPercent) {
								lastPercent = percent;
								handler.post(new Runnable() {
									@Override
									public void run() {
										builder.getProgressBar().setProgress(percent);
										builder.getPercentTv().setText(percent + "%");
									}
								});
							}
						}
						out.close();
						in.close();
						ok = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				// This also runs when the reply was not 200, so a truncated or never-written file
				// is not left at filePath.
				if (!ok) {
					file.delete();
				}
				// The value is copied into a final local because the anonymous Runnable can only
				// capture effectively final variables, and ok is reassigned above.
				final boolean success = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (success) {
							listener.onSuccess(new ActionResponse(0, "下载成功", file));
						} else {
							listener.onError(new ActionResponse(-1, activity.getString(R.string.download_file_faile), null));
						}
					}
				});
			}
		}).start();
	}
}

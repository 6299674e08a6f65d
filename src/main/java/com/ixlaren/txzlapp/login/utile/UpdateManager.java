package com.ixlaren.txzlapp.login.utile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.common.view.DownLoadProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Update prompt: shows the message with 更新 (and 以后再说 unless the update is forced), then
 * downloads the apk into Constants.SAVE_PATH with a progress dialog and starts the installer.
 */
public class UpdateManager {
    private Context context;
    private String serverVersion;
    private String apkUrl;
    private OnStartInstallListener onStartInstallListener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context, String serverVersion, String apkUrl) {
        this.context = context;
        this.serverVersion = serverVersion;
        this.apkUrl = apkUrl;
    }

    public void setOnStartInstallListener(OnStartInstallListener onStartInstallListener) {
        this.onStartInstallListener = onStartInstallListener;
    }

    /**
     * mode 7 = optional update, 8 = forced update (no 以后再说, not cancelable).
     */
    public void checkUpdateInfo(int mode, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("版本更新")
                .setMessage(message)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downloadApk();
                    }
                });
        if (mode != 8) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.setCancelable(mode != 8);
        dialog.show();
    }

    private void downloadApk() {
        final DownLoadProgressBar.Builder builder = new DownLoadProgressBar.Builder(context);
        builder.setTitle("正在下载");
        final DownLoadProgressBar progressDialog = builder.create();
        progressDialog.show();
        final File apkFile = new File(Constants.SAVE_PATH, "txzlapp_" + serverVersion + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    File dir = apkFile.getParentFile();
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    conn.setConnectTimeout(Constants.DOWNLOAD_TIME_OUT);
                    conn.setReadTimeout(Constants.DOWNLOAD_TIME_OUT);
                    final int total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(apkFile);
                    byte[] buf = new byte[8192];
                    int len;
                    long done = 0;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        done += len;
                        if (total > 0) {
                            final int percent = (int) (done * 100 / total);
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
                    conn.disconnect();
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (success) {
                            installApk(apkFile);
                        } else {
                            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(apkFile);
        } else {
            uri = FileProvider.getUriForFile(context, "com.ixlaren.txzlapp.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (onStartInstallListener != null) {
            onStartInstallListener.onStartInstall();
        }
    }

    public interface OnStartInstallListener {
        void onStartInstall();
    }
}

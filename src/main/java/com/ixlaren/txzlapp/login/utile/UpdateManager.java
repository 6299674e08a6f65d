/*
 * Runs an in-app upgrade in one chain: checkUpdateInfo shows the prompt, its 更新 button calls
 * downloadApk, and a successful download goes to installApk, which launches the system installer
 * and then notifies the optional OnStartInstallListener. A failed download only shows a toast, and
 * the prompt is not shown again. The context given to the constructor is used for the dialog, the
 * download, the FileProvider lookup and startActivity.
 */
package com.ixlaren.txzlapp.login.utile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.common.http.ActionResponse;
import com.ixlaren.txzlapp.common.http.HttpReponseListener;
import com.ixlaren.txzlapp.common.utils.attach.AttachUtils;
import com.ixlaren.txzlapp.common.utils.attach.GetFileWithProgress;

import java.io.File;

/**
 * Update prompt: shows the message with 更新 (and 以后再说 unless the update is forced), then
 * downloads the apk into Constants.SAVE_PATH with a progress dialog and starts the installer.
 */
public class UpdateManager {
    private Context context;
    private String serverVersion;
    private String apkUrl;
    private OnStartInstallListener onStartInstallListener;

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
        // Any mode other than 8 gets the dismiss-only button, so values besides 7 also behave as
        // an optional update.
        if (mode != 8) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        // For a forced update the back key and outside taps do nothing, which leaves 更新 as the
        // only way to close the prompt.
        dialog.setCancelable(mode != 8);
        dialog.show();
    }

    private void downloadApk() {
        // For example, serverVersion 2.1 gives txzlapp_2.1.apk, so a later download of the same
        // version is written to the same path.
        final File apkFile = new File(Constants.SAVE_PATH, "txzlapp_" + serverVersion + ".apk");
        // The context is cast to Activity, so the constructor must receive an Activity or tapping
        // 更新 throws ClassCastException.
        GetFileWithProgress download = new GetFileWithProgress((Activity) context);
        download.setFileUrl(apkUrl);
        download.setFilePath(apkFile.getAbsolutePath());
        download.setListener(new HttpReponseListener() {
            @Override
            public void onSuccess(ActionResponse returnObject) {
                installApk(apkFile);
            }

            @Override
            public void onError(ActionResponse returnObject) {
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }
        });
        download.execute("");
    }

    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // Before Android 7 a plain file URI is passed. From 7 on, exposing file URIs to other apps
        // fails, so the apk is shared through the app's FileProvider authority and the installer
        // is granted read access to that content URI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(apkFile);
        } else {
            uri = FileProvider.getUriForFile(context, AttachUtils.AUTHORITIES_FILE_PROVIDER, apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // This runs as soon as the installer is launched, not after installation finishes. It is
        // skipped when no listener is set.
        if (onStartInstallListener != null) {
            onStartInstallListener.onStartInstall();
        }
    }

    public interface OnStartInstallListener {
        void onStartInstall();
    }
}

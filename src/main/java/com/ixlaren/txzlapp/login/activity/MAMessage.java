/*
 * Builds and shows an AlertDialog in one static call and keeps no reference to it; its only button
 * does nothing but dismiss the dialog.
 */
package com.ixlaren.txzlapp.login.activity;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Simple message dialog with one 确定 button.
 */
public class MAMessage {

    public static void ShowMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }
}

/*
 * Shows short messages as toasts and logs each one. showToast reuses one shared Toast, so rapid
 * calls replace the visible text instead of queueing toasts. showToastPos makes a fresh long toast
 * placed near the top.
 */
package com.ixlaren.txzlapp.ui.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.ixlaren.txzlapp.common.utils.MainHandler;

public class ToastUtils {
    private static Toast toast;

    /**
     * 避免Toast重复显示的问题
     */
    public static void showToast(Context context, String content) {
        Logger.outPut("content = " + content);
        try {
            if (toast == null) {
                // Built from the application context so that the static field holds no Activity.
                toast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
            } else {
                toast.setText(content);
            }
            toast.show();
        } catch (Exception e) {
            // This fallback is for calls from a thread without a Looper: the toast is shown from the
            // main thread instead.
            MainHandler.getInstance().post(() -> Toast.makeText(context, content, Toast.LENGTH_SHORT).show());
        }
    }

    public static void showToastPos(Activity context, String strMsg) {
        // Offsets the toast one fifth of the screen height from the top edge, e.g. a height of
        // 2000 px from Tool gives 400 px.
        int height = Tool.getScreenHeight(context) / 5;
        Toast toastStart = Toast.makeText(context, strMsg, Toast.LENGTH_LONG);
        toastStart.setGravity(Gravity.TOP, 0, height);
        toastStart.show();
    }
}

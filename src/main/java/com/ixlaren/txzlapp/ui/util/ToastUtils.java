package com.ixlaren.txzlapp.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    /**
     * One shared Toast is reused so a new message replaces the one showing instead of queuing
     * behind it.
     */
    private static Toast toast;

    /**
     * 避免Toast重复显示的问题
     */
    public static void showToast(Context context, String content) {
        Logger.outPut("content = " + content);
        try {
            if (toast == null) {
                toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
            } else {
                toast.setText(content);
            }
            toast.show();
        } catch (Exception e) {
            // This fallback is for calls from a thread without a Looper. It prepares one, and
            // Looper.loop() then blocks this thread.
            if (Looper.myLooper() == null) {
                Looper.prepare();//没有Looper的线程中弹出Toast会出现异常
            }
            Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
            Looper.loop();
        }
    }

    public static void showToastPos(Activity context, String strMsg) {
        // Places the toast one fifth of the screen height below the top.
        int height = Tool.getScreenHeight((Activity) context) / 5;
        Toast toastStart = null;
        toastStart = Toast.makeText(context, strMsg, Toast.LENGTH_LONG);
        toastStart.setGravity(Gravity.TOP, 0, height);
        toastStart.show();
    }
}

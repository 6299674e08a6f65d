/*
 * Writes text to logcat at error level under the tag "debug", cutting it into 3072-character
 * pieces because logcat truncates long entries.
 */
package com.ixlaren.txzlapp.ui.util;

import android.util.Log;

public class Logger {
    private static String TAG = "debug";
    private static int showCount = 4000;

    public static void outPut(String content) {
        // 内容过长时分段输出
        if (content.length() <= 3 * 1024) {
            Log.e(TAG, content);
        } else {
            // E.g. 7000 characters go out as 3072, 3072, then the remaining 856.
            while (content.length() > 3 * 1024) {
                String logContent = content.substring(0, 3 * 1024);
                content = content.substring(3 * 1024);
                Log.e(TAG, logContent);
            }
            Log.e(TAG, content);
        }
    }
}

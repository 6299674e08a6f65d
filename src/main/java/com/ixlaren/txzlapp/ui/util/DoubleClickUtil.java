package com.ixlaren.txzlapp.ui.util;

/**
 * Click throttle shared by all screens.
 */
public class DoubleClickUtil {
    private static long lastClickTime;

    /**
     * True when the last accepted click was less than ms ago; otherwise the click is accepted,
     * remembered, and false is returned.
     */
    public static boolean isDoubleClick(long ms) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < ms) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}

/*
 * Rate-limits clicks with one static timestamp shared by every caller: a click passes only if more
 * than the given milliseconds have elapsed since the last accepted one.
 */
package com.ixlaren.txzlapp.function.customers.bean;

/**
 * 防止快速连续点击
 */
public class ClickLimitUtil {

    private static long lastClickTime;   //记录上次点击的时间

    //check 在time时间内是否连续点击
    public static boolean canClick(long time){
        long currentTime = System.currentTimeMillis();
        // A refused click leaves the timestamp alone, so the window is counted from the last
        // accepted click, not the last attempt.
        if (currentTime - lastClickTime > time){
            lastClickTime = currentTime;
            return true;
        }
        return false;
    }

    public static boolean canClick(){
        return canClick(1000);
    }
}

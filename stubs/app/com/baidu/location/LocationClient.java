/*
 * Stand-in for Baidu's location SDK class com.baidu.location.LocationClient, which no package
 * registry here serves. The app only constructs it (MainApp.mLocationClient) and calls nothing
 * else; its locations come from ui.util.LocationManagerUtil. So this keeps the context and no more.
 */
package com.baidu.location;

import android.content.Context;

public class LocationClient {
    private final Context context;

    public LocationClient(Context context) {
        this.context = context;
    }
}

/*
 * Tracks the device position through the network location provider and turns each fix into a
 * readable place string, which it stores on MainApp together with the latitude and longitude.
 * Callers get one shared instance from getInstance. startLocation registers it as the listener
 * after checking the location service, the provider and the permissions. Each fix is then
 * reverse-geocoded on a new background thread. release must be called with the owning Activity to
 * unregister the listener and drop the instance.
 */
package com.ixlaren.txzlapp.ui.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.ixlaren.txzlapp.MainApp;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationManagerUtil implements LocationListener {
    private final static String TAG = "LocationManagerUtil";
    private Context mContext;
    /**
     * Shared instance, read and written only under the lock on TAG in getInstance and release.
     */
    private static LocationManagerUtil mInstance;
    private LocationManager mLocationManager;
    private boolean isStart;
    private RxPermissions mRxPermissions;

    /**
     * Keeps the Activity itself as context, which is why release can match the instance to an
     * activity by identity.
     */
    private LocationManagerUtil(Activity activity) {
        this.mContext = activity;
        mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        mRxPermissions = new RxPermissions(activity);
    }

    /**
     * Only the Activity passed on the first call is kept; later calls return that same instance
     * whatever they pass, until release(that Activity).
     */
    public static LocationManagerUtil getInstance(Activity activity) {
        // 单例模式
        synchronized (TAG) {
            // Check and creation happen under the same lock, so concurrent first calls cannot
            // build two listeners.
            if (mInstance == null) {
                mInstance = new LocationManagerUtil(activity);
            }
        }
        return mInstance;
    }

    /**
     * Called when an activity is destroyed: if the singleton was made with it, its updates stop and
     * it is dropped, so the next getInstance starts over with a live activity.
     */
    public static void release(Activity activity) {
        synchronized (TAG) {
            if (mInstance != null && mInstance.mContext == activity) {
                // The listener is unregistered before the reference is dropped; otherwise the
                // LocationManager would keep calling the old instance and holding its activity.
                mInstance.mLocationManager.removeUpdates(mInstance);
                mInstance = null;
            }
        }
    }

    /**
     * Returns true only when updates were requested; each failed check shows a toast and returns
     * false. The lint suppression relies on the permission check below.
     */
    @SuppressLint("MissingPermission")
    public boolean startLocation() {
        // 1. 检查定位服务是否打开
        if (!PhoneUtil.isLocationEnabled(mContext)) {
            ToastUtils.showToast(mContext, "请打开手机定位服务！");
            return false;
        }
        // 2. 检查网络定位是否开启
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // 3. 检查app是否授权定位
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Reached only when neither fine nor coarse permission is granted; either one is
                // enough to continue.
                ToastUtils.showToast(mContext, "请允许手机获取地理位置权限！");
                return false;
            } else {
                // Clears any earlier registration of this listener before registering it again
                // with the current settings.
                mLocationManager.removeUpdates(this);
                // At least 5 ms and 3 m of movement between updates, so almost every network fix
                // after a 3 m move reaches onLocationChanged.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5, 3, this);
                return true;
            }
        } else {
            ToastUtils.showToast(mContext, "无法获取位置信息，请检查网络！");
            return false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // The Geocoder lookup blocks on I/O, so it runs on a fresh thread for each fix; several
        // may run at once, and the last one to finish sets MainApp.
        Thread getInfoThread = new Thread(() -> {
            // 1.Geocoder也属于 Google Android API中的一种
            Geocoder geoCoder = new Geocoder(mContext, Locale.SIMPLIFIED_CHINESE);
            List<Address> result = null;
            try {
                // Asks for at most one address; an IOException leaves result null, and the fix is
                // dropped just below.
                result = geoCoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (result == null) {
                return;
            }
            // Builds admin-locality-subLocality-feature from the non-empty parts, e.g. A, B, empty
            // and D give "A-B-D".
            StringBuilder sb = new StringBuilder();
            if (result != null && result.size() > 0) {
                // 2.解析地址
                Address address = result.get(0);
                Logger.outPut("address = " + address.toString());
                String adminArea = address.getAdminArea();
                if (!TextUtils.isEmpty(adminArea)) {
                    sb.append(adminArea + "-");
                }
                String locality = address.getLocality();
                if (!TextUtils.isEmpty(locality)) {
                    sb.append(locality + "-");
                }
                String subLocality = address.getSubLocality();
                if (!TextUtils.isEmpty(subLocality)) {
                    sb.append(subLocality + "-");
                }
                String featureName = address.getFeatureName();
                if (!TextUtils.isEmpty(featureName)) {
                    sb.append(featureName);
                } else {
                    if (address.getMaxAddressLineIndex() > 1) {
                        String firstLine = address.getAddressLine(0);
                        if (firstLine.contains("省") || firstLine.contains("市") || firstLine.contains("区")) {
                            sb = new StringBuilder();
                            sb.append(firstLine);
                        } else {
                            sb.append(address.getAddressLine(1));
                        }
                    } else {
                        sb.append(address.getAddressLine(0));
                    }
                }
                String addressInfo = sb.toString();
                // MainApp is updated only for non-empty text, so a lookup that yields nothing
                // keeps the previous place and coordinates.
                if (!TextUtils.isEmpty(addressInfo)) {
                    MainApp.getInstance().setLocationInfo(addressInfo);
                    MainApp.getInstance().setLat(String.valueOf(latitude));
                    MainApp.getInstance().setLng(String.valueOf(longitude));
                    Logger.outPut("定位 = " + addressInfo);
                }
            }
        });
        getInfoThread.start();
    }

    /**
     * Provider status and enable/disable callbacks are ignored; only position fixes are used.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}

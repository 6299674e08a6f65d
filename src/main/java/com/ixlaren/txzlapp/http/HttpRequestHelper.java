/*
 * Sends two encrypted requests through the API interface: one reports device and login details,
 * the other fetches an image compression ratio. Each builds a map, turns it into JSON with Gson,
 * encrypts it with AesUtil and sends it as the parameters field through HttpServiceHelper's
 * service for the given URL. Network work is subscribed on the io scheduler and results are
 * observed on the main thread. The class is a lazily created singleton with no per-instance state.
 */
package com.ixlaren.txzlapp.http;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixlaren.txzlapp.MainApp;
import com.ixlaren.txzlapp.common.http.entity.CompressConfig;
import com.ixlaren.txzlapp.common.http.entity.UserInfo;
import com.ixlaren.txzlapp.ui.util.AesUtil;
import com.ixlaren.txzlapp.ui.util.DeviceUuidFactory;
import com.ixlaren.txzlapp.ui.util.IpUtil;
import com.ixlaren.txzlapp.ui.util.Logger;
import com.ixlaren.txzlapp.ui.util.PhoneUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestHelper {

    private static final String TAG = "debug";
    private static HttpRequestHelper mInstance;

    private HttpRequestHelper() {
    }

    /**
     * The null check and creation run under a lock on TAG, so concurrent first calls create a
     * single instance; the final read happens after the block.
     */
    public static HttpRequestHelper getInstance() {
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new HttpRequestHelper();
            }
        }
        return mInstance;
    }


    /**
     * 获取ip，地理位置，设备uuid，登录号等信息
     *
     * @param context
     */
    public void saveUserInfo(final Context context, String url, final String loginAccount) {

        // Data collection runs on a new thread, so the caller returns at once; the request is then
        // subscribed on the io scheduler and its result is delivered on the main thread.
        new Thread(() -> {

            Map<String, Object> save = new HashMap<>();
            String netExtraNetIpAddress = IpUtil.getNetExtraNetIpAddress();
            // 地理位置
            String info = MainApp.getInstance().getLocationInfo();
            UUID uuid = new DeviceUuidFactory(context).getDeviceUuid();
            save.put("loginAccount", loginAccount);// 登录号
            save.put("model", Build.MODEL);// 机型
            save.put("brand", Build.BRAND);// 品牌
            save.put("position", info);//地理位置
            // Gson writes a UUID as its string form, so the code field holds the textual device
            // UUID.
            save.put("code", uuid);//uuid
            save.put("ipAddress", netExtraNetIpAddress);// ip

            String json = new Gson().toJson(save);
            Logger.outPut("save = " + json);
            String encrypt = AesUtil.encrypt(json);
            Logger.outPut("encrypt = " + encrypt);
            // Every backslash is removed from the encrypted text before sending; getConfig sends
            // its encrypted text unchanged.
            String parameters = encrypt.replace("\\", "");
            Logger.outPut("parameters = " + parameters);


            Logger.outPut("configUrl = " + url);
            // Nothing is reported back to the caller: both success and failure are only logged.
            HttpServiceHelper.getInstance().getApiService(url).saveUserInfo(parameters)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UserInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(UserInfo value) {
                            Logger.outPut("saveUserInfo onNext = " + value.toString());
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.outPut("saveUserInfo onError= " + e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });


        }).start();

    }

    // 从各个地理位置获取最近传过来的位置信息
    private static Location getLocation(Context context) {
        Location location = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location[] locations = {locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER),
                locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        };
        for (Location lastKnown : locations) {
            location = lastKnown;
            if (location != null) {
                break;
            }
        }
        return location;
    }


    /**
     * 获取图片压缩率
     *
     * @param context
     */
    public void getConfig(Context context, String url, final OnCompressConfigListener listener) {

        Map<String, Object> save = new HashMap<>();
        save.put("terminal", "android");
        save.put("version", PhoneUtil.getVersionName(context));
        String json = new Gson().toJson(save);
        Logger.outPut("getConfig = " + json);
        String encrypt = AesUtil.encrypt(json);
        Logger.outPut("getConfig encrypt = " + encrypt);


        HttpServiceHelper.getInstance().getApiService(url).getConfig(encrypt)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CompressConfig>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CompressConfig value) {
                        Logger.outPut("onSuccess = " + value.toString());

                        // Only a response code of 0 reaches the listener; any other code calls
                        // neither onSuccess nor onFail.
                        if (value.getCode() == 0) {

                            String data = value.getData();
                            data = AesUtil.decrypt(data);
                            Logger.outPut("android = " + data);
                            // Default used when the decrypted data is null or empty, is not valid
                            // JSON, lacks the android key, or that value is empty. For example,
                            // data {"android":"60"} gives 60, while {"android":""} keeps 80.
                            int compressRatio = 80;
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    String android = jsonObject.getString("android");
                                    if (!TextUtils.isEmpty(android)) {
                                        compressRatio = Integer.parseInt(android);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            listener.onSuccess(compressRatio);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The error message passed on may be null.
                        listener.onFail(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Both callbacks run on the main thread because of observeOn; onSuccess receives the
     * compression ratio.
     */
    public interface OnCompressConfigListener {

        void onSuccess(int result);

        void onFail(String errMsg);
    }

}

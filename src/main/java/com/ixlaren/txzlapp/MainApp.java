/*
 * Sets up the process and holds shared state. onCreate stores the instance for getInstance and
 * restores the two region addresses into Constants. It then starts crash reporting, the X5 web
 * core, a Baidu LocationClient and the image loader, and registers a foreground/background
 * listener. Going to the background stamps Constants.starttime; coming back stamps endtime and
 * compares the two, and a gap of 30 minutes or more relaunches MainActivity with extra code 3 so
 * it shows the session-expired dialog. The getters and setters keep picture compression and the
 * last location for other screens, and getPreviewUrl builds file URLs from the region chosen in
 * MainActivity.
 */
package com.ixlaren.txzlapp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.ixlaren.txzlapp.common.AppFrontBackHelper;
import com.ixlaren.txzlapp.common.Constants;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainApp extends Application{

    /**
     * Set in onCreate, so getInstance returns null before the Application is created.
     */
    private static MainApp mainApp;
    /**
     * Defaults to 80 until setCompressConfig replaces it.
     */
    private int pictureCompress = 80;
    /**
     * These hold empty strings, not null, until the setters store a location.
     */
    private String locationInfo = "";
    private String lat = "";
    private String lng = "";

    /**
     * Built from the application context and public, so screens share this one client.
     */
    public LocationClient mLocationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mainApp = this;
        // The two region addresses saved by TeSettingActivity apply again after a restart.
        Constants.IP_ZG = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, MODE_PRIVATE).getString("ip111", Constants.IP_ZG);
        Constants.IP_TJ = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, MODE_PRIVATE).getString("ip222", Constants.IP_TJ);
        CrashReport.initCrashReport(this.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // X5 preparation reports through the callback only to the log, and nothing here waits for
        // it.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.d("X5","onCoreInitFinished");
            }

            /**
             * 预初始化结束
             * @param b true：表示X5内核加载成功。
             *          false：表示X5内核加载失败。
             */
            @Override
            public void onViewInitFinished(boolean b) {
                Log.d("X5","onViewInitFinished"+ ":" +b);
            }
        });

        mLocationClient = new LocationClient(getApplicationContext());

        // ImageLoader cannot display anything before init, so this runs in Application.onCreate
        // ahead of any screen.
        initImageLoader(getApplicationContext());

        new AppFrontBackHelper().register(MainApp.this, new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                // Stamps keep whole seconds as strings. For example, background at 10:00:00 and
                // front at 10:31:20 gives 1880000 ms, which integer division by 60000 turns into
                // 31 minutes, so MainActivity is relaunched; front at 10:29:59 gives 29, and both
                // stamps are cleared.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(System.currentTimeMillis());
                Constants.endtime = simpleDateFormat.format(date);
                try {
                    // When no background stamp exists, starttime is empty and parse throws, so the
                    // catch leaves everything unchanged.
                    Date start = simpleDateFormat.parse(Constants.starttime);
                    Date end = simpleDateFormat.parse(Constants.endtime);
                    //一分钟等于60000毫秒
                    long minu = (end.getTime() - start.getTime()) / 60000;
                    if (minu >= 30) {
                        Intent in = new Intent(getApplicationContext(), MainActivity.class);
                        // CLEAR_TOP removes activities above an existing MainActivity, and
                        // NEW_TASK is required to start an activity from the application context.
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        in.putExtra("code", 3);
                        startActivity(in);
                    } else {
                        // Clearing both stamps after a short absence means the next comparison
                        // needs a fresh background stamp.
                        Constants.starttime = "";
                        Constants.endtime = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBack() {
                // Overwritten on every switch to the background, so only the latest absence is
                // measured.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(System.currentTimeMillis());
                Constants.starttime = simpleDateFormat.format(date);
            }
        });
    }

    public static MainApp getInstance() {
        return mainApp;
    }

    /**
     * Builds one global configuration. Images held in memory are limited to 480x800, and only one
     * size per image is cached. The memory cache holds up to 2 MB and evicts the least often used
     * entries first. The newest requests load first (LIFO).
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .memoryCacheExtraOptions(480, 800)
                        // default = device screen dimensions
                .threadPoolSize(3)
                        // default
                .threadPriority(Thread.NORM_PRIORITY - 2)
                        // default
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                        // You can pass your own memory cache
                        // implementation/你可以通过自己的内存缓存实现
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(
                        new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
                        // connectTimeout(5 s),
                        // readTimeout(30 s)超时时间
                .writeDebugLogs()
                .build();// 开始构建
        // ImageLoader ignores init calls after the first one and logs a warning, so only the first
        // configuration counts.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Reaches the service through the static instance, so it works only after onCreate. No active
     * network gives false, and a network that is still connecting counts as true.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mainApp
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            return ni.isConnectedOrConnecting();
        }
        return false;
    }

    /**
     * The URL is built from Constants.IP at call time, so it follows the region last chosen. Type
     * 0 gives the full preview, type 1 adds &type=thumb for a thumbnail, and any other type
     * returns an empty string.
     */
    public String getPreviewUrl(String fileId, int type){
        String url = "";
        switch (type){
            case 0:
                url = "http://"+ Constants.IP +"/file-preview?fileId=" + fileId;
                break;
            case 1:
                url = "http://"+ Constants.IP +"/file-preview?fileId=" + fileId + "&type=thumb";
                break;
            default:
                break;
        }
        return url;
    }

    public void setCompressConfig(int compress) {
        this.pictureCompress = compress;
    }

    public int getPictureCompress() {
        return pictureCompress;
    }

    public String getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(String locationInfo) {
        this.locationInfo = locationInfo;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}

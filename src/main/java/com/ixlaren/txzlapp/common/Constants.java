/*
 * Mutable static state shared across the whole app, with no synchronization. It holds the
 * preference file name, server addresses and the region in use, login and permission fields,
 * session timestamps, timeouts, numbered constants and storage paths. Values last for the process
 * and go back to these defaults on restart, except IP_ZG and IP_TJ, which MainApp reloads from
 * preferences. MainActivity copies one region address into IP, and URL builders read IP at call
 * time.
 */
package com.ixlaren.txzlapp.common;

import android.content.SharedPreferences;
import android.os.Environment;

import com.ixlaren.txzlapp.login.bean.ComSetting;
import com.ixlaren.txzlapp.login.bean.Company;
import com.ixlaren.txzlapp.login.bean.StaffSetting;

import java.io.File;

public class Constants {

    /**
     * Preference file opened in private mode by MainActivity, MainApp, BaseActivity and
     * BaseFragment.
     */
    public static final String SHARED_PREFERENCE_NAME = "basic_info";

    public static String IP = "";
    /**
     * Not final: these literals are only the fallbacks MainApp uses when the preference keys ip222
     * and ip111 are absent.
     */
    public static String IP_TJ = "tianjin-app.example:8686/app";
    public static String IP_ZG = "china-app.example:8686/app";
    public static String IP_FG = "cloud.example/maintain";

    @Deprecated
    public static String IP_NOW = "";

    public static boolean IPISRIGHT = false;


    public static String UPDATE_IP = "update.example:8311/gjappcms";

    @Deprecated
    public static String requestHead = "http://";
    public static boolean ISUPDATE = false;
    /**
     * These start as empty objects rather than null, so reads before login get an object.
     */
    public static Company company = new Company();
    public static ComSetting comSetting = new ComSetting();
    public static StaffSetting staffSetting = new StaffSetting();
    public static String userId = "";
    public static int isAdmin = 0;
    public static String mobile = "";
    public static String loginname = "";
    public static int isPer = 0;

    /**
     * Both hold yyyy-MM-dd HH:mm:ss strings written by MainApp's foreground/background listener,
     * and they are empty when no absence is being measured.
     */
    public static String starttime = "";
    public static String endtime = "";
    /**
     * 1800000 ms is 30 × 60000 ms, the same 30 minutes that MainApp's onFront compares in whole
     * minutes.
     */
    public static final long limit_time = 1800000L;

    public static int isRead = 0;   //回复阅读开启状态， 0 关闭， 1开启

    public static int customerManagement = 0; //客户管理
    public static int customerVisit = 0; //客户拜访
    public static int visitFactory = 0; //拜访工厂
    public static int machineHand = 0; //机械手
    public static int customerReturn = 0;

    public static int reportManagement = 0; //报表管理

    public static String userName = "";

    public static String fileName = "";

    @Deprecated
    public static String loginInfoDESKey = "YOUR_DES_KEY";

    @Deprecated
    public static String yinsiLink = "https://m.hadsky.com/privacy_policy.html?chkcsrfval=YOUR_CSRF_VALUE&name=ExampleApp&alias=&com=";

    @Deprecated
    public static String userLink = "https://www.hadsky.com/agreement.html?chkcsrfval=YOUR_CSRF_VALUE&name=ExampleApp&alias=";

    //数据获取超时时间
    public static int TIME_OUT = 3000; //3秒
    public static int LOGIN_TIME_OUT = 1000 * 60; //60秒
    public static int DOWNLOAD_TIME_OUT = 1000 * 60; //下载，60秒

    public static String IMEI = "";
    public static String IMSI = "";
    public static String MAC = "";

    public static String SDK_VERSION = "";
    public static String SYS_VERSION = "";

    public static String UrlHead = "com.ixlaren.";

    /**
     * Assigned in MainActivity.showDialog and null before that.
     */
    public static SharedPreferences sp;

    /**
     * ZERO to ELEVEN equal the numbers in their names.
     */
    public static final int ZERO = 0;

    public static final int ONE = 1;

    public static final int TWO = 2;

    public static final int THREE = 3;

    public static final int FOUR = 4;

    public static final int FIVE = 5;

    public static final int SIX = 6;

    public static final int SEVEN = 7;

    public static final int EIGHT = 8;

    public static final int NINE = 9;
    public static final int TEN = 10;

    public static final int ELEVEN = 11;

    /**
     * G_ZERO to G_NINE equal 0 to 9, but G_TEN and G_ELEVEN are 16 and 17, so the two series
     * differ from ten on.
     */
    public static final int G_ZERO = 0;

    public static final int G_ONE = 1;

    public static final int G_TWO = 2;

    public static final int G_THREE = 3;

    public static final int G_FOUR = 4;

    public static final int G_FIVE = 5;

    public static final int G_SIX = 6;

    public static final int G_SEVEN = 7;

    public static final int G_EIGHT = 8;

    public static final int G_NINE = 9;
    public static final int G_TEN = 16;

    public static final int G_ELEVEN = 17;

    public static String compressUrl = "/ServiceServlet/LoginAction$getConfig";

    public static String updateTime = "";

    public static int videoTimeLimit = 120; // 单位/s

    private static Boolean mIsNetWorkAvailable = false;

    //保存路径
    public static String SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "TXZL/" + ".image/";
    /**
     * Like SAVE_IMAGE_PATH, these are computed from the external storage root once, when Constants
     * is first loaded; SAVE_IMAGE_PATH is SAVE_PATH's folder plus the dot-prefixed .image
     * subfolder.
     */
    public static String SAVE_OPEN_IMG = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "StewardTXL/";
    public static String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "TXZL/";
}

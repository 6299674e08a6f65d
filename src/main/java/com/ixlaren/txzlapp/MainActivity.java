/*
 * Start screen that gates entry to the app: it shows the device id, lets the user pick one of two
 * server regions and hands off to login. onCreate first closes any extra copy that is not the task
 * root or was only brought to front. It then wires the buttons and shows the session-expired
 * dialog when MainApp relaunched it with code 3. Last it runs the consent flow, where a full
 * permission grant starts location updates through LocationManagerUtil, which onDestroy releases.
 * The chosen region goes into the shared Constants.IP before LoginActivity starts.
 */
package com.ixlaren.txzlapp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.common.view.CustomDialog;
import com.ixlaren.txzlapp.login.TeSettingActivity;
import com.ixlaren.txzlapp.login.activity.LoginActivity;
import com.ixlaren.txzlapp.login.utile.Installtion;
import com.ixlaren.txzlapp.ui.dialog.TipDialog;
import com.ixlaren.txzlapp.ui.util.LocationManagerUtil;
import com.ixlaren.txzlapp.ui.util.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

public class MainActivity extends AppCompatActivity{
    private TextView china;
    private TextView tianjin;
    private TextView settingBtn;
    /**
     * All five are requested in one call, and RxPermissions reports a single true only when every
     * one of them is granted.
     */
    private String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private RxPermissions rxPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_main1);
        TextView app_version_tv = (TextView) this.findViewById(R.id.app_version_tv);

        TextView app_id_tv = this.findViewById(R.id.app_id_tv);
        // This runs before the task-root check below, so even a copy that closes at once fills in
        // the id.
        app_id_tv.setText(Installtion.id(this));

        //判断activity是不是task的根
        if (!isTaskRoot()) {
            // Launching from the home screen while the app already runs can put a second copy on
            // top of the existing task; closing it returns the user to the screen they were on.
            finish();
            return;
        }

        //判断该activity是否是被带到前台的
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // An intent flagged as brought-to-front means an existing task was only resurfaced, so
            // this new copy closes instead of restarting the flow.
            finish();
            return;
        }
        initView();
        // MainApp's foreground listener sends code 3 after 30 or more minutes in the background; a
        // normal launch has no extra and reads the default 0.
        if (getIntent().getIntExtra("code", 0) == 3) {
            showSessionPastDueDialog();
        }
        // The consent and permission flow runs on every launch that gets past the checks above,
        // including session-expired relaunches.
        showDialog();
    }

    /**
     * Also stores the preference handle in Constants.sp for other code. The isFirst key defaults
     * to true, so a device without it sees TipDialog, where disagreeing closes this screen and
     * agreeing goes on to the permission request; once the key holds false, the request runs
     * directly.
     */
    private void showDialog() {
        Constants.sp = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, MODE_PRIVATE);
        boolean isFirst = Constants.sp.getBoolean("isFirst", true);
        if (isFirst) {
            TipDialog tipDialog = new TipDialog(this, new TipDialog.onDialogClickListener() {
                @Override
                public void onDisagree() {
                    finish();
                }

                @Override
                public void onAgree() {
                    requestPhonePermission();
                }
            });
            tipDialog.show();
        } else {
            requestPhonePermission();
        }
    }

    /**
     * The dialog only closes itself, and the region buttons behind it stay the way forward.
     */
    private void showSessionPastDueDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示：").setMessage("您处于后台时间过长，请重新登录！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Both region buttons follow one pattern: highlight the pressed button, dim the other, set
     * Constants.IP and open LoginActivity. Because IP is assigned in the same click, LoginActivity
     * and URL builders such as MainApp.getPreviewUrl see the chosen region.
     */
    private void initView() {
        china = findViewById(R.id.china);
        tianjin = findViewById(R.id.tianjin);
        settingBtn = findViewById(R.id.settingBtn);
        china.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                china.setBackgroundResource(R.drawable.up_shape);
                tianjin.setBackgroundResource(R.drawable.down_shape);
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, LoginActivity.class);
                // IP_ZG may already hold an address restored from preferences by MainApp.onCreate,
                // not the literal default.
                Constants.IP = Constants.IP_ZG;
                startActivity(intent);
            }
        });

        tianjin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tianjin.setBackgroundResource(R.drawable.up_shape);
                china.setBackgroundResource(R.drawable.down_shape);
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, LoginActivity.class);
                Constants.IP = Constants.IP_TJ;
                startActivity(intent);
            }
        });

        // Opens TeSettingActivity and leaves Constants.IP as it is.
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, TeSettingActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with startLocation in requestPhonePermission; BaseActivity releases the same way
        // on destroy.
        LocationManagerUtil.release(this);
    }

    private void requestPhonePermission() {
        // The RxPermissions instance is created once, and later calls reuse it.
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(this);
        }

        rxPermissions.request(permissions).subscribe(isGrant -> {
            // isGrant is false if any of the five permissions is refused; location then never
            // starts, and the toast points the user to the system permission settings.
            if(isGrant){
                LocationManagerUtil.getInstance(this).startLocation();
            } else {
                ToastUtils.showToast(this,"请到‘设置-权限管理’页面，允许本应用所需要的权限");
            }
        });
    }

    /**
     * Returns the installed versionName, or an empty string when the package lookup fails.
     */
    private String getVersion() {
        PackageManager packageManager = getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}

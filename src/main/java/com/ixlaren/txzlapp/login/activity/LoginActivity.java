/*
 * Runs the login screen. initView builds the layout, picks a logo, reloads the server address and
 * requests runtime permissions. The login button sends the work number, password and device id to
 * LoginAction$loginApp, copies the returned user's fields into Constants and opens
 * TaiXinLoginActivity. A verification-code request starts a one-second Timer whose ticks run on
 * the main thread to count the code button down. A hidden "set" view edits and saves the server
 * address, and checkUpdate hands an optional or forced update to UpdateManager.
 */
package com.ixlaren.txzlapp.login.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.ixlaren.txzlapp.MainApp;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.BaseActivity;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.common.http.ActionResponse;
import com.ixlaren.txzlapp.common.http.IxlarenException;
import com.ixlaren.txzlapp.common.http.HttpReponseListener;
import com.ixlaren.txzlapp.common.http.ServerAdaptor;
import com.ixlaren.txzlapp.common.utils.DES;
import com.ixlaren.txzlapp.common.utils.DensityUtil;
import com.ixlaren.txzlapp.common.utils.MainHandler;
import com.ixlaren.txzlapp.login.bean.User;
import com.ixlaren.txzlapp.login.utile.Installtion;
import com.ixlaren.txzlapp.login.utile.UpdateManager;
import com.ixlaren.txzlapp.ui.util.Logger;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/* 登录界面 */
public class LoginActivity extends BaseActivity {
    private EditText username;
    private EditText password;
    private Button login_btn;
    private TextView gain_code_btn;
    private DES des;
    /**
     * Built once in initView and reused by the request callbacks and onActivityResult, so all
     * three check the same set.
     */
    private String[] permissions;
    /**
     * Replaced on every startTime call; cancelled when the countdown reaches zero or in onDestroy.
     */
    private Timer timer;
    /**
     * Seconds left on the code button. startTime sets it to 60 and the runnable decrements it on
     * the main thread.
     */
    private int index = 0;
    private ImageView logo;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        topView.setVisibility(View.GONE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setMainView(R.layout.login);

        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        gain_code_btn = (TextView) findViewById(R.id.gain_code_btn);
        logo = (ImageView) findViewById(R.id.logo);
        // The logo compares Constants.IP as it stands before the stored "ip" preference is read
        // further down, so it reflects the in-memory address, not the saved one.
        if (Constants.IP.equals(Constants.IP_ZG)) {
            logo.setBackground(getResources().getDrawable(R.drawable.chinalogo));
        } else {
            logo.setBackground(getResources().getDrawable(R.drawable.tianjinlogo));
        }
        login_btn = (Button) findViewById(R.id.login_btn);
        login_btn.setOnClickListener(v -> {
            login();
        });
        gain_code_btn.setOnClickListener(v -> {
            getLoginCode();
        });

        // Restores the address saved through the hidden settings dialog; the current value is the
        // default when nothing is stored.
        Constants.IP = sp.getString("ip", Constants.IP);
        // The permission groups are flattened into one list so a single array can be checked and
        // requested together.
        List<String> perList = new ArrayList<String>();
        Collections.addAll(perList, Permission.STORAGE);
        Collections.addAll(perList, Permission.CAMERA);
        Collections.addAll(perList, Permission.LOCATION);
        Collections.addAll(perList, Permission.MICROPHONE);
        perList.add(Manifest.permission.READ_PHONE_STATE);
        permissions = new String[perList.size()];
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = perList.get(i);
        }
        // The request is delayed 500 ms so the permission prompt appears after the screen has been
        // laid out; if everything is already granted, continueDo runs at once.
        if (!AndPermission.hasPermission(this, permissions)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestAllPermission();
                }
            }, 500);
        } else {
            continueDo();
        }
        hideSetButton();
    }

    private void continueDo() {
    }

    /**
     * @Title 登录
     */
    private void login() {
        // The name is built from the current time in milliseconds and only logged.
        String zipName = "reviewfactory_" + System.currentTimeMillis() + ".zip";
        Logger.outPut("zipName = " + zipName);
        Map<String, Object> param = new HashMap<>();
        final String usernameStr = username.getText().toString().trim();
        final String pswd = password.getText().toString().trim();
        // Only the work number is required here; an empty password is still sent.
        if (TextUtils.isEmpty(usernameStr)) {
            showToast("请输入工号！");
            return;
        }
        param.put("loginName", usernameStr);
        param.put("passWord", pswd);
        // Installtion.id supplies the device identifier the server receives with each login.
        param.put("deviceId", Installtion.id(LoginActivity.this));
        showLoading("登录中");
        try {
            ServerAdaptor.getInstance(this).doAction(1,
                    "LoginAction$loginApp",
                    param, new HttpReponseListener() {

                        @Override
                        public void onError(ActionResponse returnObject) {
                            hideLoading();
                            showAlert(returnObject.getMessage());
                        }

                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            hideLoading();
                            Logger.outPut("LoginAction$loginApp onSuccess = " + returnObject.toString());
                            Gson gson = new Gson();
                            // The response data is parsed into User, and its string flags are
                            // converted with Integer.parseInt into the global Constants fields
                            // that later screens read.
                            User user = gson.fromJson(returnObject.getData().toString(), User.class);
                            Constants.userId = user.getUserid();
                            Constants.userName = user.getFullname();
                            Constants.loginname = user.getLoginname();
                            Constants.isPer = Integer.parseInt(user.getIsPer());
                            // A missing or empty video time falls back to 5 * 60 = 300.
                            if (user.getVideoTime() != null && !user.getVideoTime().equals(""))
                                Constants.videoTimeLimit = Integer.parseInt(user.getVideoTime());
                            else
                                Constants.videoTimeLimit = 5 * 60;
                            Constants.customerManagement = Integer.parseInt(user.getCustomerManagement());
                            Constants.customerVisit = Integer.parseInt(user.getCustomerVisit());
                            Constants.visitFactory = Integer.parseInt(user.getVisitFactory());
                            Constants.machineHand = Integer.parseInt(user.getMachineHand());
                            Constants.customerReturn = Integer.parseInt(user.getCustomerReturn());
                            Constants.reportManagement = Integer.parseInt(user.getReportManagement());
                            // Only the work number and user id are persisted; the password is not
                            // stored.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("userName", usernameStr);
                            editor.putString("userID", user.getUserid());
                            editor.apply();
                            // The login still continues when no location is known; the toast only
                            // warns.
                            if (TextUtils.isEmpty(MainApp.getInstance().getLocationInfo())) {
                                Toast.makeText(LoginActivity.this, "位置信息获取失败！", Toast.LENGTH_SHORT).show();
                            }
                            Intent login = new Intent(LoginActivity.this, TaiXinLoginActivity.class);
                            login.putExtra("usernameStr", usernameStr);
                            startActivity(login);
                        }
                    });
        } catch (IxlarenException e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    private void getLoginCode() {
        // The code request needs a non-empty work number; an empty one shows a toast and sends
        // nothing.
        if (!username.getText().toString().equals("") && username.getText().toString() != null) {
            // The countdown starts before the request is sent, so the button is locked even if the
            // request fails.
            startTime();
            String loginName = username.getText().toString();
            Map<String, Object> param = new HashMap<>();
            param.put("loginName", loginName);

            // The app's versionName and platform are sent along with the login name; getVersion
            // returns "" if the package lookup fails.
            param.put("appVersion", getVersion());
            param.put("mobileType", "android");
            try {
                ServerAdaptor.getInstance(this).doAction(1, "LoginAction$getVerificationCode",
                        param, new HttpReponseListener() {

                            @Override
                            public void onSuccess(ActionResponse returnObject) {
                                Logger.outPut("LoginAction$getVerificationCode onSuccess + " + returnObject.toString());
                                Toast.makeText(LoginActivity.this, returnObject.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(ActionResponse returnObject) {
                                Logger.outPut("LoginAction$getVerificationCode onError + " + returnObject.toString());
                                // Response code 7 is shown in a MAMessage dialog, while any other
                                // error code gets only a short toast.
                                if (returnObject.getCode() == 7) {
                                    MAMessage.ShowMessage(LoginActivity.this, "提示信息",
                                            returnObject.getMessage());
                                } else
                                    Toast.makeText(LoginActivity.this, returnObject.getMessage(),
                                            Toast.LENGTH_SHORT).show();

                            }
                        });
            } catch (IxlarenException e) {
                e.printStackTrace();
            }
        } else {
            showToast("请输入工号");
            return;
        }

    }

    /**
     * 开始计时器
     */
    private void startTime() {

        // Making the view unclickable blocks repeat requests until the runnable restores it.
        gain_code_btn.setClickable(false);
        index = 60;
        timer = new Timer();
        // TimerTask runs on the Timer's own thread, so each tick posts the runnable to MainHandler
        // to touch the view on the main thread. The delay is 0 and the period 1000 ms, so the
        // first tick comes at once.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                MainHandler.getInstance().post(runnable);
            }
        }, 0, 1000);
    }

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // With index 60, the first tick shows "60秒后重新获取". The sixtieth tick shows 1 and leaves
            // index at 0. The sixty-first tick resets the text, re-enables the button and cancels
            // the timer.
            if (index <= 0) {
                gain_code_btn.setText("获取验证码");
                gain_code_btn.setClickable(true);
                timer.cancel();
                return;
            }
            gain_code_btn.setText(index + "秒后重新获取");
            index--;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from posting the runnable after the activity is gone; timer
        // is null if no code was ever requested.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void requestAllPermission() {
        // Request code 100 ties these callbacks and onActivityResult to this request.
        AndPermission.with(this).permission(permissions).requestCode(100)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        // 这里的对话框可以自定义，只要调用rationale.resume()就可以继续申请。
                        AndPermission.rationaleDialog(LoginActivity.this, rationale).show();
                    }
                }).callback(new PermissionListener() {

            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                if (requestCode == 100) {
                    // 检查该权限是否已经获取
                    if (!AndPermission.hasPermission(LoginActivity.this, permissions)) {
                        // 如果没有授予该权限，就去提示用户请求
                        AndPermission.defaultSettingDialog(LoginActivity.this, requestCode).show();
                    } else {
                        continueDo();
                    }
                }
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                if (requestCode == 100) {
                    // 是否有不再提示并拒绝的权限。
                    if (!AndPermission.hasPermission(LoginActivity.this, permissions)) {
                        AndPermission.defaultSettingDialog(LoginActivity.this, requestCode).show();
                    } else {
                        continueDo();
                    }
                }
            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 also matches the settings dialog shown above. If permissions are still
        // missing on return, the activity finishes and the process exits.
        if (requestCode == 100) {
            // 检查该权限是否已经获取
            if (AndPermission.hasPermission(this, permissions)) {
                continueDo();
            } else {
                finish();
                System.exit(0);
            }
        }
    }

    /**
     * 检测更新
     */
    private void checkUpdate() {
        // Marks that an update check is running and raises the request timeout to 5000 ms for this
        // call. Both callbacks set it back to 3000.
        Constants.ISUPDATE = true;
        Map<String, Object> param = new HashMap<>();

        param.put("appVersion", getVersion());
        param.put("mobileType", "android");
        Constants.TIME_OUT = 5000;
        try {
            // The action is given as a fully qualified class name with "$update", unlike the short
            // names used by the login calls.
            ServerAdaptor.getInstance(this).doAction(1,
                    "com.xguanjia.maintain.client.action.UpdateAction" + "$update", param,
                    new HttpReponseListener() {

                        @Override
                        public void onError(ActionResponse returnObject) {
                            Logger.outPut("UpdateAction$update onError = " + returnObject.toString());
                            Constants.TIME_OUT = 3000;
                            hideLoading();
                            showAlert(returnObject.getMessage());
                        }

                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            Logger.outPut("UpdateAction$update onSuccess = " + returnObject.toString());
                            Constants.TIME_OUT = 3000;
                            JSONObject resData = (JSONObject) returnObject.getData();// 获取数据
                            try {
                                // 0 不更新 ， 1 提醒更新， 2强制更新
                                if (!resData.isNull("isUpdate")) {
                                    // The flag arrives as a string and is parsed. An unparsable
                                    // value throws and is caught below, so no update dialog
                                    // appears.
                                    int isUpdate = Integer.valueOf(resData.optString("isUpdate"));
                                    switch (isUpdate) {
                                        // 当前为最新版本
                                        case 0:
                                            Log.i("update", "当前为最新版本");
                                            break;
                                        // 可选更新
                                        case 1:
                                            // isUpdate 1 is passed to UpdateManager as 7, and 2 as
                                            // 8; other values do nothing.
                                            haveUpdate(7, resData);
                                            break;
                                        // 强制升级
                                        case 2:
                                            haveUpdate(8, resData);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Dec 有更新
     */
    private void haveUpdate(int isUpdate, JSONObject resData) throws JSONException {

        // Each field missing or null in the response becomes "", so UpdateManager always gets
        // non-null strings.
        final String clientPath = !resData.isNull("clientPath") ? resData.getString("clientPath")
                : "";
        String curVersion = !resData.isNull("version") ? resData.getString("version") : "";
        final String serverVersion = curVersion;
        String description = !resData.isNull("descn") ? resData.getString("descn") : "";
        Log.i("TAG", "版本说明:" + description + "版本:" + curVersion);
        final UpdateManager manager = new UpdateManager(LoginActivity.this, serverVersion,
                clientPath);
        // Starting the install closes this screen.
        manager.setOnStartInstallListener(new UpdateManager.OnStartInstallListener() {

            @Override
            public void onStartInstall() {
                finish();
            }
        });
        if (!TextUtils.isEmpty(description)) {
            // Html.fromHtml turns the server's HTML description into styled text, which string
            // concatenation reduces to plain text.
            manager.checkUpdateInfo(isUpdate, "版本号：" + curVersion + "\n" + "版本说明:\n"
                    + Html.fromHtml(description));
        } else {
            PackageManager pm = getPackageManager();
            // Without a description, the message is built from the app's label and the
            // update_explain string resource.
            String status = "版本号:" + serverVersion + "\n"
                    + getApplicationInfo().loadLabel(pm).toString()
                    + getString(R.string.update_explain);
            manager.checkUpdateInfo(isUpdate, status);
        }
    }

    private String getVersion() {
        String versionName = "";
        /**
         * 获取versionName
         */
        PackageManager manager = this.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private void hideSetButton() {
        TextView set = (TextView) findViewById(R.id.set);
        set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shown when the hidden "set" view is tapped: a single-line field prefilled with
                // the stored address, falling back to Constants.IP when the stored value is empty.
                final EditText editText = new EditText(LoginActivity.this);
                editText.setSingleLine(true);
                String ip = sp.getString("ip", Constants.IP);
                editText.setText(ip.equals("") ? Constants.IP : ip);
                editText.setGravity(Gravity.CENTER);
                int padding = DensityUtil.dip2px(LoginActivity.this, 8f);
                editText.setPadding(padding, padding, padding, padding);
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                // Saving is wired to the negative button.
                builder.setMessage("请输入地址").setView(editText).setNegativeButton("保存", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty input shows a toast and saves nothing; the old address stays in
                        // both the preference and Constants.IP.
                        if (editText.getText().toString().equals("")) {
                            showToast("IP地址不能为空！");
                            return;
                        }
                        dialog.dismiss();
                        // The address is written to the "ip" preference that initView reads on the
                        // next launch, and to Constants.IP for immediate use.
                        sp.edit().putString("ip", editText.getText().toString()).apply();
                        Constants.IP = editText.getText().toString();
                    }
                }).create().show();
            }
        });

    }
}

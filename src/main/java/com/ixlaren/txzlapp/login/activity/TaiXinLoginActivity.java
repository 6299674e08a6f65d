/*
 * Shows the home menu after login and opens each business function from it. initView sets up the
 * title bar, fills a grid with the function entries whose Constants flags are on, picks a banner
 * by server address and starts location. initData reads the image compression ratio and records
 * the user's login on the server chosen the same way. Tapping an entry either opens a list screen
 * or fetches a report URL and shows it in WebViewActivity. The handler field and onDestroy share
 * one location retry loop: each message restarts location and reschedules itself until MainApp
 * holds location info, and onDestroy drops the pending message.
 */
package com.ixlaren.txzlapp.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaren.txzlapp.MainActivity;
import com.ixlaren.txzlapp.MainApp;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.BaseActivity;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.common.WebViewActivity;
import com.ixlaren.txzlapp.common.http.ActionResponse;
import com.ixlaren.txzlapp.common.http.IxlarenException;
import com.ixlaren.txzlapp.common.http.HttpReponseListener;
import com.ixlaren.txzlapp.common.http.ServerAdaptor;
import com.ixlaren.txzlapp.common.view.NestedGridView;
import com.ixlaren.txzlapp.function.clientvisit.activity.ClientVisitListActivity;
import com.ixlaren.txzlapp.function.clientvisit.bean.ReportBean;
import com.ixlaren.txzlapp.function.customers.activity.CustomersListActivity;
import com.ixlaren.txzlapp.function.equipment.activity.EquipmentListActivity;
import com.ixlaren.txzlapp.function.management.activity.CustomerManagementActivity;
import com.ixlaren.txzlapp.function.visitfactory.activity.VisitFactoryListActivity;
import com.ixlaren.txzlapp.http.HttpRequestHelper;
import com.ixlaren.txzlapp.login.adapter.ContactTopAdapter;
import com.ixlaren.txzlapp.login.bean.TopMenuBean;
import com.ixlaren.txzlapp.ui.util.LocationManagerUtil;
import com.ixlaren.txzlapp.ui.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaiXinLoginActivity extends BaseActivity {


    public static final String REFRESH_ACTION = "manager_index_refresh_action";

    private NestedGridView contact_top_grid;
    private ImageView top_banner_Iv;
    /**
     * Entries shown in the grid; the click listener indexes this list by position, so it must stay
     * the same list handed to the adapter.
     */
    private List<TopMenuBean> list;
    /**
     * Last report response parsed in getReportList, replaced on each successful request.
     */
    private ReportBean bean;

    /**
     * Bound to the main looper, so handleMessage and its startLocation call run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //重试定位，直到拿到位置信息
            Logger.outPut("handleMessage");
            // The loop ends on the first message that finds location info non-empty, because no
            // new message is sent then.
            if (TextUtils.isEmpty(MainApp.getInstance().getLocationInfo())) {
                LocationManagerUtil.getInstance(TaiXinLoginActivity.this).startLocation();
                if (handler != null) {
                    // Reschedules itself after 5000 ms; removeCallbacksAndMessages(null) in
                    // onDestroy drops this pending message so the loop stops with the activity.
                    handler.sendEmptyMessageDelayed(0, 5 * 1000);
                }
            }
        }
    };

    @Override
    protected void initView() {
        setTitleText("首页");
        setRightBtnText("登出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(TaiXinLoginActivity.this).setMessage("确定要退出登录？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(TaiXinLoginActivity.this, MainActivity.class);
                                // With CLEAR_TOP, if MainActivity is already in the task, every
                                // activity above it, this one included, is finished and it comes
                                // to the front; otherwise a new MainActivity starts on top of this
                                // one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
        setLeftBtnText(Constants.userName, null);
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Must run before the findViewById calls below, since those views come from this layout.
        setMainView(R.layout.login_menu1);
        top_banner_Iv = (ImageView) findViewById(R.id.top_banner_Iv);

        contact_top_grid = (NestedGridView) findViewById(R.id.contact_top_grid);
        ContactTopAdapter contactTopAdapter = new ContactTopAdapter(TaiXinLoginActivity.this);
        contact_top_grid.setAdapter(contactTopAdapter);
        // Stored in the field before the listener is set, so clicks look up the same entries the
        // adapter draws.
        list = getMenuData();
        contactTopAdapter.setDataChanged(list);
        contact_top_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switches on the entry id, not the position, because disabled entries are left
                // out of the list. Example: with only customerVisit and reportManagement on, the
                // list holds ids [1, 5], so tapping position 1 yields id 5 and calls
                // getReportList.
                switch (list.get(position).getId()) {
                    case 0://0.客户管理
                        startActivity(new Intent(TaiXinLoginActivity.this, CustomerManagementActivity.class));
                        break;
                    case 1://1.客户拜访
                        startActivity(new Intent(TaiXinLoginActivity.this, ClientVisitListActivity.class));
                        break;
                    case 2://2.审查访厂
                        startActivity(new Intent(TaiXinLoginActivity.this, VisitFactoryListActivity.class));
                        break;
                    case 3://3.设备交机
                        startActivity(new Intent(TaiXinLoginActivity.this, EquipmentListActivity.class));
                        break;
                    case 4://4.客户回访
                        startActivity(new Intent(TaiXinLoginActivity.this, CustomersListActivity.class));
                        break;
                    case 5://5.报表管理
                        getReportList();
                        break;
                }

            }
        });
        // The same IP comparison picks the server base URL in initData.
        if (Constants.IP.equals(Constants.IP_ZG)) {
            top_banner_Iv.setBackground(getResources().getDrawable(R.drawable.topimage1));
        } else {
            top_banner_Iv.setBackground(getResources().getDrawable(R.drawable.topimage2));
        }
        //开始定位
        if (TextUtils.isEmpty(MainApp.getInstance().getLocationInfo())) {
            LocationManagerUtil.getInstance(TaiXinLoginActivity.this).startLocation();
            if (handler != null) {
                handler.sendEmptyMessageDelayed(0, 5 * 1000);
            }
        }
    }

    @Override
    protected void initData() {
        String baseUrl = "";
        if (Constants.IP.equals(Constants.IP_ZG)) {
            baseUrl = "http://" + Constants.IP_ZG + "/";
        } else {
            baseUrl = "http://" + Constants.IP_TJ + "/";
        }
        HttpRequestHelper.getInstance().getConfig(TaiXinLoginActivity.this, baseUrl, new HttpRequestHelper.OnCompressConfigListener() {
            @Override
            public void onSuccess(int compressRatio) {
                Logger.outPut("保存压缩比例 = " + compressRatio);
                // Only a successful reply stores a ratio; onFail just logs, so nothing is saved
                // then.
                MainApp.getInstance().setCompressConfig(compressRatio);
            }

            @Override
            public void onFail(String msg) {
                Log.e("debug", "onFail = " + msg);
            }
        });
        // getStringExtra returns null when the launching intent has no "usernameStr" extra, and
        // that null is passed on as is.
        String usernameStr = getIntent().getStringExtra("usernameStr");
        //保存用户登录信息
        HttpRequestHelper.getInstance().saveUserInfo(TaiXinLoginActivity.this, baseUrl, usernameStr);
    }

    private List<TopMenuBean> getMenuData() {
        // Entries are added in a fixed order, and only a flag exactly equal to 1 adds one, so 0 or
        // 2 both hide it. Each id matches a case in the click switch in initView.
        List<TopMenuBean> list = new ArrayList<>();
        if (Constants.customerManagement == 1) {
            list.add(new TopMenuBean(0, "客户管理", R.drawable.khgl));
        }
        if (Constants.customerVisit == 1) {
        list.add(new TopMenuBean(1, "客户拜访", R.drawable.khbf));
        }
        if (Constants.visitFactory == 1) {
        list.add(new TopMenuBean(2, "审查访厂", R.drawable.scfc));
        }
        if (Constants.machineHand == 1) {
        list.add(new TopMenuBean(3, "设备交机", R.drawable.sbjj));
        }
        if (Constants.customerReturn == 1) {
        list.add(new TopMenuBean(4, "客户回访", R.drawable.khhf));
        }
        if (Constants.reportManagement == 1) {
        list.add(new TopMenuBean(5, "报表管理", R.drawable.bbgl));
        }
        return list;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the home launcher instead of finishing this screen; returning true consumes
        // the key so the base class does not handle it. Other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void getReportList() {
        // The loading indicator is hidden on every exit path: success, error callback and a thrown
        // exception.
        showLoading("数据获取中");
        HashMap hashMap = new HashMap();
        hashMap.put("userId", Constants.userId);
        try {
            // doAction can throw IxlarenException before any callback, which the catch below
            // handles; otherwise exactly one of onSuccess or onError runs.
            ServerAdaptor.getInstance(TaiXinLoginActivity.this).doAction(1, "com.ixlaren.bankapp.client.action.DataReportAction$getReportUrl", hashMap,
                    new HttpReponseListener() {
                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            hideLoading();
                            Gson gson = new Gson();
                            // The response data is turned into a string and parsed as JSON into a
                            // ReportBean.
                            bean = gson.fromJson(returnObject.getData().toString(),
                                    new TypeToken<ReportBean>() {
                                    }.getType());
                            Intent intent = new Intent(TaiXinLoginActivity.this, WebViewActivity.class);
                            intent.putExtra("title", "报表管理");
                            if (bean.getReportUrl().contains("http://") || bean.getReportUrl().contains("https://")) {
                                intent.putExtra("url", bean.getReportUrl());
                            } else {
                                intent.putExtra("url", "http://" + bean.getReportUrl());
                            }
                            startActivity(intent);
                        }

                        @Override
                        public void onError(ActionResponse returnObject) {
                            hideLoading();
                            // Shows the server's message for a failed action.
                            showToast(returnObject.getMessage());
                        }
                    });
        } catch (IxlarenException e) {
            e.printStackTrace();
            // The request failed before any callback ran, so the loading indicator is hidden here
            // too.
            hideLoading();
            showToast(e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending message so the location retry loop cannot outlive the activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 直接把数据库复制到指定地方
     */
    private void copyDb() {
        try {
            // Example: for userId 42 the source is <filesDir>/TXZL/_42.db3.
            String dbPath = getFilesDir() + File.separator + "TXZL" + File.separator +
                    "_" + Constants.userId + ".db3";
            // The file name is appended straight to SAVE_PATH, so the copy lands inside the
            // directory created below only when SAVE_PATH ends with a separator.
            String backupDbPath = Constants.SAVE_PATH + "_" + Constants.userId + ".db3";
            File dbFile = new File(dbPath);
            // A missing source shows a toast and returns before any backup directory is made.
            if (!dbFile.exists()) {
                Toast.makeText(TaiXinLoginActivity.this, dbPath + "数据库不存在", Toast.LENGTH_LONG).show();
                return;
            }
            File backupDir = new File(Constants.SAVE_PATH);
            if (!backupDir.exists()) {
                backupDir.mkdirs();
            }
            FileInputStream fis = new FileInputStream(new File(dbPath));
            FileOutputStream fos = new FileOutputStream(new File(backupDbPath));

            byte[] buff = new byte[1024 * 10];// 10k的缓冲
            int len = 0;
            // read returns up to 10240 bytes per pass and -1 at the end; only the len bytes
            // actually read are written, so the last partial buffer is copied exactly.
            while ((len = fis.read(buff)) != -1) {
                fos.write(buff, 0, len);//将缓存数组中的数据，写出
            }
            fis.close();
            fos.flush();
            fos.close();
            Toast.makeText(TaiXinLoginActivity.this, "数据库已复制到" + backupDbPath, Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

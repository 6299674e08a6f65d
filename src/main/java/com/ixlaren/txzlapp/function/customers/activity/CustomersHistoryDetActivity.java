/*
 * Shows a read-only record of one past customer revisit, built from the parcelable "bean" extra
 * and four server requests. Each response fills shared fields (the history record, the exception
 * types and the attachment categories), and the views built from them are appended in order to the
 * single ll_whole container. Question rows are added before the attachment sections, because
 * getAttachmentTypes() is only started after every question has been drawn. Attachment grids mix
 * server files with photos stored locally through the SQLite DAO, and server files can be
 * previewed online by tapping them.
 */
package com.ixlaren.txzlapp.function.customers.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaren.txzlapp.MainApp;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.common.http.ActionResponse;
import com.ixlaren.txzlapp.common.http.IxlarenException;
import com.ixlaren.txzlapp.common.http.HttpReponseListener;
import com.ixlaren.txzlapp.common.http.ServerAdaptor;
import com.ixlaren.txzlapp.common.utils.attach.AttachUtils;
import com.ixlaren.txzlapp.common.utils.attach.AttachmentBean;
import com.ixlaren.txzlapp.common.view.NestedGridView;
import com.ixlaren.txzlapp.function.clientvisit.activity.BaseLocationActivity;
import com.ixlaren.txzlapp.function.clientvisit.adapter.PhotoGridAdapter;
import com.ixlaren.txzlapp.function.clientvisit.bean.BankPhoto;
import com.ixlaren.txzlapp.function.clientvisit.bean.CollectBean;
import com.ixlaren.txzlapp.function.clientvisit.bean.IsSimpleBean;
import com.ixlaren.txzlapp.function.clientvisit.service.PhotoListSQLiteDAOImpl;
import com.ixlaren.txzlapp.function.customers.bean.CustomersHistoryBean;
import com.ixlaren.txzlapp.function.customers.bean.CustomersHistoryBean1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史查询详情
 */

public class CustomersHistoryDetActivity extends BaseLocationActivity {

    /**
     * Scrolling container that gets every question row and then every attachment section, in the
     * order the responses arrive.
     */
    private LinearLayout ll_whole;
    /**
     * The list row passed in by the caller; its version, fuvbId, typeName, custName and
     * exceptionType drive every request and several display rules.
     */
    private CustomersHistoryBean customersBean;
    /**
     * Full history record parsed from the first response; it stays null until that response
     * succeeds, and both Question() and data2ui() read it.
     */
    private CustomersHistoryBean1 customersHistoryBean;
    /**
     * Attachment categories; replaced wholesale by data2ui() from the "task" array, so the empty
     * initial list only matters before that response.
     */
    private List<CollectBean> typeList = new ArrayList<>();
    /**
     * Exception types sorted by numeric code; starts empty so Question() draws no checkboxes if it
     * ever ran before the list was loaded.
     */
    private List<IsSimpleBean> exceptionTypeList = new ArrayList<>();
    /**
     * One grid adapter per category, keyed by FId; a repeated FId overwrites the earlier adapter
     * in this map, although both grids stay on screen.
     */
    private HashMap<String, PhotoGridAdapter> attachmentChooseAdapterMap = new HashMap<String, PhotoGridAdapter>();
    /**
     * Shared key used as the attachment request type, as the DAO lookup level and as the
     * folder-name suffix.
     */
    private String photolv1 = "A04";
    private String folderName;
    private PhotoListSQLiteDAOImpl service;
    private String currentFName;
    private String currentFId;
    private AttachUtils attachUtils;

    @Override
    protected void initView() {
        setTitleText("客户回访");
        // FLAG_SECURE makes Android block screenshots and hide the window content on non-secure
        // displays while this record is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setLeftBtnBack(null);
        service = new PhotoListSQLiteDAOImpl(this);
        attachUtils = new AttachUtils(this);
        // The layout must be set before findViewById, or ll_whole would not be found.
        setMainView(R.layout.oa_coustomers_historydebts);
        ll_whole = (LinearLayout) findViewById(R.id.ll_whole);
    }

    @Override
    protected void initData() {
        // Every later step dereferences this bean, so the caller has to supply the "bean" extra.
        customersBean = this.getIntent().getParcelableExtra("bean");
        // Starts the asynchronous load chain; the code below runs at once and does not wait for
        // any response.
        getHistoryList();
        // The edit button is offered only when Constants.isPer is 0 and the workflow status is
        // exactly "10" or "40".
        if (Constants.isPer == 0) {
            if (customersBean.getStatusBpm().equals("10") || customersBean.getStatusBpm().equals("40")) {
                setRightBtnText("修改", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CustomersHistoryDetActivity.this, CustomersReviseActivity.class);
                        intent.putExtra("bean", customersHistoryBean);
                        intent.putExtra("bean1", customersBean);
                        // The edit screen gets both the parsed history record and the original
                        // list row; request code 0 is the only one this activity uses.
                        startActivityForResult(intent, 0);
                    }
                });
            }

        }
        // Example: customer name "Li" gives folderName "LiA04".
        folderName = customersBean.getCustName() + photolv1;
    }

    @SuppressWarnings("static-access")
    private void data2ui(ActionResponse obj) {
        try {
            // The response payload is expected to be a JSON string holding a "task" array of
            // categories.
            JSONObject dataObject = new JSONObject((String) obj.getData());
            JSONArray tasks = dataObject.getJSONArray("task");
            typeList = new Gson().fromJson(tasks.toString(),
                    new TypeToken<List<CollectBean>>() {
                    }.getType());

            // An empty array adds no attachment sections, leaving only the question rows on
            // screen.
            if (typeList.size() != 0) {
                for (int i = 0; i < typeList.size(); i++) {
                    final CollectBean bean = typeList.get(i);
                    View myView = getLayoutInflater().inflate(
                            R.layout.oa_prevent_history, null);
                    TextView field_title = (TextView) myView
                            .findViewById(R.id.tv_ll_prent_debts);
                    field_title.setText(bean.getFClassName());
                    //字段附件
                    NestedGridView atta_grid = (NestedGridView) myView
                            .findViewById(R.id.field_attachment_grid);
                    RelativeLayout rl_qb = (RelativeLayout) myView.findViewById(R.id.rl_qb);
                    // The extra block rl_qb is shown only for the category whose name matches this
                    // label exactly.
                    if (bean.getFClassName().equals("(1)所有权标签")) {
                        rl_qb.setVisibility(View.VISIBLE);
                    } else {
                        rl_qb.setVisibility(View.GONE);
                    }
                    PhotoGridAdapter task_atta_adapter = new PhotoGridAdapter(
                            CustomersHistoryDetActivity.this);
                    task_atta_adapter.setFId(bean.getFId());
                    task_atta_adapter.setFName(bean.getFClassName());
                    // The adapter is given the category's FId and name before any data, so each
                    // grid knows which category it holds.
                    attachmentChooseAdapterMap.put(bean.getFId(), task_atta_adapter);
                    atta_grid.setAdapter(task_atta_adapter);
                    //服务器json
                    final List<BankPhoto> attList = new ArrayList<>();
                    // Each map in attList may carry several entries; only entries whose key equals
                    // this category's FId become server photos, with the key as id and the value
                    // as the second BankPhoto argument.
                    for (Map map : customersHistoryBean.getAttList()) {
                        Iterator entries = map.entrySet().iterator();
                        while (entries.hasNext()) {
                            Map.Entry entry = (Map.Entry) entries.next();
                            if (bean.getFId().equals(entry.getKey())) {
                                String value = (String) entry.getValue();
                                attList.add(new BankPhoto((String) entry.getKey(), value));
                                // Set once per matching entry, and every listener does the same
                                // thing, so a category with no server file gets no click handling
                                // at all.
                                atta_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        AttachmentBean att = new AttachmentBean();
                                        // The tapped position indexes the same attList the adapter
                                        // shows, in which server files come before local ones.
                                        att.setFileUrl(attList.get(position).getServicePath());
                                        // The file name is the text after the last "/", e.g.
                                        // ".../files/a.b.jpg" gives "a.b.jpg".
                                        String[] fileUrls = att.getFileUrl().split("/");
                                        if (fileUrls != null && fileUrls.length > 0) {
                                            att.setFileName(fileUrls[fileUrls.length - 1]);
                                        }
                                        // The type is the text after the last dot, so "a.b.jpg"
                                        // gives "jpg"; a name with no dot gives the whole name.
                                        String[] names = att.getFileName().split("\\.");
                                        if (names != null && names.length > 0) {
                                            att.setFileType(names[names.length - 1]);
                                        }
                                        attachUtils.previewOnlineFile(att.getFileName(), att.getFileUrl(), att.getIntentType());
                                    }
                                });
                            }

                        }
                    }
                    //本地附件
                    List<BankPhoto> localList = service.findTaskAttach(customersBean.getCustName(),
                            photolv1, "B01", bean.getFId(), "");
                    // Local photos saved for this customer, level and category (stage "B01") are
                    // appended after the server files.
                    attList.addAll(localList);

                    // Data is handed to the adapter only after both sources are merged, so the
                    // grid is filled once.
                    task_atta_adapter.changeDataNotify(attList);
                    // Sections are appended after the question rows already in ll_whole.
                    ll_whole.addView(myView);

                }
            }

        } catch (JSONException e) {
            // A malformed payload only logs; any sections added before the failure stay on screen.
            e.printStackTrace();
        }
    }

    /**
     * Draws one read-only row per question and then starts the attachment request, even when there
     * are no questions.
     */
    private void Question() {
        View myView;
        if (customersHistoryBean.getqList().size() != 0) {
            for (int i = 0; i < customersHistoryBean.getqList().size(); i++) {
                CustomersHistoryBean1.QListBean qListBean = customersHistoryBean.getqList().get(i);
                myView = getLayoutInflater().inflate(
                        R.layout.oa_customers_det1, null);
                TextView tv_title = (TextView) myView.findViewById(R.id.tv_ll_prent_debts);
                LinearLayout ll_view = (LinearLayout) myView.findViewById(R.id.ll_view);
                LinearLayout operate_layout = (LinearLayout) myView.findViewById(R.id.operate_layout);
                LinearLayout ll_explain = (LinearLayout) myView.findViewById(R.id.ll_explain);
                EditText et_explain = (EditText) myView.findViewById(R.id.et_explain);
                // All inputs are disabled or made unclickable because this screen only shows
                // stored answers.
                et_explain.setEnabled(false);
                RadioButton rb_true = (RadioButton) myView.findViewById(R.id.rb_true);
                RadioButton rb_false = (RadioButton) myView.findViewById(R.id.rb_false);
                rb_true.setClickable(false);
                rb_false.setClickable(false);
                tv_title.setText(qListBean.getQuestionTitle());
                // A null description and the value "10000" both show an empty explanation box.
                if (qListBean.getDesribe() != null) {
                    if (qListBean.getDesribe().equals("10000")) {
                        et_explain.setText("");
                    } else {
                        et_explain.setText(qListBean.getDesribe());
                    }
                } else {
                    et_explain.setText("");
                }
                // Option "0" checks the first button, "1" the second; null or any other value
                // leaves both unchecked.
                if (qListBean.getOption() == null) {
                    rb_true.setChecked(false);
                    rb_false.setChecked(false);
                } else {
                    if (qListBean.getOption().equals("0")) {
                        rb_true.setChecked(true);
                    } else if (qListBean.getOption().equals("1")) {
                        rb_false.setChecked(true);
                    }
                }
                //判断最后一处
                if (customersHistoryBean.getqList().size() - 1 == i) {
                    // Only the last question relabels its buttons as normal or abnormal and can
                    // show the exception checkboxes.
                    rb_true.setText("正常");
                    rb_false.setText("异常");
                    // operate_layout is hidden for the type named "逾期" and shown for every other
                    // type.
                    if (customersBean.getTypeName().equals("逾期")) {
                        operate_layout.setVisibility(View.GONE);
                    } else {
                        operate_layout.setVisibility(View.VISIBLE);
                    }
                    if (qListBean.getOption() == null) {
                        rb_true.setChecked(false);
                        rb_false.setChecked(false);
                        ll_view.setVisibility(View.GONE);
                    } else if (qListBean.getOption().equals("1")) {
                        ll_view.setVisibility(View.VISIBLE);
                        for (int j = 0; j < exceptionTypeList.size(); j++) {
                            View exceptionItem = getLayoutInflater().inflate(
                                    R.layout.oa_false_list, null);
                            CheckBox check = (CheckBox) exceptionItem.findViewById(R.id.unusual);
                            check.setText(exceptionTypeList.get(j).getFlag());
                            check.setClickable(false);
                            // Example: exceptionType "2,5" checks the boxes whose code is exactly
                            // "2" or "5"; matching is by exact string, so a space after a comma
                            // stops a match.
                            if (Arrays.asList(customersBean.getExceptionType().split(",")).contains(exceptionTypeList.get(j).getCode())) {
                                check.setChecked(true);
                            }
                            ll_view.addView(exceptionItem);
                        }
                    } else {
                        ll_view.setVisibility(View.GONE);
                    }
                } else {
                    // Questions other than the last never show the exception list.
                    ll_view.setVisibility(View.GONE);
                }
                ll_whole.addView(myView);
            }
        }
        // Called here, after all rows are appended, so the attachment sections are placed below
        // the questions.
        getAttachmentTypes();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen, and the key event is still passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 附件分类
     */
    public void getAttachmentTypes() {
        // Every request shows the same loader; without a network it is hidden at once and the
        // chain stops here with a toast.
        showLoading("数据初始化中");
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", photolv1);
        map.put("version", customersBean.getVersion());
        // Attachment categories depend on the record's version as well as on the "A04" type.
        if (MainApp.getInstance().isNetworkConnected()) {
            doAsyncJsonAction("com.ixlaren.bankapp.client.action.TaskAction" + "$getHistoryType", map);
        } else {
            hideLoading();
            showToast(getString(R.string.no_internet));
        }
    }

    /**
     * 历史记录分版本
     */
    public void getHistoryList() {
        // Identifies the record by user, version and fuvbId from the passed bean.
        showLoading("数据初始化中");
        HashMap<String, Object> map = new HashMap<>();
        map.put("userid", Constants.userId);
        map.put("version", customersBean.getVersion());
        map.put("fuvbId", customersBean.getFuvbId());
        // Offline, none of the later steps run and the screen stays empty.
        if (MainApp.getInstance().isNetworkConnected()) {
            doHistoryRecordAction("com.ixlaren.bankapp.client.action.RentTaskAction" + "$distinguishHistoryRecordByVersion", map);
        } else {
            hideLoading();
            showToast(getString(R.string.no_internet));
        }
    }

    /**
     * 问题选项
     */
    public void getIsSimple() {
        // Exception types are requested per typeName of the passed bean.
        showLoading("数据初始化中");
        HashMap<String, Object> map = new HashMap<>();
        map.put("userid", Constants.userId);
        map.put("typeName", customersBean.getTypeName());
        if (MainApp.getInstance().isNetworkConnected()) {
            doExceptionTypeAction("com.ixlaren.bankapp.client.action.RentTaskAction" + "$exceptionTypeListV4", map);
        } else {
            hideLoading();
            showToast(getString(R.string.no_internet));
        }
    }

    /**
     * First step of the load chain. Its success parses customersHistoryBean and then calls
     * getIsSimple(), whose success calls Question(), which ends with getAttachmentTypes(), whose
     * success calls data2ui(). Both Question() and data2ui() read customersHistoryBean, and
     * Question() also reads exceptionTypeList, so the requests must run one after another and not
     * side by side.
     */
    private void doHistoryRecordAction(String method, HashMap<String, Object> params) {
        try {
            ServerAdaptor.getInstance(this).doAction(1, method, params,
                    new HttpReponseListener() {

                        @Override
                        public void onError(ActionResponse obj) {
                            hideLoading();
                            showToast(obj.getMessage());
                        }

                        @Override
                        public void onSuccess(ActionResponse obj) {
                            hideLoading();
                            try {
                                JSONObject dataObject = new JSONObject((String) obj.getData());
                                // The record is read from the "task" object of the payload; a JSON
                                // error here only logs and ends the chain.
                                customersHistoryBean = new Gson().fromJson(dataObject.optJSONObject("task").toString(),
                                        new TypeToken<CustomersHistoryBean1>() {
                                        }.getType());
                                getIsSimple();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    });
        } catch (IxlarenException e) {
            // If the request cannot be sent, the loader is hidden and nothing is shown to the
            // user.
            e.printStackTrace();
            hideLoading();
        }
    }

    //问题选项
    private void doExceptionTypeAction(String method, HashMap<String, Object> params) {
        try {
            ServerAdaptor.getInstance(this).doAction(1, method, params,
                    new HttpReponseListener() {

                        @Override
                        public void onError(ActionResponse obj) {
                            hideLoading();
                            showToast(obj.getMessage());
                        }

                        @Override
                        public void onSuccess(ActionResponse obj) {
                            hideLoading();
                            // Unlike the other responses, the payload is converted with toString()
                            // and parsed directly as a JSON array.
                            exceptionTypeList = new Gson().fromJson(obj.getData().toString(),
                                    new TypeToken<List<IsSimpleBean>>() {
                                    }.getType());
                            // Codes must be integer strings, or parseInt throws; numeric order
                            // puts codes "10","2","5" as 2, 5, 10, where string order would give
                            // 10, 2, 5.
                            Collections.sort(exceptionTypeList, new Comparator<IsSimpleBean>() {
                                @Override
                                public int compare(IsSimpleBean lhs, IsSimpleBean rhs) {
                                    return Integer.parseInt(lhs.getCode()) - Integer.parseInt(rhs.getCode());
                                }
                            });
                            // Rows are drawn only after sorting, so the checkboxes appear in code
                            // order.
                            Question();
                        }

                    });
        } catch (IxlarenException e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    private void doAsyncJsonAction(String method, HashMap<String, Object> params) {
        try {
            ServerAdaptor.getInstance(this).doAction(1, method, params,
                    new HttpReponseListener() {

                        @Override
                        public void onError(ActionResponse obj) {
                            hideLoading();
                            showToast(obj.getMessage());
                        }

                        @Override
                        public void onSuccess(ActionResponse obj) {
                            // data2ui() runs before the loader is hidden, so the loader stays up
                            // while the sections are built.
                            data2ui(obj);
                            hideLoading();
                        }

                    });
        } catch (IxlarenException e) {
            // A send failure only logs and hides the loader; no attachment sections are added.
            e.printStackTrace();
            hideLoading();
        }
    }

}

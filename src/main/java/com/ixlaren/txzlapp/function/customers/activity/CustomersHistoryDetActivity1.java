/*
 * Shows a read-only record of one past customer follow-up visit: an explanation text, the answered
 * questions with their radio choices, and photo grids for each attachment category. Loading is a
 * chain of three server requests, each started from the previous one's success callback. The visit
 * record fills customersHistoryBean, and the exception-type list fills exceptionTypeList.
 * Question() then builds the question rows and requests the attachment categories, which data2ui
 * turns into grids. Later steps read the fields set by earlier ones, so the order matters, and an
 * error or missing network at any step ends the chain while views already added stay on screen.
 */
package com.ixlaren.txzlapp.function.customers.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.ixlaren.txzlapp.ui.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every section view is appended to ll_whole in callback order, so the question rows always come
 * before the attachment grids.
 */
public class CustomersHistoryDetActivity1 extends BaseLocationActivity {

    /**
     * Visit passed in the launching intent under the key "bean". It supplies the fuvbId, version,
     * customer name and exception types used by the requests and the display.
     */
    private CustomersHistoryBean customersBean;
    private LinearLayout ll_whole, ll_sm;
    /**
     * Attachment categories from the last getHistoryType reply; data2ui replaces the whole list.
     */
    private List<CollectBean> typeList = new ArrayList<CollectBean>();
    /**
     * Exception types used for the checkboxes under "综合评述". They are filled by
     * doExceptionTypeAction before Question() runs.
     */
    private List<IsSimpleBean> exceptionTypeList = new ArrayList<IsSimpleBean>();
    /**
     * Visit detail parsed from the "task" object of the first reply. Question and data2ui both
     * read its question list and attachments, so that request must have succeeded first.
     */
    private CustomersHistoryBean1 customersHistoryBean;
    /**
     * 数据库操作
     */
    private PhotoListSQLiteDAOImpl service;
    /**
     * 按分类Id缓存的图片Adapter
     */
    private HashMap<String, PhotoGridAdapter> attachmentChooseAdapterMap = new HashMap<String, PhotoGridAdapter>();

    private TextView explanation;

    /**
     * Sent as the category type to getHistoryType and used as one of the keys for the local photo
     * lookup.
     */
    private String photolv1 = "A04";

    @Override
    protected void initView() {
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays while
        // customer data is shown.
        getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
        setTitleText("客户回访");
        setLeftBtnBack(null);
        setMainView(R.layout.oa_coustomers_historydebts);
        service = new PhotoListSQLiteDAOImpl(this);
        attachUtils = new AttachUtils(this);
        ll_whole = (LinearLayout) findViewById(R.id.ll_whole);
        ll_sm = (LinearLayout) findViewById(R.id.ll_sm);
        ll_sm.setVisibility(View.VISIBLE);
        explanation = (TextView) findViewById(R.id.explanation);
    }

    @Override
    protected void initData() {
        customersBean = getIntent().getParcelableExtra("bean");
        // Starts the request chain straight away, so the "bean" extra has to be present.
        getHistoryList();
    }

    public void getHistoryList() {
        showLoading("数据初始化中");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", Constants.userId);
        // A missing version is replaced with an empty string, and the change is written back into
        // customersBean, so the server gets an empty value instead of null.
        if (customersBean.getVersion() == null) {
            customersBean.setVersion("");
        }

        params.put("version", customersBean.getVersion());
        params.put("fuvbId", customersBean.getFuvbId());
        // When offline, the loading dialog is closed and nothing later in the chain runs, which
        // leaves the screen without content.
        if (MainApp.getInstance().isNetworkConnected()) {
            Logger.outPut("MainApp.getInstance().isNetworkConnected()");
            doHistoryRecordAction("com.ixlaren.bankapp.client.action.RentTaskAction$distinguishHistoryRecordByVersion", params);
        } else {
            hideLoading();
            showToast(getString(R.string.no_internet));
        }
    }

    private AttachUtils attachUtils;

    /**
     * Sends the request through ServerAdaptor with request id 1. Only a successful reply moves the
     * chain on to getIsSimple.
     */
    private void doHistoryRecordAction(String taskName, HashMap<String, Object> params) {
        try {
            ServerAdaptor.getInstance(this).doAction(1, taskName, params,
                    new HttpReponseListener() {
                        @Override
                        public void onError(ActionResponse returnObject) {
                            hideLoading();
                            showToast(returnObject.getMessage());
                        }

                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            hideLoading();
                            try {
                                // The reply data is a JSON string, and Gson maps its "task" object
                                // onto CustomersHistoryBean1.
                                JSONObject dataJsonObject = new JSONObject((String) returnObject.getData());
                                customersHistoryBean = new Gson().fromJson(dataJsonObject.optJSONObject("task").toString(), new TypeToken<CustomersHistoryBean1>() {
                                }.getType());
                                explanation.setText(customersHistoryBean.getExplanation());
                                getIsSimple();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        } catch (IxlarenException e) {
            // If the request cannot be sent, the dialog is closed and the chain ends here.
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * Builds one section for each attachment category: the category name, a photo grid whose
     * adapter is cached by category id, and the photos for that category. It runs last in the
     * chain and reads customersHistoryBean.
     */
    private void data2ui(ActionResponse returnObject) {
        try {
            JSONObject json = new JSONObject((String) returnObject.getData());
            // getJSONArray throws when "task" is absent; the catch below takes it, and no sections
            // are added.
            JSONArray tasks = json.getJSONArray("task");
            typeList = new Gson().fromJson(tasks.toString(), new TypeToken<List<CollectBean>>() {
            }.getType());
            if (typeList.size() != 0) {
                for (int i = 0; i < typeList.size(); i++) {
                    final CollectBean bean = typeList.get(i);
                    View view = getLayoutInflater().inflate(R.layout.oa_prevent_history, null);
                    ((TextView) view.findViewById(R.id.tv_ll_prent_debts)).setText(bean.getFClassName());
                    NestedGridView gridView = (NestedGridView) view.findViewById(R.id.field_attachment_grid);
                    PhotoGridAdapter mAttachmentAdapt = new PhotoGridAdapter(this);
                    mAttachmentAdapt.setFId(bean.getFId());
                    mAttachmentAdapt.setFName(bean.getFClassName());
                    // A repeated category id replaces the earlier adapter in the map, but both
                    // grids stay on screen.
                    attachmentChooseAdapterMap.put(bean.getFId(), mAttachmentAdapt);
                    gridView.setAdapter(mAttachmentAdapt);
                    //发送过来的
                    final List<BankPhoto> photoList = new ArrayList<>();
                    // attList holds maps from category id to server path. Every entry keyed by
                    // this category's id adds one photo, so a single map can add several photos.
                    for (Map attachment : customersHistoryBean.getAttList()) {
                        Set set = attachment.entrySet();// 返回的是 映射中包含的映射关系 的 set 视图
                        Iterator it = set.iterator();// 返回在此 set 中的元素上进行迭代的迭代器。
                        while (it.hasNext()) {
                            Map.Entry entry = (Map.Entry) it.next();
                            if (bean.getFId().equals((entry.getKey()))) {
                                final String path = (String) entry.getValue();
                                photoList.add(new BankPhoto((String) entry.getKey(), path));
                                // Set again on every match; each one previews the server path at
                                // the tapped position of photoList.
                                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        AttachmentBean attachmentBean = new AttachmentBean();
                                        attachmentBean.setFileUrl(photoList.get(position).getServicePath());
                                        // The file name is the part after the last slash and the
                                        // type is the part after the last dot. For example, a path
                                        // ending in /a/visit.jpg gives the name visit.jpg and the
                                        // type jpg, while a name with no dot gives the whole name
                                        // as its type.
                                        String[] items = attachmentBean.getFileUrl().split("/");
                                        if (items.length > 0) {
                                            attachmentBean.setFileName(items[items.length - 1]);
                                        }
                                        String[] names = attachmentBean.getFileName().split("\\.");
                                        if (names.length > 0) {
                                            attachmentBean.setFileType(names[names.length - 1]);
                                        }
                                        attachUtils.previewOnlineFile(attachmentBean.getFileName(), attachmentBean.getFileUrl(), attachmentBean.getIntentType());
                                    }
                                });
                            }
                        }
                    }
                    // Local photos stored for this customer, category level and category id are
                    // appended after the server photos, so the grid positions begin with the
                    // server ones.
                    photoList.addAll(service.findTaskAttach(customersBean.getCustName(), photolv1, "B01", bean.getFId(), ""));
                    mAttachmentAdapt.changeDataNotify(photoList);
                    ll_whole.addView(view);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds one read-only row for each question and then starts the attachment-category request. It
     * runs from the exception-type callback, so exceptionTypeList is already filled.
     */
    private void Question() {
        if (customersHistoryBean.getqList().size() != 0) {
            for (int i = 0; i < customersHistoryBean.getqList().size(); i++) {
                final CustomersHistoryBean1.QListBean question = customersHistoryBean.getqList().get(i);
                View view = getLayoutInflater().inflate(R.layout.oa_customers_det, null);
                TextView ll_prent_debts = (TextView) view.findViewById(R.id.tv_ll_prent_debts);
                LinearLayout ll_view = (LinearLayout) view.findViewById(R.id.ll_view);
                LinearLayout ll_explain = (LinearLayout) view.findViewById(R.id.ll_explain);
                ll_explain.setVisibility(View.GONE);
                final RadioButton rb_true = (RadioButton) view.findViewById(R.id.rb_true);
                final RadioButton rb_false = (RadioButton) view.findViewById(R.id.rb_false);
                // Neither radio can be clicked, because the row only shows the saved answer.
                rb_true.setClickable(false);
                rb_false.setClickable(false);
                ll_prent_debts.setText(question.getQuestionTitle());
                // Option "0" checks the first radio and any other non-null value checks the
                // second. A null option leaves both unchecked.
                if (question.getOption() != null) {
                    if (question.getOption().equals("0")) {
                        rb_true.setChecked(true);
                    } else {
                        rb_false.setChecked(true);
                    }
                }
                // Only this question gets the 正常/异常 labels. The exception list is shown only when
                // the option is "1", with each type checked when its code is one of the customer's
                // comma-separated exception types.
                if (question.getQuestionTitle().equals("综合评述")) {
                    rb_true.setText("正常");
                    rb_false.setText("异常");
                    if (question.getOption() != null) {
                        if (question.getOption().equals("1")) {
                            ll_view.setVisibility(View.VISIBLE);
                            for (int j = 0; j < exceptionTypeList.size(); j++) {
                                View exceptionItem = getLayoutInflater().inflate(R.layout.oa_false_list, null);
                                CheckBox ck = (CheckBox) exceptionItem.findViewById(R.id.unusual);
                                ck.setText(exceptionTypeList.get(j).getFlag());
                                ck.setClickable(false);
                                // Codes are compared as exact strings after splitting on commas.
                                // For example, "A, B" matches the code "A" but not "B", because
                                // "B" keeps its leading space.
                                if (Arrays.asList(customersBean.getExceptionType().split(",")).contains(exceptionTypeList.get(j).getCode())) {
                                    ck.setChecked(true);
                                }
                                ll_view.addView(exceptionItem);
                            }
                        } else {
                            ll_view.setVisibility(View.GONE);
                        }
                    } else {
                        ll_view.setVisibility(View.GONE);
                    }

                } else {
                    ll_view.setVisibility(View.GONE);
                }
                ll_whole.addView(view);
            }
        }
        // Called even when there are no questions, so the attachment grids still load.
        getAttachmentTypes();
    }

    /**
     * 监听手机返回事件,点击返回时关闭当前页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for the attachment categories of type photolv1 with an empty version; the reply goes to
     * data2ui.
     */
    public void getAttachmentTypes() {
        showLoading("数据初始化中");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", photolv1);
        params.put("version", "");
        if (MainApp.getInstance().isNetworkConnected()) {
            doAsyncJsonAction("com.ixlaren.bankapp.client.action.TaskAction$getHistoryType", params);
        } else {
            hideLoading();
            showToast(getString(R.string.no_internet));
        }
    }

    /**
     * Loads the exception types whose labels and codes Question() uses for its checkboxes.
     */
    public void getIsSimple() {
        showLoading("数据初始化中");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", Constants.userId);
        if (MainApp.getInstance().isNetworkConnected()) {
            doExceptionTypeAction("com.ixlaren.bankapp.client.action.RentTaskAction$exceptionTypeList", params);
        } else {
            hideLoading();
            showToast(getString(R.string.no_internet));
        }
    }

    private void doExceptionTypeAction(String taskName, HashMap<String, Object> params) {
        try {
            ServerAdaptor.getInstance(this).doAction(1, taskName, params,
                    new HttpReponseListener() {
                        @Override
                        public void onError(ActionResponse returnObject) {
                            hideLoading();
                            showToast(returnObject.getMessage());
                        }

                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            hideLoading();
                            // This reply's data is converted with toString() and parsed directly
                            // as a JSON array of IsSimpleBean.
                            exceptionTypeList = new Gson().fromJson(returnObject.getData().toString(),
                                    new TypeToken<List<IsSimpleBean>>() {
                                    }.getType());
                            Question();
                        }
                    });
        } catch (IxlarenException e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    private void doAsyncJsonAction(String taskName, HashMap<String, Object> params) {
        try {
            ServerAdaptor.getInstance(this).doAction(1, taskName, params,
                    new HttpReponseListener() {
                        @Override
                        public void onError(ActionResponse returnObject) {
                            hideLoading();
                            showToast(returnObject.getMessage());
                        }

                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            // Unlike the other two callbacks, this one runs data2ui before it
                            // closes the dialog.
                            data2ui(returnObject);
                            hideLoading();
                        }
                    });
        } catch (IxlarenException e) {
            e.printStackTrace();
            hideLoading();
        }
    }

}

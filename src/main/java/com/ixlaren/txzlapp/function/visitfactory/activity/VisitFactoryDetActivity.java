/*
 * Shows one past factory-visit record read-only, with one section per attachment category fetched
 * from the server below it. initView fills the text fields from the "bean" extra, then
 * getAttachmentTypes sends a type request through doAsyncJsonAction. On success, data2ui builds a
 * grid for each category. Each grid is filled first with the record's own attachment paths whose
 * key matches the category id, then with photos stored locally for the same customer and category.
 * Tapping a grid cell previews that file online through attachUtils. The loading indicator is
 * hidden on error, after a successful response is rendered, and when the request cannot be sent.
 */
package com.ixlaren.txzlapp.function.visitfactory.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaren.txzlapp.MainApp;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.BaseActivity;
import com.ixlaren.txzlapp.common.http.ActionResponse;
import com.ixlaren.txzlapp.common.http.IxlarenException;
import com.ixlaren.txzlapp.common.http.HttpReponseListener;
import com.ixlaren.txzlapp.common.http.ServerAdaptor;
import com.ixlaren.txzlapp.common.utils.attach.AttachUtils;
import com.ixlaren.txzlapp.common.utils.attach.AttachmentBean;
import com.ixlaren.txzlapp.common.view.NestedGridView;
import com.ixlaren.txzlapp.function.clientvisit.adapter.PhotoGridAdapter;
import com.ixlaren.txzlapp.function.clientvisit.bean.BankPhoto;
import com.ixlaren.txzlapp.function.clientvisit.bean.CollectBean;
import com.ixlaren.txzlapp.function.clientvisit.service.PhotoListSQLiteDAOImpl;
import com.ixlaren.txzlapp.function.visitfactory.bean.VisitFactoryHistoryBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitFactoryDetActivity  extends BaseActivity {
    private TextView prjtCode;
    private TextView custName;
    private TextView prjtDate;
    private TextView idcard;
    private TextView accountLicense;
    private TextView licenseKey;
    private TextView address;
    private LinearLayout ll_whole;
    /**
     * Replaced by data2ui with the parsed category list, and one section is built for each
     * element.
     */
    private List<CollectBean> typeList = new ArrayList<>();
    private AttachUtils attachUtils;
    /**
     * The record passed in by the launching screen. initView reads its display fields, and data2ui
     * reads its attachment maps and customer name.
     */
    private VisitFactoryHistoryBean bean;
    @Override
    protected void initView() {
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while the
        // record's identity fields are on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setTitleText("审查访厂历史");
        setLeftBtnBack(null);
        // Inflated without a parent and added to mainView at full width and content height, so any
        // layout params on the layout's root are not applied.
        View view = getLayoutInflater().inflate(R.layout.visit_history_detail, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainView.addView(view, params);
        attachUtils = new AttachUtils(this);
        // service must exist before data2ui runs, because each category queries it for locally
        // stored photos.
        service = new PhotoListSQLiteDAOImpl(this);
        // The launching Intent must carry a non-null record under "bean", because its getters are
        // called straight away.
        bean = getIntent().getParcelableExtra("bean");
        prjtCode = (TextView) findViewById(R.id.prjtCode);
        prjtCode.setText(bean.getPrjtCode());
        // Each field is disabled after its text is set, so the record can be read but not edited.
        prjtCode.setEnabled(false);
        custName = (TextView) findViewById(R.id.custName);
        custName.setText(bean.getCustName());
        custName.setEnabled(false);
        prjtDate = (TextView) findViewById(R.id.prjtDate);
        prjtDate.setText(bean.getPrjtDate());
        prjtDate.setEnabled(false);
        idcard = (TextView) findViewById(R.id.idcard);
        idcard.setText(bean.getIdcard());
        idcard.setEnabled(false);
        accountLicense = (TextView) findViewById(R.id.accountLicense);
        accountLicense.setText(bean.getAccountLicense());
        accountLicense.setEnabled(false);
        licenseKey = (TextView) findViewById(R.id.licenseKey);
        licenseKey.setText(bean.getLicenseKey());
        licenseKey.setEnabled(false);
        address = (TextView) findViewById(R.id.address);
        address.setText(bean.getAddress());
        address.setEnabled(false);
        // Category sections are appended to ll_whole, so it must be found before getAttachmentTypes
        // sends the request.
        ll_whole = (LinearLayout) findViewById(R.id.ll_whole);
        getAttachmentTypes();
    }

    /**
     * Fetches the attachment categories for type "A02". When offline, the loading indicator is
     * hidden, a toast is shown and no request is sent.
     */
    public void getAttachmentTypes() {
        showLoading("数据初始化中");
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "A02");
        if (MainApp.getInstance().isNetworkConnected()) {
            doAsyncJsonAction("com.ixlaren.bankapp.client.action.TaskAction$getType", map);
        } else {
            hideLoading();
            showToast(getString(R.string.no_internet));
        }
    }

    /**
     * Sends requestMap to the named server action, passing 1 as the first argument, and routes the
     * reply. onSuccess renders through data2ui and onError shows the server message as a toast. A
     * synchronous IxlarenException is only logged and hides the indicator, with no toast.
     */
    private void doAsyncJsonAction(String action, HashMap<String, Object> requestMap) {
        try {
            ServerAdaptor.getInstance(this).doAction(1, action, requestMap,

                    new HttpReponseListener() {
                        @Override
                        public void onError(ActionResponse returnObject) {
                            hideLoading();
                            showToast(returnObject.getMessage());
                        }

                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            // data2ui runs before hideLoading, so the indicator stays up while the
                            // category views are inflated.
                            data2ui(returnObject);
                            hideLoading();
                        }
                    });

        } catch (IxlarenException e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    @Override
    protected void initData() {

    }
    /**
     * Lookup for locally saved photos, created in initView before any response can arrive.
     */
    private PhotoListSQLiteDAOImpl service;
    /**
     * Maps each category id to the grid adapter built for it. A repeated id in the response
     * replaces the earlier adapter here, though both sections are still added to the layout.
     */
    private HashMap<String, PhotoGridAdapter> attachmentChooseAdapterMap = new HashMap<String, PhotoGridAdapter>();
    /**
     * Parses the response data as a JSON string whose "task" array holds the categories. For each
     * category it inflates a titled grid section and appends it to ll_whole in response order. A
     * missing "task" key or malformed text throws JSONException, which is logged and leaves the
     * layout with no sections.
     */
    private void data2ui(ActionResponse returnObject) {
        try {
            JSONObject  object = new JSONObject((String) returnObject.getData());
            JSONArray jsonArray = object.getJSONArray("task");
            Gson gson = new Gson();
            // Gson maps each array element onto CollectBean; getFId and getFClassName supply the
            // category id and title used below.
            typeList = gson.fromJson(jsonArray.toString(), new TypeToken<List<CollectBean>>() {}.getType());
            if (typeList.size() != 0) {
                for (int i = 0; i < typeList.size(); i++) {
                    final CollectBean collectBean = typeList.get(i);
                    final View view = getLayoutInflater().inflate(R.layout.oa_prevent_history, null);
                    TextView titleTv = (TextView) view.findViewById(R.id.tv_ll_prent_debts);
                    titleTv.setText(collectBean.getFClassName());
                    NestedGridView noScrollGridView = (NestedGridView) view.findViewById(R.id.field_attachment_grid);
                    RelativeLayout rl_qb = (RelativeLayout) view.findViewById(R.id.rl_qb);
                    // Only the category whose name equals this exact literal shows the rl_qb
                    // block; every other category hides it.
                    if(collectBean.getFClassName().equals("(1)所有权标签")){
                        rl_qb.setVisibility(View.VISIBLE);
                    }else{
                        rl_qb.setVisibility(View.GONE);
                    }
                    // Each section gets its own adapter, tagged with the category id and name.
                    final PhotoGridAdapter adapter = new PhotoGridAdapter(this);
                    adapter.setFId(collectBean.getFId());
                    adapter.setFName(collectBean.getFClassName());
                    attachmentChooseAdapterMap.put(collectBean.getFId(), adapter);
                    noScrollGridView.setAdapter(adapter);
                    // The click listener reads tapped positions from this list, which is also the
                    // list handed to changeDataNotify below: server entries first, then local
                    // photos.
                    final List<BankPhoto> attachList = new ArrayList<>();
                    // getAttList is a list of maps from category id to file path. Every entry
                    // whose key equals this category's FId becomes a BankPhoto, so one category
                    // can collect entries from several maps.
                    for (Map map : this.bean.getAttList()) {
                        Iterator iter = map.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                                if (collectBean.getFId().equals(entry.getKey())) {
                                    String val = (String) entry.getValue();
                                    attachList.add(new BankPhoto((String) entry.getKey(), val));
                                    // The listener is set again for each matching entry. Each one
                                    // captures the same attachList, so whichever is set last
                                    // behaves the same as the first.
                                    noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {
                                            AttachmentBean attachmentBean = new AttachmentBean();
                                            // position is the grid cell index, which lines up with
                                            // attachList because the grid is fed from that same
                                            // list.
                                            String fileUrl = attachList.get(position).getServicePath();
                                            attachmentBean.setFileUrl(fileUrl);

                                            // 获取文件名
                                            String[] fileNameArr = attachmentBean.getFileUrl().split("/");
                                            if (fileNameArr.length > 0) {
                                                attachmentBean.setFileName(fileNameArr[(fileNameArr.length - 1)]);
                                            }
                                            // 获取文件类型
                                            String[] fileTypeArr = attachmentBean.getFileName().split("\\.");
                                            if (fileTypeArr.length > 0) {
                                                attachmentBean.setFileType(fileTypeArr[(fileTypeArr.length - 1)]);
                                            }

                                            attachUtils.previewOnlineFile(attachmentBean.getFileName(), attachmentBean.getFileUrl(), attachmentBean.getIntentType());

                                        }
                                    });
                                }
                            }
                        }
                    // Local photos saved for this customer under "A02", "B01" and this category
                    // id, with an empty final argument, are appended after the server entries.
                    List<BankPhoto> photos = service.findTaskAttach(this.bean.getCustName(), "A02", "B01", collectBean.getFId(), "");
                    attachList.addAll(photos);
                    // The adapter receives the combined list only after both sources are gathered,
                    // and the section is attached to ll_whole last.
                    adapter.changeDataNotify(attachList);
                    ll_whole.addView(view);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

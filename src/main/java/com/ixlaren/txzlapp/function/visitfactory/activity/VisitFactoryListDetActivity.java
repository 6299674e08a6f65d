/*
 * Shows one factory-visit record read-only and lets the user attach photos and videos to it,
 * grouped by categories fetched from the server. The category response builds one grid per
 * category in `data2ui`, keyed by FId in `attachmentChooseAdapterMap`. Each grid merges
 * attachments already on the record with locally saved ones, plus an "add" tile when
 * `Constants.isPer` is 0. Tapping a tile stores the category and position in shared fields, and
 * the capture result reads them back in `onActivityResult`, with `Constants.fileName` holding the
 * capture path between launch and result. Save writes the local-only attachments to the SQLite
 * DAO. Submit saves, zips and uploads the files, sends their metadata, and on success deletes the
 * local copies.
 */
package com.ixlaren.txzlapp.function.visitfactory.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaren.txzlapp.MainApp;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.common.http.ActionResponse;
import com.ixlaren.txzlapp.common.http.IxlarenException;
import com.ixlaren.txzlapp.common.http.HttpReponseListener;
import com.ixlaren.txzlapp.common.http.ServerAdaptor;
import com.ixlaren.txzlapp.common.utils.ZipUtil;
import com.ixlaren.txzlapp.common.utils.attach.AttachUtils;
import com.ixlaren.txzlapp.common.view.CustomDialog;
import com.ixlaren.txzlapp.common.view.NestedGridView;
import com.ixlaren.txzlapp.function.clientvisit.activity.BaseLocationActivity;
import com.ixlaren.txzlapp.function.clientvisit.activity.VideoActivity;
import com.ixlaren.txzlapp.function.clientvisit.adapter.AttachmentOperateAdapter;
import com.ixlaren.txzlapp.function.clientvisit.adapter.PhotoGridAdapter;
import com.ixlaren.txzlapp.function.clientvisit.bean.AttachmentOperateTypeBean;
import com.ixlaren.txzlapp.function.clientvisit.bean.BankPhoto;
import com.ixlaren.txzlapp.function.clientvisit.bean.CollectBean;
import com.ixlaren.txzlapp.function.clientvisit.service.PhotoListSQLiteDAOImpl;
import com.ixlaren.txzlapp.function.clientvisit.view.AttachmentOperateDialog;
import com.ixlaren.txzlapp.function.customers.bean.ClickLimitUtil;
import com.ixlaren.txzlapp.function.visitfactory.bean.VisitFactoryBean;
import com.ixlaren.txzlapp.ui.util.BitmapUtils;
import com.ixlaren.txzlapp.ui.util.DoubleClickUtil;
import com.ixlaren.txzlapp.ui.util.ImageUtil;
import com.ixlaren.txzlapp.ui.util.LocationManagerUtil;
import com.ixlaren.txzlapp.ui.util.Logger;
import com.ixlaren.txzlapp.ui.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the base location activity to call `initView` and `initData` and to supply `mainView`,
 * `sp`, the loading helpers and the toast helpers. `initData` dereferences `bean`, so the "bean"
 * extra must be present.
 */
public class VisitFactoryListDetActivity extends BaseLocationActivity {
    private ImageView save;
    private ImageView submit;
    private LinearLayout ll_radio;
    private View line;
    private LinearLayout ll_whole;
    private TextView custName,prjtCode,prjtDate,idcard,accountLicense,licenseKey,addressTv;

    /**
     * Set to true whenever an attachment is added or removed in a grid, and cleared by Save,
     * Submit and the save choice in `showAlert`. Back navigation uses it to decide between
     * prompting and finishing at once.
     */
    private boolean haveUpdate = false;
    private VisitFactoryBean bean;//当前访厂记录
    /**
     * Passed unchanged as the first-level key in every DAO call, sent as the "type" parameter of
     * the category request, and appended to custId to form `folderName`.
     */
    private String photolv1 = "A02";//照片分类
    /**
     * Set in `initData` to custId followed by `photolv1`. Captures, recordings and the submit zip
     * are all written under `Constants.SAVE_IMAGE_PATH` plus this folder.
     */
    private String folderName;//图片保存地址

    /**
     * Stays empty until the category response arrives, so Save and Submit gather nothing before
     * then. Its order sets both the display order and the order in which Submit checks categories.
     */
    private List<CollectBean> typeList = new ArrayList<>();
    /**
     * Maps each category FId to its grid adapter. Every loop over `typeList` looks up its adapter
     * here, so the two must hold the same FIds.
     */
    private HashMap<String, PhotoGridAdapter> attachmentChooseAdapterMap = new HashMap<>();

    /**
     * Generated when a capture or recording starts and read back as the attachment name when the
     * result arrives, so a second capture started before the first returns would overwrite it.
     */
    private String pickPicName;
    private String address;//拍照地址信息
    private String currentFId;//打开相机时，用于加入对应地点的集合
    private String currentFName;
    private String latitude, longitude;

    private PhotoListSQLiteDAOImpl service;

    private AttachmentOperateDialog attachmentOperateDialog;
    private AttachmentOperateAdapter operateAdapter;
    /**
     * Position of the tapped tile in its grid. It is used as an index into the adapter's
     * attachment list for preview and delete, and plus one as the sequence number in new file
     * names.
     */
    private int attachmentIndex;

    @Override
    protected void initView() {
        // FLAG_SECURE stops screenshots and screen recording of this window and blanks it in the
        // recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        service = new PhotoListSQLiteDAOImpl(this);
        bean = getIntent().getParcelableExtra("bean");
        setTitleText("审查访厂");
        setLeftBtnBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same choice as the hardware back key in `onKeyDown`: prompt only when there are
                // unsaved changes.
                if (haveUpdate){
                    showAlert();
                }else {
                    finish();
                }
            }
        });
        View view = getLayoutInflater().inflate(R.layout.visit_list_detail, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainView.addView(view,params);
        ll_whole = (LinearLayout) findViewById(R.id.ll_whole);
        prjtCode = (TextView) findViewById(R.id.prjtCode);
        // The record fields are filled from the intent bean and disabled, so this screen never
        // edits them.
        prjtCode.setText(bean.getPrjtCode());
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
        addressTv = (TextView) findViewById(R.id.address);
        addressTv.setText(bean.getAddress());
        addressTv.setEnabled(false);
        ll_radio = (LinearLayout) findViewById(R.id.ll_radio);
        line = findViewById(R.id.line);
        save = (ImageView) findViewById(R.id.save);
        save.setOnClickListener(buttonClickListener);
        submit = (ImageView) findViewById(R.id.submit);
        submit.setOnClickListener(buttonClickListener);
        // When `isPer` is 1 the radio section and its divider are hidden. `data2ui` also omits the
        // add tile unless `isPer` is 0.
        if (Constants.isPer == 1) {
            line.setVisibility(View.GONE);
            ll_radio.setVisibility(View.GONE);
        }
        operateAdapter = new AttachmentOperateAdapter(this);
        // Takes a first location snapshot. The photo option takes a fresh one before each capture.
        getLocationInfo();

    }

    private void getLocationInfo() {
        // Concatenating with an empty string turns the stored coordinates into text. These are the
        // values later written into each attachment and drawn on photos.
        latitude = "" + MainApp.getInstance().getLat();
        longitude = "" + MainApp.getInstance().getLng();
        address = MainApp.getInstance().getLocationInfo();
        Logger.outPut("address = " + address + " latitude =  " + latitude + " longitude = " + longitude);
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A fresh list is built on each click, and the submit dialog below captures this list,
            // so the upload sends exactly what was gathered at click time.
            List<BankPhoto> allPhotos = new ArrayList<>();
            switch (view.getId()) {
                case R.id.save:
                    for (int i = 0; i < typeList.size(); i++) {
                        // Collects every attachment shown in every category grid, in category
                        // order.
                        allPhotos.addAll(attachmentChooseAdapterMap.get(typeList.get(i).getFId()).getAttachList());
                    }
                    // Walks backwards so removing an element does not shift the indexes still to
                    // be visited. Items with a servicePath count as already on the server, the
                    // same test `attachOptionClick` uses, so only local items are kept.
                    for (int k = allPhotos.size() - 1; k >= 0; k--) {
                        if (!TextUtils.isEmpty(allPhotos.get(k).getServicePath()))
                            allPhotos.remove(k);
                    }
                    // The category argument is an empty string here, as in the re-read below and
                    // in the delete after a successful submit. `data2ui` passes each FId when it
                    // loads one category.
                    service.savePhotoList(allPhotos,bean.getCustId(),photolv1,"B01","",bean.getPrjtId());
                    haveUpdate = false;
                    showToast("保存成功");
                    break;
                case R.id.submit:
                    // Ignores a second tap on Submit within 2000 ms.
                    if (DoubleClickUtil.isDoubleClick(2000)){
                        ToastUtils.showToast(VisitFactoryListDetActivity.this, "请勿点击太频繁！");
                        return;
                    }
                    for (int i = 0; i < typeList.size(); i++) {
                        allPhotos.addAll(attachmentChooseAdapterMap.get(typeList.get(i).getFId()).getAttachList());
                    }
                    for (int k = allPhotos.size() - 1; k >= 0; k--) {
                        if (!TextUtils.isEmpty(allPhotos.get(k).getServicePath()))
                            allPhotos.remove(k);
                    }
                    // Saves before the emptiness check below, so that check sees what the screen
                    // currently holds.
                    service.savePhotoList(allPhotos,bean.getCustId(),photolv1,"B01","",bean.getPrjtId());
                    haveUpdate = false;

                    // Re-reads the local store after the save above, across every category.
                    List<BankPhoto> attachList = service.findTaskAttach(bean.getCustId(),photolv1,"B01","",bean.getPrjtId());
                    // Nothing stored for this record means nothing to submit, so the flow stops
                    // before any upload.
                    if (attachList.size()==0){
                        showToast("你还没有进行任何作业");
                        return;
                    }
                    for (CollectBean attachBean:typeList){
                        // Only categories whose name, taken from getFClassName in `data2ui`,
                        // equals this literal must hold at least one item. The first such empty
                        // category stops the submit and is named in the toast.
                        if (attachmentChooseAdapterMap.get(attachBean.getFId()).getFName().equals("访厂照片") && attachmentChooseAdapterMap.get(attachBean.getFId()).getAttachList().size()==0){
                            showToast(attachBean.getFClassName()+"没有拍摄照片，请拍摄");
                            return;
                        }
                    }
                    // The upload starts only from the positive button, which adds a second
                    // throttle via `ClickLimitUtil`. The negative button just closes the dialog.
                    new AlertDialog.Builder(VisitFactoryListDetActivity.this).setMessage("视讯访厂专案①～⑧项照片都必须拍摄，如为“70专案”至少须10张，请注意！")
                            .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!ClickLimitUtil.canClick()) {
                                        showToast("请勿点击太频繁！");
                                        return;
                                    }
                                    // submitting is set before the upload starts and cleared in
                                    // every upload callback and catch block, so one submit runs at
                                    // a time. It is cleared as soon as the zip upload succeeds,
                                    // before the metadata request answers.
                                    if (!submitting) {
                                        submitting = true;
                                        // The list passed on has already had its server-backed
                                        // items removed, so only local files are zipped.
                                        uploadFileAction(allPhotos);
                                    }
                                }
                            }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    }).create().show();
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        // Must run before any capture or submit, since both build paths from `folderName`.
        folderName = bean.getCustId() + photolv1;
        getAttachmentTypes();
    }

    //获取资料项公共接口
    public void getAttachmentTypes() {
        showLoading("数据初始化中");
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", photolv1);
        // Without a network no request is made and no grids are built, so the screen shows only
        // the record fields.
        if (MainApp.getInstance().isNetworkConnected()) {
            // The answer reaches `data2ui` through the success callback in `doAsyncJsonAction`.
            doAsyncJsonAction("com.ixlaren.bankapp.client.action.TaskAction$getType",map);
        } else {
            hideLoading();
            showToast(getString(R.string.no_internet));
        }
    }

    AdapterView.OnItemClickListener piItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null item at the tapped position is ignored.
            if (parent.getAdapter().getItem(position) == null)
                return;
            // The category and position are stored before any dialog opens, because the dialog
            // listeners and `onActivityResult` read these fields rather than the grid.
            currentFId = ((PhotoGridAdapter) parent.getAdapter()).getFId();
            currentFName = ((PhotoGridAdapter) parent.getAdapter()).getFName();
            BankPhoto photoInfo = (BankPhoto) parent.getAdapter().getItem(position);
            attachmentIndex = position;
            // The placeholder tile offers photo or video capture. Any other tile opens the type-2
            // menu, whose position 0 previews and position 1 deletes in `attachOptionClick`.
            if (photoInfo.getPhototype().equalsIgnoreCase("add")) {
                List<AttachmentOperateTypeBean> attachmentOptionData = new ArrayList<>();
                AttachmentOperateTypeBean pickPic = new AttachmentOperateTypeBean();
                pickPic.setOperateType(getString(R.string.stringPickPic));
                attachmentOptionData.add(pickPic);
                AttachmentOperateTypeBean pickVideo = new AttachmentOperateTypeBean();
                pickVideo.setOperateType(getString(R.string.stringPickVideo));
                attachmentOptionData.add(pickVideo);
                attachmentOperateDialog = new AttachmentOperateDialog.Builder(VisitFactoryListDetActivity.this).
                        setTitle(getString(R.string.stringAddAttachment))
                        .setItems(operateAdapter, addAttachItemClick)
                        .create();
                operateAdapter.dataNotifyChange(attachmentOptionData);
                attachmentOperateDialog.show();
            } else {
                optionMenuInit(2, photoInfo.getPhotoname(), attachOptionClick);
            }

        }
    };

    private void doAsyncJsonAction(String actionName, HashMap<String, Object> hash) {
        try {
            // Every success goes to `data2ui`, which is why this helper is only used for the
            // category request. Errors hide the loading view and show the server message.
            ServerAdaptor.getInstance(this).doAction(1,
                    actionName, hash, new HttpReponseListener() {

                        public void onError(ActionResponse returnObject) {
                            hideLoading();
                            showToast(returnObject.getMessage());
                        }

                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            data2ui(returnObject);
                            hideLoading();
                        }
                    });
        } catch (IxlarenException e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    private void data2ui(ActionResponse returnObject) {
        // The payload is cast to String and must be JSON holding a "task" array. A JSONException
        // is only logged, so a malformed reply leaves the screen without grids.
        String result = (String) returnObject.getData();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("task");
            // Gson replaces `typeList` with the parsed categories, and each one needs at least an
            // FId and a class name.
            typeList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CollectBean>>() {
            }.getType());
            // An empty category list builds no grids. Save then stores nothing, and Submit stops
            // at its empty-store check.
            if (typeList.size() == 0) {
                return;//集合为空
            } else {
                for (int i = 0; i < typeList.size(); i++) {
                    CollectBean collectBean = typeList.get(i);
                    // Each category gets its own inflated section and grid. All grids share
                    // `piItemClickListener`, which finds the category through the FId stored on
                    // the adapter.
                    View view = getLayoutInflater().inflate(R.layout.oa_prevent_money, null);
                    TextView textView = (TextView) view.findViewById(R.id.tv_ll_prent_debts);
                    textView.setText(collectBean.getFClassName());
                    NestedGridView nestedGridView = (NestedGridView) view.findViewById(R.id.field_attachment_grid);
                    nestedGridView.setOnItemClickListener(piItemClickListener);
                    PhotoGridAdapter attachmentChooseAdapter = new PhotoGridAdapter(VisitFactoryListDetActivity.this);
                    attachmentChooseAdapter.setFId(collectBean.getFId());
                    attachmentChooseAdapter.setFName(collectBean.getFClassName());
                    attachmentChooseAdapterMap.put(collectBean.getFId(), attachmentChooseAdapter);
                    nestedGridView.setAdapter(attachmentChooseAdapter);
                    List<BankPhoto> list = new ArrayList<>();
                    BankPhoto pickPhoto = null;
                    // Each map in the record's attachment list is read only through its first key
                    // in iteration order. Entries whose key equals this category's FId become
                    // attachments; for example, a map holding key "F1" under category "F1" yields
                    // `new BankPhoto("F1", value)`.
                    for (Map<String,String> map:this.bean.getAttList()){
                        String key = "";
                        for (String s : map.keySet()) {
                            key = s;
                            break;
                        }
                        if (collectBean.getFId().equals(key)){
                            String value = map.get(key);
                            list.add(new BankPhoto(key,value));
                        }
                    }
                    // Locally saved attachments for this category are appended after the record's
                    // own, so a grid lists record items, then local items, then the add tile.
                    List<BankPhoto> attachList = service.findTaskAttach(this.bean.getCustId(),photolv1,"B01",collectBean.getFId(),this.bean.getPrjtId());
                    list.addAll(attachList);

                    // The add tile is always last, and only users with `isPer` 0 get one. Other
                    // users can only view.
                    if (Constants.isPer == 0){
                        pickPhoto = new BankPhoto();
                        pickPhoto.setPhototype("add");
                        list.add(pickPhoto);
                    }

                    attachmentChooseAdapter.changeDataNotify(list);
                    ll_whole.addView(view);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Guard read in the submit dialog. It is cleared on every upload outcome, so a failed upload
     * can be retried.
     */
    private boolean submitting = false;
    /**
     * @methodsName: uploadFileAction
     * @description: 上传图片
     * @param: [allPhotos]
     * @return: void
     */
    private void uploadFileAction(final List<BankPhoto> allPhotos) {
        showLoading("数据提交中");
        // The millisecond timestamp keeps names unique between submits. The same name is sent in
        // the metadata, and the server path is derived from it.
        String zipName = "reviewfactory_" + System.currentTimeMillis() + ".zip";
        // The zip is written into the same folder as the captured files.
        final String zipPath = Constants.SAVE_IMAGE_PATH + folderName + "/" + zipName;
        File file = new File(zipPath);
        List<File> fileList = new ArrayList<>();
        // Every attachment must have a local photopath here, which holds because server-backed
        // items were filtered out before this call.
        for (BankPhoto photo : allPhotos) {
            fileList.add(new File(photo.getPhotopath()));
        }
        try {
            ZipUtil.zipFiles(fileList, file);// 将要上传的图片转为ZIP文件
            // Reuses the shared capture-path field for the zip name. Each new capture sets it
            // again before use.
            Constants.fileName = zipName;
            try {
                // On success the loading view stays up while `submitInfoAction` sends the
                // metadata, and that response ends the flow.
                ServerAdaptor.getInstance(this).uploadFile("zip", "default_banktask_upload_path",
                        new FileInputStream(file), new HttpReponseListener() {
                            public void onSuccess(ActionResponse returnObject) {
                                submitting = false;
                                submitInfoAction(allPhotos, zipName, zipPath);
                            }

                            public void onError(ActionResponse returnObject) {
                                submitting = false;
                                hideLoading();
                                showAlert(returnObject.getMessage());
                            }
                        });
            } catch (Exception e) {
                submitting = false;
                e.printStackTrace();
                hideLoading();
            }
        } catch (IOException e) {
            submitting = false;
            Log.getStackTraceString(e);
            hideLoading();
            showToast("提交失败");
        }
    }

    /**
     * @methodsName: submitInfoAction
     * @description: 提交文件信息
     * @param: [allPhotos, zipName, zipPath]
     * @return: void
     */
    private void submitInfoAction(final List<BankPhoto> allPhotos, String zipName, final String zipPath) {

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("zipName", zipName);
        requestMap.put("custId", bean.getCustId());
        requestMap.put("prjtId", bean.getPrjtId());
        // The month folder uses the device clock at submit time. For a file "B01_F1_001…png" in
        // zip "reviewfactory_N.zip", relaPath becomes "<yyyyMM>/reviewfactory_N/B01_F1_001…png".
        String monthFolder = new SimpleDateFormat("yyyyMM", Locale.CHINA).format(new Date());
        // Drops the ".zip" extension so the zip's base name becomes a folder name in each
        // relaPath.
        String baseName = zipName.substring(0, zipName.lastIndexOf("."));

        List<Map<String, Object>> attachsList = new ArrayList<>();
        for (BankPhoto photo : allPhotos) {
            Map<String, Object> attachMap = new HashMap<>();
            String relaPath = monthFolder + "/" + baseName + "/" + photo.getPhotoname();
            attachMap.put("relaPath", relaPath);
            // taskId is filled with custId, the same value captures store via setTaskId.
            attachMap.put("taskId", bean.getCustId());
            attachMap.put("name", photo.getPhotoname());
            // For items created on this screen, phototype holds "png" or "mp4", so it serves as
            // the extension.
            attachMap.put("fileExt", photo.getPhototype());
            attachMap.put("longitude", photo.getPhotojd());
            attachMap.put("latitude", photo.getPhotowd());
            attachMap.put("address", photo.getAddress());
            // The creating user is read from `sp` under "userName", with an empty string as the
            // default.
            attachMap.put("createUser", sp.getString("userName", ""));
            attachMap.put("createDate", photo.getPhototime());
            attachMap.put("attv3", photo.getPhotolv3());
            attachMap.put("annotation", photo.getAnnotation());
            attachMap.put("attv2Name", photo.getPhotolv2name());
            attachMap.put("attv2", photo.getPhotolv2());
            attachMap.put("attv1", photo.getPhotolv1());
            attachsList.add(attachMap);
        }
        requestMap.put("attachs", attachsList);

        final String action = "com.ixlaren.bankapp.client.action.TaskAction$reTaskSubmit";

        try {
            ServerAdaptor.getInstance(VisitFactoryListDetActivity.this).doAction(
                    1, action, requestMap,
                    new HttpReponseListener() {

                        @Override
                        public void onError(ActionResponse returnObject) {
                            hideLoading();
                            showToast(returnObject.getMessage());
                        }

                        // Local cleanup runs only after the server accepts the metadata. On error
                        // the zip, the files and the DAO records all remain, so a later submit
                        // sends them again.
                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            // 删除ZIP文件
                            new File(zipPath).delete();
                            //删除本地提交图片记录
                            for (BankPhoto photo : allPhotos) {
                                new File(photo.getPhotopath()).delete();
                            }
                            // Uses the same key arguments as the save step, so it removes the
                            // records that step wrote.
                            service.delete(bean.getCustId(),photolv1,"B01","",bean.getPrjtId());
                            showToast(returnObject.getMessage());
                            hideLoading();
                            finish();
                        }
                    });
        } catch (IxlarenException e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * `type` selects which entries `operateData` returns, and the only shown call passes 2, the
     * preview/delete menu. Each call builds a new dialog and stores it in
     * `attachmentOperateDialog`, the field the item listeners dismiss.
     */
    private void optionMenuInit(int type, String title,
                                AdapterView.OnItemClickListener itemListener) {
        attachmentOperateDialog = new AttachmentOperateDialog.Builder(VisitFactoryListDetActivity.this)
                .setTitle(title)
                .setItems(operateAdapter, itemListener)
                .create();
        List<AttachmentOperateTypeBean> attachmentOptionData = attachmentOperateDialog.operateData(type);
        operateAdapter.dataNotifyChange(attachmentOptionData);
        attachmentOperateDialog.show();
    }

    /**
     * The two options are told apart by comparing their text with the string resources used when
     * they were added in `piItemClickListener`.
     */
    AdapterView.OnItemClickListener addAttachItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            attachmentOperateDialog.dismiss();
            AttachmentOperateTypeBean operateTypeBean = (AttachmentOperateTypeBean) parent.getAdapter().getItem(position);
            // Pads the sequence number to three digits: position 0 gives "001" and position 11
            // gives "012".
            DecimalFormat decimalFormat = new DecimalFormat("000");
            if (operateTypeBean.getOperateType().equals(getString(R.string.stringPickPic))) {
                // Refreshes the location right before a photo. If no address is available, the
                // capture is dropped and location is restarted, and the user has to tap again.
                getLocationInfo();
                if (TextUtils.isEmpty(address)) {
                    Toast.makeText(context, "获取位置信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    LocationManagerUtil.getInstance(activity).startLocation();
                } else {
                    // Captures need mounted external storage, because the file goes under
                    // `SAVE_IMAGE_PATH`.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File dir = new File(Constants.SAVE_IMAGE_PATH + folderName);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // 图片名格式：B01_[FId]_[序号][时间].png
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        String format = sdf.format(new Date(System.currentTimeMillis()));
                        // With currentFId "F1" and attachmentIndex 2 this gives "B01_F1_003"
                        // followed by the 14-digit timestamp and ".png".
                        pickPicName = "B01_" + currentFId + "_" + decimalFormat.format((attachmentIndex + 1)) + format + ".png";
                        // Records the full path so `processingPhoto` can find the image once the
                        // camera returns.
                        Constants.fileName = Constants.SAVE_IMAGE_PATH + folderName + "/" + pickPicName;
                        File file = new File(dir, pickPicName);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri cameraUri;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            cameraUri = Uri.fromFile(file);
                        } else {
                            cameraUri = FileProvider.getUriForFile(VisitFactoryListDetActivity.this, "com.ixlaren.txzlapp.fileprovider", file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        intent.putExtra("orientation", 0);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                        // Request code 0 routes the result to `processingPhoto`.
                        startActivityForResult(intent, 0);
                    } else {
                        Toast.makeText(VisitFactoryListDetActivity.this, "请先插入SD卡", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (operateTypeBean.getOperateType().equals(getString(R.string.stringPickVideo))) {
                // Unlike photos, videos are recorded without checking for a location address.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 视频名格式：B01_[FId]_[序号][时间].mp4
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    String format = sdf.format(new Date(System.currentTimeMillis()));
                    pickPicName = "B01_" + currentFId + "_" + decimalFormat.format((attachmentIndex + 1)) + format + ".mp4";
                    Intent intent = new Intent(VisitFactoryListDetActivity.this, VideoActivity.class);
                    File dir = new File(Constants.SAVE_IMAGE_PATH + folderName);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The path goes both into the shared field, read on result, and into the
                    // "path" extra for `VideoActivity`. Request code 1 is handled in
                    // `onActivityResult`.
                    Constants.fileName = Constants.SAVE_IMAGE_PATH + folderName + "/" + pickPicName;
                    intent.putExtra("path", Constants.fileName);
                    intent.putExtra("time_limit", Constants.videoTimeLimit);
                    intent.putExtra("direction", 0);
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(VisitFactoryListDetActivity.this, "请先插入SD卡", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    AdapterView.OnItemClickListener attachOptionClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The positions match the type-2 menu: 1 deletes and 0 previews. Both read the item at
            // `attachmentIndex` in the list of the category tapped last.
            if (position == 1) {

                BankPhoto operationBean = attachmentChooseAdapterMap.get(currentFId).getAttachList().get(attachmentIndex);
                // Only attachments without a servicePath can be removed. Server-backed ones show a
                // toast instead.
                if (TextUtils.isEmpty(operationBean.getServicePath())) {
                    attachmentChooseAdapterMap.get(currentFId).remove(attachmentIndex);
                    haveUpdate = true;
                } else {
                    showToast("该文件已经提交，无法删除");
                }
            } else if (position == 0) {
                BankPhoto operationBean = attachmentChooseAdapterMap.get(currentFId).getAttachList().get(attachmentIndex);
                AttachUtils attachUtils = new AttachUtils(VisitFactoryListDetActivity.this);
                // Local items open from their file path, and server-backed ones open by name and
                // server path.
                if (TextUtils.isEmpty(operationBean.getServicePath()))
                    attachUtils.previewLocalFile(operationBean.getPhotopath(), operationBean.getIntentType());
                else
                    attachUtils.previewOnlineFile(operationBean.getPhotoname(), operationBean.getServicePath(), operationBean.getIntentType());
            }
            // The menu closes for every position, including one that matches neither branch.
            attachmentOperateDialog.dismiss();
        }
    };

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled capture adds nothing even
        // though a file name was already generated.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // 照片转压缩方法
                    processingPhoto(requestCode);
                    break;
                case 1:
                    // Videos are added as recorded, with no compression or watermark. Their
                    // metadata matches the photo path except for type "mp4".
                    BankPhoto addBean = new BankPhoto();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    String format = sdf.format(new Date(System.currentTimeMillis()));
                    addBean.setPhotopath(Constants.fileName);
                    addBean.setPhotojd(longitude);
                    addBean.setPhotowd(latitude);
                    addBean.setAddress(address);
                    addBean.setPhototime(format);
                    addBean.setPhototype("mp4");
                    addBean.setPhotoman(Constants.userId);
                    addBean.setPhotolv1(photolv1);
                    addBean.setPhotolv2("B01");
                    addBean.setPhotolv2name("承租人信息");
                    addBean.setPhotolv3(currentFId);
                    addBean.setPhotolv4(bean.getPrjtId());
                    addBean.setPhotoname(pickPicName);
                    addBean.setAnnotation("承租人-"+currentFName);
                    addBean.setTaskId(bean.getCustId());
                    attachmentChooseAdapterMap.get(currentFId).addAttachmentBean(addBean);
                    haveUpdate = true;
                    break;

            }

        }
    }

    //获取照片，并压缩照片
    private void processingPhoto(int requestCode) {
        // Reads the capture back from the path stored when the camera was launched.
        File imgFile = new File(Constants.fileName);
        // 输出照片大小
        long length = imgFile.length() / 1024;
        Logger.outPut("length = " + length + " KB");
        // 通过配置的压缩比例计算压缩后图片的最大尺寸
        int kb_max = (int) (length * MainApp.getInstance().getPictureCompress() / 100);
        Logger.outPut("maxKB = " + kb_max);
        // 压缩图片
        BitmapUtils.CompressFileBean compressBean = new BitmapUtils.CompressFileBean.Builder()
                .setFileSource(Constants.fileName)
                .setFileCompressed(Constants.fileName)
                .setKb_max(kb_max)
                .setQuality_max(MainApp.getInstance().getPictureCompress())
                .setReqWidth(800)
                .setReqHeight(800).build();
        BitmapUtils.compressFile(compressBean, new BitmapUtils.CompressFileCallback() {
            public void onCompressFileFinished(File compressedFile, Bitmap compressedBitmap) {
                Logger.outPut("压缩后大小 = " + compressedFile.length() / 1024);
                // 为照片打上地址水印
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String format = sdf.format(new Date(System.currentTimeMillis()));
                // Decodes the compressed file again so the watermarks are drawn on the stored
                // result.
                Bitmap bp = BitmapFactory.decodeFile(compressedFile.getAbsolutePath());
                // 打印左上角logo水印标记
                Bitmap markBp = ImageUtil.scaleWithWH(BitmapFactory.decodeResource(getResources(), R.mipmap.logo_icon), 150, 150);
                bp = ImageUtil.createWaterMaskLeftTop(VisitFactoryListDetActivity.this,
                        bp, markBp, 5, 5);
                // 打时间水印
                String timeStr = Constants.loginname + "," + format;

                float textHeight = ImageUtil.getTextHeight(timeStr, 30);
                Logger.outPut("textHeight = " + textHeight);
                // The three bottom-right lines get vertical offsets of 2h, h and 0, where h is the
                // measured text height, so they stack: login name and time on top, then address,
                // then coordinates. With h at 40 the offsets are 80, 40 and 0.
                bp = ImageUtil.drawTextToRightBottom(VisitFactoryListDetActivity.this, bp, timeStr, 30, Color.WHITE, 0, (int) (2 * textHeight));
                // 打地址水印
                bp = ImageUtil.drawTextToRightBottom(VisitFactoryListDetActivity.this, bp, address, 30, Color.WHITE, 0, (int) textHeight);
                bp = ImageUtil.drawTextToRightBottom(VisitFactoryListDetActivity.this, bp, "经度：" + longitude + " 纬度：" + latitude, 30, Color.WHITE, 0, 0);

                bp = BitmapUtils.compressBitmap(bp, bp.getWidth(), bp.getHeight());
                // 将水印图片保存到本地
                boolean flag = ImageUtil.isCompressBitmapToFile(bp, new File(Constants.fileName));
                // The attachment is listed only if the write succeeded. On failure the file stays
                // on disk but no grid shows it.
                if (flag) {
                    BankPhoto addBean = new BankPhoto();
                    SimpleDateFormat timeSdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    String photoTime = timeSdf.format(new Date(System.currentTimeMillis()));
                    addBean.setPhotojd(longitude);
                    addBean.setPhotowd(latitude);
                    addBean.setPhototime(photoTime);
                    addBean.setPhototype("png");
                    addBean.setPhotoman(Constants.userId);
                    addBean.setAddress(address);
                    addBean.setPhotopath(Constants.fileName);
                    addBean.setPhotolv1(photolv1);
                    addBean.setPhotolv2("B01");
                    addBean.setPhotolv2name("承租人信息");
                    addBean.setPhotolv3(currentFId);
                    addBean.setPhotolv4(bean.getPrjtId());
                    addBean.setPhotoname(pickPicName);
                    addBean.setAnnotation("承租人-"+currentFName);
                    addBean.setTaskId(bean.getCustId());
                    // Adds the photo to the grid of the category whose add tile was tapped.
                    attachmentChooseAdapterMap.get(currentFId).addAttachmentBean(addBean);
                    haveUpdate = true;

                } else {
                    Toast.makeText(VisitFactoryListDetActivity.this, "图片压缩失败！", Toast.LENGTH_SHORT).show();
                }
            }

            public void onCompressFileFailed(String message) {
                Toast.makeText(VisitFactoryListDetActivity.this, "图片压缩失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The save choice runs the same filter-and-store as the Save button, then finishes. The
     * discard choice finishes without saving, and the dialog can also be cancelled so the user
     * stays on the screen.
     */
    private void showAlert() {

        CustomDialog customDialog = new CustomDialog.Builder(this).setTitle("提示")
                .setMessage("您的更改还没有保存，确定放弃么？")
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        List<BankPhoto> allPhotos = new ArrayList<>();
                        for (int i = 0; i < typeList.size(); i++) {
                            allPhotos.addAll(attachmentChooseAdapterMap.get(typeList.get(i).getFId()).getAttachList());
                        }
                        for (int k = allPhotos.size() - 1; k >= 0; k--) {
                            if (!TextUtils.isEmpty(allPhotos.get(k).getServicePath()))
                                allPhotos.remove(k);
                        }
                        service.savePhotoList(allPhotos,bean.getCustId(),photolv1,"B01","",bean.getPrjtId());
                        showToast("保存成功");
                        haveUpdate = false;
                        finish();
                    }

                })
                .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }

                }).create();
        customDialog.setCancelable(true);
        // Does not show the dialog on an activity that is already finishing.
        if (!isFinishing()) {
            customDialog.show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (haveUpdate) {
                showAlert();
            } else {
                finish();
            }
            // Returning true consumes the back key, so the default back handling never runs on top
            // of the prompt.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

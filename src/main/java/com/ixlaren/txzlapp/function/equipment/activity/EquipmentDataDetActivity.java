/*
 * Builds a capture screen where the user photographs or films documents for one equipment task,
 * grouped into categories fetched from the server. initData reads the task bean and requests the
 * categories. data2ui then builds one grid per category, filled with the bean's server-side
 * attachments, the locally saved drafts from SQLite and, when Constants.isPer is 0, an "add" tile.
 * A capture records its target path in Constants.fileName and its category in currentFId;
 * onActivityResult reads both back to add the new file to the right grid. Submitting zips the
 * local files, uploads the archive, posts per-file metadata and then clears the local folder and
 * database rows.
 */
package com.ixlaren.txzlapp.function.equipment.activity;

import android.app.Activity;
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
import com.ixlaren.txzlapp.common.utils.FileUtils;
import com.ixlaren.txzlapp.common.utils.ZipUtil;
import com.ixlaren.txzlapp.common.utils.attach.AttachUtils;
import com.ixlaren.txzlapp.common.view.CustomDialog;
import com.ixlaren.txzlapp.common.view.NestedGridView;
import com.ixlaren.txzlapp.function.clientvisit.activity.BaseLocationActivity;
import com.ixlaren.txzlapp.function.clientvisit.activity.ImgPreviewActivity;
import com.ixlaren.txzlapp.function.clientvisit.activity.VideoActivity;
import com.ixlaren.txzlapp.function.clientvisit.adapter.AttachmentOperateAdapter;
import com.ixlaren.txzlapp.function.clientvisit.adapter.PhotoGridAdapter;
import com.ixlaren.txzlapp.function.clientvisit.bean.AttachmentOperateTypeBean;
import com.ixlaren.txzlapp.function.clientvisit.bean.BankPhoto;
import com.ixlaren.txzlapp.function.clientvisit.bean.CollectBean;
import com.ixlaren.txzlapp.function.clientvisit.service.PhotoListSQLiteDAOImpl;
import com.ixlaren.txzlapp.function.clientvisit.view.AttachmentOperateDialog;
import com.ixlaren.txzlapp.function.equipment.bean.EquipmentBean;
import com.ixlaren.txzlapp.ui.util.BitmapUtils;
import com.ixlaren.txzlapp.ui.util.DoubleClickUtil;
import com.ixlaren.txzlapp.ui.util.ImageUtil;
import com.ixlaren.txzlapp.ui.util.LocationManagerUtil;
import com.ixlaren.txzlapp.ui.util.Logger;
import com.ixlaren.txzlapp.ui.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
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
 * 对保资料采集
 */
public class EquipmentDataDetActivity extends BaseLocationActivity {

    /**
     * Categories from the server's "task" array, replaced wholesale in data2ui; until that
     * response arrives it is empty, so the save, look and submit loops have nothing to gather.
     */
    private List<CollectBean> typeList = new ArrayList<>();

    /**
     * Local store of captured attachments, queried and written with rentId, photolv1 and "B01" as
     * keys, plus the category FId when reading one grid.
     */
    private PhotoListSQLiteDAOImpl service;
    /**
     * Maps each category FId to its grid adapter; filled in data2ui and read by every listener
     * through currentFId. Two categories with the same FId would leave only the later adapter
     * reachable here.
     */
    private HashMap<String, PhotoGridAdapter> attachmentChooseAdapterMap = new HashMap<>();
    /**
     * rentId followed by photolv1, for example "R1" gives "R1A05"; captures and the zip archive
     * are written under Constants.SAVE_IMAGE_PATH plus this name.
     */
    private String folderName;
    private AttachmentOperateAdapter operateAdapter;
    private AttachmentOperateDialog attachmentOperateDialog;
    /**
     * Set true when a capture is added or a local file deleted, and cleared by saving or
     * submitting; the back handlers use it to decide whether to ask before leaving.
     */
    private boolean haveUpdate = false;
    /**
     * Type code sent to the category request and used as a key for database rows, folder name and
     * each photo's photolv1.
     */
    private String photolv1 = "A05";
    /**
     * 地理位置信息
     */
    private String longitude;
    /**
     * Strings built by concatenating MainApp's values with "", refreshed in getLocationInfo and
     * stamped onto each capture.
     */
    private String latitude;
    private String address;
    /**
     * 当前
     */
    private String currentFId;
    /**
     * Category of the grid last tapped; the capture naming and onActivityResult use it to choose
     * the adapter that receives the new file.
     */
    private String currentFName;
    /**
     * 待拍摄图片名字
     */
    private String pickPicName;
    /**
     * 点击照片的索引
     */
    private int attachmentIndex;

    /**
     * 控制不能连续点击提交按钮
     */
    private boolean submitting = false;

    /**
     * Task read from the "bean" intent extra; initData calls getRentId on it at once, so the extra
     * must be present.
     */
    private EquipmentBean equipmentBean;
    private LinearLayout ll_whole;
    /**
     * look opens a preview of every grid's files, save stores drafts, submit uploads.
     */
    private ImageView look, save, submit;

    /**
     * Sets up the layout and buttons and routes the title-bar back button through the same
     * unsaved-changes check as the hardware back key.
     */
    @Override
    protected void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);//禁止截屏和录屏
        service = new PhotoListSQLiteDAOImpl(this);
        setTitleText("对保资料采集");
        setLeftBtnBack(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (haveUpdate) {
                    showAlert();
                } else {
                    finish();
                }
            }
        });
        // Inflated before the findViewById calls below, which would otherwise return null.
        setMainView(R.layout.oa_prevent_debts);

        ll_whole = findViewById(R.id.ll_whole);
        look = findViewById(R.id.look);
        look.setOnClickListener(buttonClickListener);
        save = findViewById(R.id.save);
        save.setOnClickListener(buttonClickListener);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(buttonClickListener);

        // With Constants.isPer equal to 1 the save and submit buttons are hidden; data2ui also
        // omits the "add" tile in that case, leaving the screen for viewing only.
        if (Constants.isPer == 1) {
            save.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the task, derives folderName and starts the category request; the grids only appear
     * once that request answers.
     */
    @Override
    protected void initData() {

        equipmentBean = getIntent().getParcelableExtra("bean");
        folderName = equipmentBean.getRentId() + photolv1;
        operateAdapter = new AttachmentOperateAdapter(this);
        // Takes a first location snapshot; the photo path refreshes it again just before launching
        // the camera.
        getLocationInfo();
        getAttachmentTypes();
    }


    /**
     * Copies the latest position from MainApp; an empty address later blocks photo capture.
     */
    private void getLocationInfo() {
        latitude = MainApp.getInstance().getLat() + "";
        longitude = MainApp.getInstance().getLng() + "";
        address = MainApp.getInstance().getLocationInfo();
        Logger.outPut("address = " + address + " latitude =  " + latitude + " longitude = " + longitude);
    }

    /**
     * Parses the response's data string as JSON, maps its "task" array to CollectBean objects and
     * builds one titled grid section per category. Each grid gets its own adapter tagged with the
     * FId and class name, so the click listener can tell the grids apart.
     */
    private void data2ui(ActionResponse returnObject) {
        try {
            JSONObject jsonObject = new JSONObject((String) returnObject.getData());
            JSONArray jsonArray = jsonObject.getJSONArray("task");
            Gson gson = new Gson();
            Type listType = new TypeToken<List<CollectBean>>() {
            }.getType();
            typeList = gson.fromJson(jsonArray.toString(), listType);
            // No categories means no sections are built and the collect area stays empty.
            if (typeList.size() == 0) {
                return;
            }
            for (int i = 0; i < typeList.size(); i++) {
                CollectBean bean = typeList.get(i);
                View viewGroup = getLayoutInflater().inflate(R.layout.oa_prevent_money, null);
                TextView title = (TextView) viewGroup.findViewById(R.id.tv_ll_prent_debts);
                title.setText(bean.getFClassName());

                NestedGridView piGridView = (NestedGridView) viewGroup.findViewById(R.id.field_attachment_grid);
                piGridView.setOnItemClickListener(piItemClickListener);
                PhotoGridAdapter adapter = new PhotoGridAdapter(this);
                adapter.setFId(bean.getFId());
                adapter.setFName(bean.getFClassName());
                attachmentChooseAdapterMap.put(bean.getFId(), adapter);
                piGridView.setAdapter(adapter);

                List<BankPhoto> photoList = new ArrayList<>();
                // Each attList entry is a map whose first key from its iterator is taken as the
                // category FId and whose value for that key is the file name. For example
                // {"F1":"a.png"} becomes BankPhoto("F1","a.png") in the F1 grid only.
                for (Map<String, String> map : equipmentBean.getAttList()) {
                    String id = "";
                    for (String key : map.keySet()) {
                        id = key;
                        break;
                    }
                    if (bean.getFId().equals(id)) {
                        String fName = map.get(id);
                        BankPhoto photo = new BankPhoto(id, fName);
                        photoList.add(photo);
                    }
                }
                // Adds the drafts stored by saveDraft or submit for this task and category after
                // the server entries.
                List<BankPhoto> local = service.findTaskAttach(equipmentBean.getRentId(), photolv1, "B01", bean.getFId(), "");
                photoList.addAll(local);
                // The "add" tile goes last, and piItemClickListener opens the capture menu when an
                // item's phototype is "add".
                if (Constants.isPer == 0) {
                    BankPhoto photo = new BankPhoto();
                    photo.setPhototype("add");
                    photoList.add(photo);
                }

                adapter.changeDataNotify(photoList);
                ll_whole.addView(viewGroup);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
             * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
             */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with unsaved changes shows the save-or-discard dialog; otherwise the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (haveUpdate) {
                showAlert();
            } else {
                finish();
            }
            // Consumed, so the default back handling does not close the screen behind the dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores the grids' local attachments as this task's draft, for the save button and the
     * unsaved-changes prompt.
     */
    private void saveDraft() {
        // Gathers every grid's attachment list in category order so the whole task is saved in one
        // call.
        List<BankPhoto> allPhotos = new ArrayList<>();
        for (int i = 0; i < typeList.size(); i++) {
            allPhotos.addAll(attachmentChooseAdapterMap.get(typeList.get(i).getFId()).getAttachList());
        }
        // Walks backwards so remove(i) never shifts an element that has not been checked yet.
        // Entries with a servicePath are already on the server and are not stored locally.
        for (int i = allPhotos.size() - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(allPhotos.get(i).getServicePath())) {
                allPhotos.remove(i);
            }
        }
        // 保存现场拍摄的图片列表
        service.savePhotoList(allPhotos, equipmentBean.getRentId(), photolv1, "B01", "", "");
        showToast("保存成功");
        // After a save the back key closes the screen without asking.
        haveUpdate = false;
    }

    /**
     * 数据改变，提示
     */
    private void showAlert() {
        // Save stores the drafts and closes; Discard closes without storing. The dialog is shown
        // only when the activity is not already finishing.
        CustomDialog dialog = new CustomDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您的更改还没有保存，确定放弃么？")
                .setPositiveButton("保存", new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        saveDraft();
                        finish();
                    }
                }).setNegativeButton("放弃", new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create();
        dialog.setCancelable(true);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 勘察采集图片监听事件
     */
    AdapterView.OnItemClickListener piItemClickListener = new AdapterView.OnItemClickListener() {

        // Records which grid and position were tapped in currentFId, currentFName and
        // attachmentIndex, which all later dialog callbacks depend on. It then offers photo or
        // video for the "add" tile, or view/delete for an existing file.
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            BankPhoto item = (BankPhoto) arg0.getAdapter().getItem(position);
            // A null item ends the handler before any shared state changes.
            if (item == null) {
                return;
            }
            currentFId = ((PhotoGridAdapter) arg0.getAdapter()).getFId();
            currentFName = ((PhotoGridAdapter) arg0.getAdapter()).getFName();
            item = (BankPhoto) arg0.getAdapter().getItem(position);
            // The same position later selects the file in getAttachList and numbers a new
            // capture's file name.
            attachmentIndex = position;
            if (item.getPhototype().equalsIgnoreCase("add")) {
                // 添加附件
                List<AttachmentOperateTypeBean> operateTypeList = new ArrayList<AttachmentOperateTypeBean>();
                AttachmentOperateTypeBean picBean = new AttachmentOperateTypeBean();
                picBean.setOperateType(getString(R.string.stringPickPic));
                operateTypeList.add(picBean);

                AttachmentOperateTypeBean videoBean = new AttachmentOperateTypeBean();
                videoBean.setOperateType(getString(R.string.stringPickVideo));
                operateTypeList.add(videoBean);

                // Built anew on every tap and kept in the field so addAttachItemClick can dismiss
                // it.
                attachmentOperateDialog = new AttachmentOperateDialog.Builder(EquipmentDataDetActivity.this).setTitle(getString(R.string.stringAddAttachment))
                        .setItems(operateAdapter, addAttachItemClick).create();
                operateAdapter.dataNotifyChange(operateTypeList);
                attachmentOperateDialog.show();
            } else {
                // 打开已添加的附件
                optionMenuInit(2, item.getPhotoname(), attachOptionClick);
            }
        }
    };

    /**
     * 已添加的附件编辑列表点击事件
     */
    AdapterView.OnItemClickListener attachOptionClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // Position 1 deletes and position 0 previews, following the list built by
            // operateData(2) in optionMenuInit. Both index getAttachList with attachmentIndex.
            if (position == 1) {
                BankPhoto photo = attachmentChooseAdapterMap.get(currentFId).getAttachList().get(attachmentIndex);
                // 删除
                if (TextUtils.isEmpty(photo.getServicePath())) {
                    // 未上传到服务器
                    attachmentChooseAdapterMap.get(currentFId).remove(attachmentIndex);
                    // Only files without a servicePath can be removed, and removing one marks the
                    // screen as changed.
                    haveUpdate = true;
                } else {
                    // 已经上传
                    showToast("该文件已经提交，无法删除");
                }
            } else if (position == 0) {
                // 查看
                BankPhoto photo = attachmentChooseAdapterMap.get(currentFId).getAttachList().get(attachmentIndex);

                AttachUtils attachUtils = new AttachUtils(EquipmentDataDetActivity.this);
                // Local files are previewed from photopath and uploaded ones by name and server
                // path.
                if (TextUtils.isEmpty(photo.getServicePath())) {
                    attachUtils.previewLocalFile(photo.getPhotopath(), photo.getIntentType());
                } else {
                    attachUtils.previewOnlineFile(photo.getPhotoname(), photo.getServicePath(), photo.getIntentType());
                }
            }
            // Closes the view/delete dialog whichever row was chosen.
            attachmentOperateDialog.dismiss();
        }
    };

    /**
     * 添加附件按钮事件
     */
    AdapterView.OnItemClickListener addAttachItemClick = new AdapterView.OnItemClickListener() {

        // Branches on the chosen row's text compared with the same string resources used to build
        // the menu, then prepares a target file and launches the camera or the video screen.
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // 关闭对话框
            attachmentOperateDialog.dismiss();
            AttachmentOperateTypeBean operateBean = (AttachmentOperateTypeBean) arg0.getAdapter().getItem(position);
            // Pads the one-based grid position to three digits, so position 2 becomes "003".
            DecimalFormat decimalFormat = new DecimalFormat("000");

            // 拍照
            if (operateBean.getOperateType().equals(getString(R.string.stringPickPic))) {
                // The location is refreshed first. Without an address no photo is taken, and
                // location updates are restarted so a later attempt can succeed.
                getLocationInfo();
                if (TextUtils.isEmpty(address)) {
                    Toast.makeText(context, "获取位置信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    LocationManagerUtil.getInstance(activity).startLocation();
                    return;
                }
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File file = new File(Constants.SAVE_IMAGE_PATH + folderName);
                    if (!file.exists()) {
                        file.mkdirs();// 创建文件夹
                    }
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                    String date = formatter.format(new Date(System.currentTimeMillis()));
                    // Name is "B01_", the category FId, the padded position and the 14-digit
                    // yyyyMMddHHmmss timestamp. For example FId "F1" at position 2 gives
                    // "B01_F1_003" plus the timestamp plus ".png".
                    pickPicName = "B01_" + currentFId + "_" + decimalFormat.format(attachmentIndex + 1) + date + ".png";
                    // Stored in the shared static so onActivityResult can find the file the camera
                    // writes; the upload later overwrites it with the zip name.
                    Constants.fileName = Constants.SAVE_IMAGE_PATH + folderName + "/" + pickPicName;
                    File out = new File(file, pickPicName);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uri;
                    // Below Android N a file Uri is passed directly. From N on a FileProvider
                    // content Uri with a read grant is used, since file Uris cannot be shared with
                    // another app there.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(out);
                    } else {
                        uri = FileProvider.getUriForFile(EquipmentDataDetActivity.this, "com.ixlaren.txzlapp.fileprovider", out);
                        //添加这一句表示对目标应用临时授权该Uri所代表的文件
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.putExtra("orientation", 0);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // Request code 0 marks a photo and 1 a video in onActivityResult.
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(EquipmentDataDetActivity.this, "请先插入SD卡", Toast.LENGTH_LONG).show();
                }
            } else if (operateBean.getOperateType().equals(getString(R.string.stringPickVideo))) {
                // Video capture does not check the address; VideoActivity records to
                // Constants.fileName with the configured time limit.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 拍摄视频
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                    String date = formatter.format(new Date(System.currentTimeMillis()));
                    pickPicName = "B01_" + currentFId + "_" + decimalFormat.format(attachmentIndex + 1) + date + ".mp4";

                    Intent intent = new Intent(EquipmentDataDetActivity.this, VideoActivity.class);
                    File file = new File(Constants.SAVE_IMAGE_PATH + folderName);
                    if (!file.exists()) {
                        file.mkdirs();// 创建文件夹
                    }
                    Constants.fileName = Constants.SAVE_IMAGE_PATH + folderName + "/" + pickPicName;
                    intent.putExtra("path", Constants.fileName);// 供保存视频和显示视频的路径
                    intent.putExtra("time_limit", Constants.videoTimeLimit);// 摄像的时间限制
                    intent.putExtra("direction", 0);// 设置摄像头的朝向
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(EquipmentDataDetActivity.this, "请先插入SD卡", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Handles the three bottom buttons; each branch gathers files from the grids in category
     * order.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            List<BankPhoto> allPhotos = new ArrayList<>();
            switch (v.getId()) {
                case R.id.look:
                        // 查看按钮
                    for (int i = 0; i < typeList.size(); i++) {
                        allPhotos.addAll(attachmentChooseAdapterMap.get(typeList.get(i).getFId()).getAttachList());
                    }
                    // Look needs at least one file across all grids.
                    if (allPhotos.size() == 0) {
                        showToast("请先采集信息");
                        return;
                    }
                    Intent intent = new Intent(EquipmentDataDetActivity.this, ImgPreviewActivity.class);
                    intent.putExtra("list", new Gson().toJson(allPhotos, new TypeToken<List<BankPhoto>>() {
                    }.getType()));
                    // Gives the preview a temp folder under SAVE_IMAGE_PATH for this task.
                    intent.putExtra("savePath", Constants.SAVE_IMAGE_PATH + "temp" + "/" + folderName + "/");
                    startActivity(intent);
                    break;
                case R.id.save:
                        // 保存按钮
                    saveDraft();
                    break;
                case R.id.submit:
                        // 提交按钮
                    if (DoubleClickUtil.isDoubleClick(2000)) {
                        ToastUtils.showToast(EquipmentDataDetActivity.this, "请勿点击太频繁！");
                        return;
                    }
                    for (int i = 0; i < typeList.size(); i++) {
                        allPhotos.addAll(attachmentChooseAdapterMap.get(typeList.get(i).getFId()).getAttachList());
                    }
                    for (int i = 0; i < allPhotos.size(); i++) {
                        Logger.outPut("bankPhoto = " + allPhotos.get(i).toString());
                    }
                    // Drops server-side entries so that only local captures are saved and zipped;
                    // the reverse walk keeps remove(i) from skipping items.
                    for (int i = allPhotos.size() - 1; i >= 0; i--) {
                        if (!TextUtils.isEmpty(allPhotos.get(i).getServicePath())) {
                            allPhotos.remove(i);
                        }
                    }
                    // 保存现场拍摄的图片列表
                    service.savePhotoList(allPhotos, equipmentBean.getRentId(), photolv1, "B01", "", "");
                    haveUpdate = false;
                    //提交前检查数据库是否存在当前任务下的附件，有的话则表示进行过操作 否则没有进行任何操作
                    List<BankPhoto> savedPhotos = service.findTaskAttach(equipmentBean.getRentId(), photolv1, "B01", "", "");
                    // Stops when no local rows exist for this task, even if the grids show server
                    // files.
                    if (savedPhotos.size() == 0) {
                        showToast("你还没有进行任何作业");
                        return;
                    }
                    //点击提交是检测是否拍摄了照片
                    for (CollectBean collectBean : typeList) {
                        PhotoGridAdapter photoGridAdapter = attachmentChooseAdapterMap.get(collectBean.getFId());
                        if (photoGridAdapter.getAttachList().size() == 0) {
                            showToast(collectBean.getFClassName() + "没有拍摄照片，请拍摄");
                            return;
                        }
                    }
                    // 压缩文件并上传
                    if (!submitting) {
                        submitting = true;
                        uploadFileAction(allPhotos);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 上传压缩包
     *
     * @param allPhotos
     */
    private void uploadFileAction(final List<BankPhoto> allPhotos) {
        showLoading("数据提交中");
        // Archive name is "machinepreserv_" plus the current milliseconds, for example
        // "machinepreserv_123.zip"; the same name is sent in the metadata.
        String zipName = "machinepreserv" + "_" + System.currentTimeMillis() + ".zip";
        String savePath = Constants.SAVE_IMAGE_PATH + folderName + "/" + zipName;

        File zipFile = new File(savePath);
        List<File> listFiles = new ArrayList<>();
        // Each local photopath becomes one archive entry.
        for (BankPhoto photo : allPhotos) {
            listFiles.add(new File(photo.getPhotopath()));
        }

        try {
            //压缩压缩包
            ZipUtil.zipFiles(listFiles, zipFile);
            Constants.fileName = zipName;
            // 开始上传
            try {
                ServerAdaptor.getInstance(this).uploadFile("zip", "default_banktask_upload_path", new FileInputStream(zipFile), new HttpReponseListener() {
                    @Override
                    public void onSuccess(ActionResponse returnObject) {
                        // 上传成功
                        submitting = false;
                        // The upload flag is reset here, but hideLoading is left to
                        // submitInfoAction's callbacks.
                        submitInfoAction(allPhotos, zipName);
                    }

                    @Override
                    public void onError(ActionResponse returnObject) {
                        submitting = false;
                        hideLoading();
                        // An upload error shows the server's message and leaves the local files
                        // and rows untouched, so submit can be retried.
                        showAlert(returnObject.getMessage());
                    }
                });
            } catch (Exception e) {
                submitting = false;
                e.printStackTrace();
                hideLoading();
                showToast("提交失败");
            }
        } catch (IOException e) {
            submitting = false;
            Log.getStackTraceString(e);
            hideLoading();
            showToast("提交失败");
        }
    }

    /**
     * Posts one metadata map per local file, tying each to the uploaded archive through relaPath.
     * The map carries location, capture time, category keys and annotation, all copied from the
     * BankPhoto.
     */
    private void submitInfoAction(List<BankPhoto> allPhotos, String zipName) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("zipName", zipName);
        paramMap.put("rentId", equipmentBean.getRentId());

        // Year and month of the submit moment in Locale.CHINA formatting; it forms the first path
        // segment.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMM", Locale.CHINA);
        String relaPath = format.format(new Date());
        // Strips the extension, so "machinepreserv_123.zip" becomes "machinepreserv_123". relaPath
        // is then the yyyyMM string, that base and the file name joined by "/".
        String zipBaseName = zipName.substring(0, zipName.lastIndexOf("."));
        List<Map<String, Object>> attachs = new ArrayList<>();
        for (BankPhoto photo : allPhotos) {
            Map<String, Object> map = new HashMap<>();
            map.put("relaPath", relaPath +"/"+ zipBaseName + "/" + photo.getPhotoname());
            map.put("taskId", equipmentBean.getRentId());
            map.put("name", photo.getPhotoname());
            map.put("fileExt", photo.getPhototype());
            map.put("longitude", photo.getPhotojd());
            map.put("latitude", photo.getPhotowd());
            map.put("address", photo.getAddress());
            // Taken from the sp preferences under "userName", or "" when that key is absent.
            map.put("createUser", sp.getString("userName", ""));
            map.put("createDate", photo.getPhototime());
            map.put("attv3", photo.getPhotolv3());
            map.put("annotation", photo.getAnnotation());

            map.put("attv2Name", photo.getPhotolv2name());
            map.put("attv2", photo.getPhotolv2());
            map.put("attv1", photo.getPhotolv1());
            attachs.add(map);
        }

        paramMap.put("attachs", attachs);
        try {
            ServerAdaptor.getInstance(this)
                    .doAction(1, "com.ixlaren.bankapp.client.action.RentTaskAction$eqPreservTaskSubmit", paramMap, new HttpReponseListener() {
                        @Override
                        public void onError(ActionResponse returnObject) {
                            hideLoading();
                            showToast(returnObject.getMessage());
                        }

                        // After the server accepts the task, the task folder and its database rows
                        // are deleted, and the list screen is opened with CLEAR_TOP. That flag
                        // closes this screen if the list is already below it in the task.
                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            //服务器提交完毕  删除文件夹和数据库数据  返回列表
                            FileUtils.deleteDirWithFile(new File(Constants.SAVE_IMAGE_PATH + folderName));
                            service.delete(equipmentBean.getRentId(), photolv1, "B01", "", "");
                            showToast(returnObject.getMessage());
                            hideLoading();
                            Intent intent = new Intent(EquipmentDataDetActivity.this, EquipmentListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
        } catch (IxlarenException e) {
            e.printStackTrace();
            hideLoading();
            showToast("提交失败");
        }
    }

    /**
     * Requests the categories for photolv1. When offline, loading is hidden and no grids are
     * built; nothing retries later.
     */
    public void getAttachmentTypes() {
        showLoading("数据初始化中");
        String action = "com.ixlaren.bankapp.client.action.TaskAction$getType";
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", photolv1);
        if (MainApp.getInstance().isNetworkConnected()) {
            doAsyncJsonAction(action, map);
        } else {
            hideLoading();
            showToast(getString(R.string.no_internet));
        }
    }

    /**
     * 异步请求数据
     *
     * @param url
     * @param requestMap
     */
    private void doAsyncJsonAction(String url, HashMap<String, Object> requestMap) {
        // Success builds the grids before hiding the loading indicator; an error only shows the
        // server message.
        try {
            ServerAdaptor.getInstance(this).doAction(1, url, requestMap, new HttpReponseListener() {

                @Override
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
            // A request that cannot be started just hides loading, leaving the screen empty.
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * Builds a fresh dialog around the shared operateAdapter, fills it with the rows operateData
     * returns for type, and keeps it in the field so the click listener can dismiss it.
     */
    private void optionMenuInit(int type, String title, AdapterView.OnItemClickListener itemClickListener) {
        attachmentOperateDialog = new AttachmentOperateDialog.Builder(EquipmentDataDetActivity.this).setTitle(title)
                .setItems(operateAdapter, itemClickListener).create();
        List<AttachmentOperateTypeBean> operateTypeList = attachmentOperateDialog.operateData(type);
        operateAdapter.dataNotifyChange(operateTypeList);
        attachmentOperateDialog.show();
    }

    /**
     * Only RESULT_OK is handled, so a cancelled capture adds nothing. A photo is compressed,
     * watermarked and rewritten in place; a video is recorded as is. Both go into the grid of
     * currentFId.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 0:
                        // 拍照正常结束
                        long length = new File(Constants.fileName).length() / 1024;
                        Logger.outPut("length = " + length + " KB");
                        int maxKB = (int) (length * MainApp.getInstance().getPictureCompress() / 100);
                        Logger.outPut("maxKB = " + maxKB);

                        // Source and target are the same path, so the compressed image replaces
                        // the camera's file, bounded by 800 by 800 pixels.
                        BitmapUtils.CompressFileBean bean = new BitmapUtils.CompressFileBean.Builder()
                                .setFileSource(Constants.fileName)
                                .setFileCompressed(Constants.fileName)
                                .setKb_max(maxKB)
                                .setQuality_max(MainApp.getInstance().getPictureCompress())
                                .setReqWidth(800)
                                .setReqHeight(800)
                                .build();

                        BitmapUtils.compressFile(bean, new BitmapUtils.CompressFileCallback() {

                            @Override
                            public void onCompressFileFinished(File file, Bitmap bitmap) {

                                // Capture time shown on the watermark, in seconds precision.
                                String curTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));

                                // 源图片
                                Bitmap srcBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                // 水印图片
                                Bitmap waterMaskBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_icon);
                                // The logo is scaled to 150 by 150 and placed 5 pixels from the
                                // top-left corner.
                                waterMaskBitmap = ImageUtil.scaleWithWH(waterMaskBitmap, 150, 150);
                                // 加上logo图片
                                Bitmap newBitmap = ImageUtil.createWaterMaskLeftTop(EquipmentDataDetActivity.this, srcBitmap, waterMaskBitmap, 5, 5);
                                // 上下加文字
                                int textSize = 30;

                                String personInfo = Constants.loginname + "," + curTime;
                                // One row's height at size 30 spaces the three text rows drawn
                                // below.
                                float textHeight = ImageUtil.getTextHeight(personInfo, textSize);
                                Logger.outPut("textHeight = " + textHeight);
                                // Three white text rows are stacked above the bottom edge. User
                                // and time sit two text heights up, the address one up, and the
                                // coordinates at zero.
                                Bitmap personBitmap = ImageUtil.drawTextToRightBottom(EquipmentDataDetActivity.this, newBitmap, personInfo, textSize, Color.WHITE, 0, (int) (textHeight * 2));
                                newBitmap = ImageUtil.drawTextToRightBottom(EquipmentDataDetActivity.this, personBitmap, address, textSize, Color.WHITE, 0, (int) (textHeight * 1));

                                // 加经纬度水印
                                newBitmap = ImageUtil.drawTextToRightBottom(EquipmentDataDetActivity.this, newBitmap, "经度：" + longitude + " 纬度：" + latitude, textSize, Color.WHITE, 0, 0);
                                // 压缩
                                newBitmap = BitmapUtils.compressBitmap(newBitmap, personBitmap.getWidth(), personBitmap.getHeight());

                                // The watermarked bitmap overwrites Constants.fileName; if writing
                                // fails the photo is not added to the grid.
                                if (!ImageUtil.isCompressBitmapToFile(newBitmap, new File(Constants.fileName))) {
                                    Toast.makeText(EquipmentDataDetActivity.this, "图片压缩失败！", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // The record's photolv1, "B01" and photolv3 keys match those
                                // data2ui uses to reload drafts, so a saved photo reappears in the
                                // same category.
                                BankPhoto photo = new BankPhoto();
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                                String date = formatter.format(new Date(System.currentTimeMillis()));
                                photo.setPhotojd(longitude);
                                photo.setPhotowd(latitude);
                                photo.setPhototime(date);
                                photo.setPhototype("png");
                                photo.setPhotoman(Constants.userId);
                                photo.setAddress(address);
                                photo.setPhotopath(Constants.fileName);

                                photo.setPhotolv1(photolv1);
                                photo.setPhotolv2("B01");
                                photo.setPhotolv2name("承租人信息");
                                photo.setPhotolv3(currentFId);
                                photo.setPhotolv4("");
                                photo.setPhotoname(pickPicName);
                                photo.setAnnotation("承租人-" + currentFName);
                                photo.setTaskId(equipmentBean.getRentId());

                                // Adds the photo to the grid tapped before the camera opened and
                                // marks the screen as changed.
                                attachmentChooseAdapterMap.get(currentFId).addAttachmentBean(photo);
                                haveUpdate = true;
                            }

                            @Override
                            public void onCompressFileFailed(String error) {
                                // On failure nothing is added, and the uncompressed file stays in
                                // the task folder.
                                Toast.makeText(EquipmentDataDetActivity.this, "图片压缩失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case 1:
                        // 视频正常结束
                        BankPhoto photo = new BankPhoto();
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                        String date = formatter.format(new Date(System.currentTimeMillis()));
                        photo.setPhotopath(Constants.fileName);
                        photo.setPhotojd(longitude);
                        photo.setPhotowd(latitude);
                        photo.setAddress(address);
                        photo.setPhototime(date);
                        photo.setPhototype("mp4");
                        photo.setPhotoman(Constants.userId);

                        photo.setPhotolv1(photolv1);
                        photo.setPhotolv2("B01");
                        photo.setPhotolv2name("承租人信息");
                        photo.setPhotolv3(currentFId);
                        photo.setPhotolv4("");
                        photo.setPhotoname(pickPicName);
                        photo.setAnnotation("承租人-" + currentFName);

                        photo.setTaskId(equipmentBean.getRentId());
                        // Added to the current category's grid with the same keys as photos, so
                        // drafts and submit treat both kinds alike.
                        attachmentChooseAdapterMap.get(currentFId).addAttachmentBean(photo);
                        haveUpdate = true;
                        break;

                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}

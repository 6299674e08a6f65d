/*
 * Runs the photo and video capture screen for one customer visit, with the attachments grouped by
 * categories that are fetched from the server. initData reads the visit bean and requests the
 * categories. data2ui parses them into typeList, and initGridView then builds one grid per
 * category from the bean's server attachments, the locally stored drafts and, when editing is
 * allowed, an add tile. Grid taps open dialogs that start a camera or VideoActivity capture, or
 * that preview or delete an entry; onActivityResult watermarks the photos and appends the new
 * entries to the tapped grid. Save stores the local entries in SQLite, while Submit stores them,
 * zips the files, uploads the zip and then posts their metadata. attachmentChooseAdapterMap,
 * haveUpdate, the current-category fields and Constants.fileName carry state between these steps.
 */
package com.ixlaren.txzlapp.function.clientvisit.activity;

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
import com.ixlaren.txzlapp.function.clientvisit.adapter.AttachmentOperateAdapter;
import com.ixlaren.txzlapp.function.clientvisit.adapter.PhotoGridAdapter;
import com.ixlaren.txzlapp.function.clientvisit.bean.AttachmentOperateTypeBean;
import com.ixlaren.txzlapp.function.clientvisit.bean.BankPhoto;
import com.ixlaren.txzlapp.function.clientvisit.bean.ClientVisitBean;
import com.ixlaren.txzlapp.function.clientvisit.bean.CollectBean;
import com.ixlaren.txzlapp.function.clientvisit.service.PhotoListSQLiteDAOImpl;
import com.ixlaren.txzlapp.function.clientvisit.view.AttachmentOperateDialog;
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

public class CollectListActivity extends BaseLocationActivity {
    /**
     * Container that receives one inflated section per category, appended in typeList order by
     * initGridView.
     */
    private LinearLayout ll_whole;
    /**
     * Maps a category FId to that category's grid adapter. It is filled by initGridView and read
     * by the click handlers, capture results, save and submit, which all look up FIds from
     * typeList or a tapped grid without a null check.
     */
    private HashMap<String, PhotoGridAdapter> attachmentChooseAdapterMap = new HashMap<>();
    /**
     * Holds the dialog shown most recently; both item listeners dismiss it, so each relies on it
     * being the dialog it was attached to.
     */
    private AttachmentOperateDialog attachmentOperateDialog;
    /**
     * One adapter shared by every operation dialog; its data is replaced just before each dialog
     * is shown.
     */
    private AttachmentOperateAdapter operateAdapter;
    private ImageView look, save, submit;
    private ClientVisitBean clientVisitBean;
    /**
     * Set true when an entry is added or deleted, and cleared after a successful save or when
     * submit stores the list; closeActivity uses it to decide between prompting and finishing.
     */
    private boolean haveUpdate = false;

    // 照片
    private String address = "", latitude = "", longitude = "";
    /**
     * Customer id followed by photolv1, e.g. custId "C9" gives "C9A01". It names the directory
     * under SAVE_IMAGE_PATH that holds the captures and the zip, and that directory is deleted
     * after a successful submit.
     */
    private String folderName;
    /**
     * Position last tapped in the current grid; it selects the entry to preview or delete and,
     * plus one, numbers the next capture file.
     */
    private int attachmentIndex;
    /**
     * File name built when a capture starts and read back in onActivityResult for the new entry.
     */
    private String pickPicName;
    private String photolv1 = "A01";
    /**
     * Category of the grid tapped last; onActivityResult adds the capture to this category's
     * adapter.
     */
    private String currentFId, currentFName;
    /**
     * Blocks a second upload from starting while one is running; every failure path and the upload
     * success callback clear it.
     */
    private boolean submitting = false;

    // 本地存储管理
    private PhotoListSQLiteDAOImpl service;
    /**
     * Categories from the server. The list stays empty until data2ui succeeds, so look, save and
     * submit gather nothing before that.
     */
    private List<CollectBean> typeList = new ArrayList<>();

    @Override
    protected void initView() {
        // FLAG_SECURE keeps the window contents out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        service = new PhotoListSQLiteDAOImpl(this);
        setTitleText("照片采集");
        setLeftBtnBack(v -> closeActivity());
        setMainView(R.layout.oa_prevent_debts);

        ll_whole = findViewById(R.id.ll_whole);
        look = findViewById(R.id.look);
        save = findViewById(R.id.save);
        submit = findViewById(R.id.submit);
        look.setOnClickListener(buttonClickListener);
        save.setOnClickListener(buttonClickListener);
        submit.setOnClickListener(buttonClickListener);
        // When isPer is 1, only viewing is possible: save and submit are hidden here, and
        // initGridView also leaves out the add tile.
        if (Constants.isPer == 1) {
            save.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // The "bean" extra is required, because folderName and every later lookup use its customer
        // id.
        clientVisitBean = getIntent().getParcelableExtra("bean");
        folderName = clientVisitBean.getCustId() + photolv1;
        getLocationInfo();
        operateAdapter = new AttachmentOperateAdapter(this);
        getAttachmentTypes();
    }

    /**
     * 获取经度、纬度、地址
     */
    private void getLocationInfo() {
        // Coordinates become strings by concatenation; address may be empty, and the photo branch
        // checks for that before it opens the camera.
        latitude = MainApp.getInstance().getLat() + "";
        longitude = MainApp.getInstance().getLng() + "";
        address = MainApp.getInstance().getLocationInfo();
        Logger.outPut("address = " + address + " latitude =  " + latitude + " longitude = " + longitude);
    }

    /**
     * 数据转化
     *
     * @param returnObject ActionResponse
     */
    private void data2ui(ActionResponse returnObject) {
        // The response data is expected to be a JSON string whose "task" array Gson maps to
        // CollectBean objects.
        String result = (String) returnObject.getData();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("task");
            List<CollectBean> collectBeans = new Gson().fromJson(jsonArray.toString(),
                    new TypeToken<List<CollectBean>>() {
                    }.getType());
            // typeList is replaced even by an empty list, which leaves the button handlers with
            // nothing to collect. A JSONException thrown before this line leaves the previous list
            // in place.
            typeList = collectBeans;
            if (collectBeans == null || collectBeans.size() == 0) {
                Toast.makeText(this, "获取附件数据为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            initGridView();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "获取附件数据失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 点击事件
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A fresh list per tap, gathered from each category's adapter in typeList order.
            List<BankPhoto> allList = new ArrayList<>();
            switch (v.getId()) {
                case R.id.look:
                    for (int i = 0; i < typeList.size(); i++) {
                        allList.addAll(attachmentChooseAdapterMap.get(typeList.get(i).getFId()).getAttachList());
                    }
                    // With nothing captured or loaded, no preview is opened.
                    if (allList.size() == 0) {
                        showToast("请先采集信息");
                        return;
                    }
                    Intent openIntent = new Intent(CollectListActivity.this,
                            ImgPreviewActivity.class);
                    // Entries travel as a JSON string; the preview's save path is a temp subfolder
                    // of this customer's folder.
                    openIntent.putExtra("list", new Gson().toJson(allList, new TypeToken<List<BankPhoto>>() {
                    }.getType()));
                    openIntent.putExtra("savePath", Constants.SAVE_IMAGE_PATH + "temp/"
                            + folderName + "/");
                    startActivity(openIntent);
                    break;
                case R.id.save:
                    saveDraft();
                    break;
                case R.id.submit:
                    // Repeat taps inside the 2000 ms window are rejected before any work starts.
                    if (DoubleClickUtil.isDoubleClick(2000)) {
                        ToastUtils.showToast(CollectListActivity.this, "请勿点击太频繁！");
                        return;
                    }

                    for (int i = 0; i < typeList.size(); i++) {
                        allList.addAll(attachmentChooseAdapterMap.get(typeList.get(i).getFId()).getAttachList());
                    }

                    // Walks backwards so that removing index i does not shift the entries still to
                    // be visited. Entries that have a servicePath are already on the server and
                    // are dropped, which leaves only local captures.
                    for (int i = allList.size() - 1; i >= 0; i--) {
                        String servicePath = allList.get(i).getServicePath();
                        if (!TextUtils.isEmpty(servicePath)) {
                            allList.remove(i);
                        }
                    }

                    /**
                     * 没任务提示
                     */
                    service.savePhotoList(allList, clientVisitBean.getCustId(), photolv1, "B01", "", "");
                    // The local list is stored as a draft before any upload, so the close prompt
                    // is no longer needed.
                    haveUpdate = false;

                    // The empty check uses what the store returns for this customer, not allList.
                    List<BankPhoto> list = service.findTaskAttach(clientVisitBean.getCustId(), photolv1, "B01", "", "");
                    if (list.size() == 0) {
                        showToast("你还没有进行任何作业");
                        return;
                    }
                    /**
                     * 提交代码
                     */
                    if (!submitting) {
                        submitting = true;
                        uploadFileAction(allList);
                    }
                    break;
            }
        }
    };

    /**
     * item点击事件
     */
    AdapterView.OnItemClickListener piItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Null items are ignored.
            if (parent.getAdapter().getItem(position) == null)
                return;
            // The grid's own adapter supplies the category, so the following dialog and any
            // capture act on this grid.
            currentFId = ((PhotoGridAdapter) parent.getAdapter()).getFId();
            currentFName = ((PhotoGridAdapter) parent.getAdapter()).getFName();
            BankPhoto photoInfo = (BankPhoto) parent.getAdapter().getItem(position);
            attachmentIndex = position;
            // The add tile offers picture or video. Any other tile opens the type 2 operation
            // menu, titled with the entry's file name.
            if (photoInfo.getPhototype().equalsIgnoreCase("add")) {
                List<AttachmentOperateTypeBean> list = new ArrayList<>();
                AttachmentOperateTypeBean bean = new AttachmentOperateTypeBean();
                bean.setOperateType(getString(R.string.stringPickPic));
                list.add(bean);
                AttachmentOperateTypeBean bean2 = new AttachmentOperateTypeBean();
                bean2.setOperateType(getString(R.string.stringPickVideo));
                list.add(bean2);
                // A new dialog is built each time, and the shared adapter's data is replaced after
                // creation and before showing.
                attachmentOperateDialog = new AttachmentOperateDialog.Builder(CollectListActivity.this)
                        .setTitle(getString(R.string.stringAddAttachment))
                        .setItems(operateAdapter, addAttachItemClick).create();
                operateAdapter.dataNotifyChange(list);
                attachmentOperateDialog.show();
            } else {
                optionMenuInit(2, photoInfo.getPhotoname(), attachOptionClick);
            }
        }
    };

    /**
     * 操作类型
     */
    AdapterView.OnItemClickListener attachOptionClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 1 deletes and position 0 previews, so the order of operateData(2) must
            // match this mapping.
            if (position == 1) {
                // Only local entries, which have no servicePath, can be removed; a removal marks
                // haveUpdate so that closing prompts.
                String servicePath = attachmentChooseAdapterMap.get(currentFId).getAttachList().get(attachmentIndex).getServicePath();
                if (TextUtils.isEmpty(servicePath)) {
                    attachmentChooseAdapterMap.get(currentFId).remove(attachmentIndex);
                    haveUpdate = true;
                } else {
                    showToast("该文件已经提交，无法删除");
                }
            } else if (position == 0) {
                BankPhoto bean = attachmentChooseAdapterMap.get(currentFId).getAttachList().get(attachmentIndex);
                AttachUtils attachUtils = new AttachUtils(CollectListActivity.this);
                // Local entries are previewed by their path, and server entries by their name and
                // server path.
                if (TextUtils.isEmpty(bean.getServicePath())) {
                    attachUtils.previewLocalFile(bean.getPhotopath(), bean.getIntentType());
                } else {
                    attachUtils.previewOnlineFile(bean.getPhotoname(), bean.getServicePath(), bean.getIntentType());
                }
            }
            // The dialog is dismissed whatever position was chosen.
            attachmentOperateDialog.dismiss();
        }
    };

    /**
     * 添加附件（拍照/视频）点击事件
     */
    AdapterView.OnItemClickListener addAttachItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            attachmentOperateDialog.dismiss();
            AttachmentOperateTypeBean info = (AttachmentOperateTypeBean) parent.getAdapter()
                    .getItem(position);
            // Pads the capture number to three digits, e.g. attachmentIndex 4 gives "005".
            DecimalFormat decimalFormat = new DecimalFormat("000");
            // The choice is matched by comparing the shown text with the string resources, so the
            // dialog labels must equal those resources.
            if (info.getOperateType().equals(getString(R.string.stringPickPic))) {
                Logger.outPut("拍照");
                // Location is refreshed for photos only. With no address the photo is refused and
                // a new location request starts, so every photo's watermark has an address line.
                getLocationInfo();
                if (TextUtils.isEmpty(address)) {
                    Toast.makeText(context, "获取位置信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    LocationManagerUtil.getInstance(activity).startLocation();
                    return;
                }
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    File file = new File(Constants.SAVE_IMAGE_PATH + folderName);
                    if (!file.exists())
                        file.mkdirs();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    String dateStr = formatter.format(curDate);
                    // E.g. currentFId "F1" and attachmentIndex 2 give "B01_F1_003" followed by the
                    // 14-digit timestamp and ".png".
                    pickPicName = "B01_" + currentFId + "_" + decimalFormat.format(attachmentIndex + 1) + dateStr + ".png";
                    // onActivityResult reads the capture path back from here, so it must be set
                    // before the camera starts; uploadFileAction later overwrites it with the zip
                    // name.
                    Constants.fileName = Constants.SAVE_IMAGE_PATH + folderName + "/" + pickPicName;
                    File vFile = new File(file, pickPicName);
                    Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
                    Uri uri;
                    // Before Android N a plain file Uri is passed. From N on, FileProvider gives a
                    // content Uri, whose authority must match a provider the app declares.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(vFile);
                    } else {
                        uri = FileProvider.getUriForFile(CollectListActivity.this, "com.ixlaren.txzlapp.fileprovider", vFile);
                        //添加这一句表示对目标应用临时授权该Uri所代表的文件
                        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    it.putExtra("orientation", 0);
                    it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // Request code 0 selects the photo branch in onActivityResult.
                    startActivityForResult(it, 0);
                } else {
                    Toast.makeText(CollectListActivity.this, "请先插入SD卡", Toast.LENGTH_LONG).show();
                }
            } else if (info.getOperateType().equals(getString(R.string.stringPickVideo))) {
                Logger.outPut("视频");
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    String dateStr = formatter.format(curDate);
                    // Uses the same naming as the photo branch with ".mp4". VideoActivity receives
                    // the target path, the time limit and the direction, and request code 1
                    // selects the video branch.
                    pickPicName = "B01_" + currentFId + "_" + decimalFormat.format(attachmentIndex + 1) + dateStr + ".mp4";
                    Intent intentCamera = new Intent(CollectListActivity.this,
                            VideoActivity.class);
                    File file = new File(Constants.SAVE_IMAGE_PATH + folderName);
                    if (!file.exists())
                        file.mkdirs();
                    Constants.fileName = Constants.SAVE_IMAGE_PATH + folderName + "/" + pickPicName;
                    intentCamera.putExtra("path", Constants.fileName);
                    intentCamera.putExtra("time_limit", Constants.videoTimeLimit);
                    intentCamera.putExtra("direction", 0);
                    startActivityForResult(intentCamera, 1);
                } else {
                    Toast.makeText(CollectListActivity.this, "请先插入SD卡", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through closeActivity, so unsaved changes trigger the prompt. The key is
        // consumed, so the default back does not also close the screen under the prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores the grids' local entries as this customer's draft, for the save button and the
     * unsaved-changes prompt. Returns false, after saying so, when the save failed.
     */
    private boolean saveDraft() {
        List<BankPhoto> allList = new ArrayList<>();
        for (int i = 0; i < typeList.size(); i++) {
            allList.addAll(attachmentChooseAdapterMap.get(typeList.get(i).getFId()).getAttachList());
        }

        // Keeps only local entries, with the same backward filter that submit uses.
        for (int i = allList.size() - 1; i >= 0; i--) {
            String servicePath = allList.get(i).getServicePath();
            if (!TextUtils.isEmpty(servicePath)) {
                allList.remove(i);
            }
        }

        // Stores under the same keys that submit uses. On failure haveUpdate stays set, so the
        // close prompt still appears.
        if (!service.savePhotoList(allList, clientVisitBean.getCustId(), photolv1, "B01", "", "")) {
            showToast("保存失败");
            return false;
        }

        showToast("保存成功");
        haveUpdate = false;
        return true;
    }

    /**
     * Offers a choice when unsaved changes exist. Save finishes only if saveDraft succeeds and
     * otherwise stays on screen after the failure toast; Discard always finishes.
     */
    private void showAlert() {
        CustomDialog dialog = new CustomDialog.Builder(this).setTitle("提示")
                .setMessage("您的更改还没有保存，确定放弃么？").setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (saveDraft()) {
                            finish();
                        }
                    }
                }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create();
        dialog.setCancelable(true);
        // Not shown while the activity is already finishing.
        if (!isFinishing())
            dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed captures add no entry.
        if (resultCode == RESULT_OK) {
            BankPhoto bean;
            switch (requestCode) {
                case 0:
                    // Size in KB by integer division, then scaled by the compress percentage, e.g.
                    // 2048 KB at 60 gives 1228 KB as the limit.
                    long length = new File(Constants.fileName).length() / 1024;
                    Logger.outPut("length = " + length + " KB");
                    int maxKB = (int) (length * MainApp.getInstance().getPictureCompress() / 100);
                    Logger.outPut("maxKB = " + maxKB);
                    // Source and target are the same path, so the photo is compressed in place,
                    // aimed at 800 by 800 pixels.
                    BitmapUtils.compressFile(new BitmapUtils.CompressFileBean.Builder()
                            .setFileSource(Constants.fileName)//源文件地址
                            .setFileCompressed(Constants.fileName)//压缩后文件地址 覆盖原文件
                            .setKb_max(maxKB)//KB
                            .setQuality_max(MainApp.getInstance().getPictureCompress())
                            .setReqWidth(800)
                            .setReqHeight(800)
                            .build(), new BitmapUtils.CompressFileCallback() {

                        @Override
                        public void onCompressFileFinished(File compressedFile, Bitmap compressedBitmap) {
                            Log.e("debug", "files = " + compressedFile.getAbsolutePath() + " " + compressedFile.exists() + " " + compressedFile.length());
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                            String photoTime = sdf.format(new Date(System.currentTimeMillis()));
                            // The compressed file is decoded, and the logo, scaled to 150 by 150,
                            // is drawn 5 pixels in from the top-left.
                            Bitmap bitmap_pic = BitmapFactory.decodeFile(compressedFile.getAbsolutePath());
                            Bitmap mark = BitmapFactory.decodeResource(getResources(),
                                    R.mipmap.logo_icon);
                            mark = ImageUtil.scaleWithWH(mark, 150, 150);
                            //左上角
                            Bitmap temp = ImageUtil.createWaterMaskLeftTop(CollectListActivity.this, bitmap_pic, mark, 5, 5);
                            // Three white 30-size lines are stacked at the bottom right, placed at
                            // offsets 2, 1 and 0 times the text height. Reading down they show the
                            // login name and time, the address, and then the coordinates; the
                            // result is resized to the photo's size.
                            String time_name = Constants.loginname + "," + photoTime;
                            float textHeight = ImageUtil.getTextHeight(time_name, 30);
                            Logger.outPut("textHeight = " + textHeight);
                            //右下角
                            temp = ImageUtil.drawTextToRightBottom(CollectListActivity.this, temp, time_name, 30, Color.WHITE, 0, (int) (2 * textHeight));
                            //右下角
                            Bitmap withAddress = ImageUtil.drawTextToRightBottom(CollectListActivity.this, temp, address, 30, Color.WHITE, 0, (int) (1 * textHeight));
                            //右下角
                            Bitmap bitmap = BitmapUtils.compressBitmap(ImageUtil.drawTextToRightBottom(CollectListActivity.this, withAddress, "经度：" + longitude + " 纬度：" + latitude, 30, Color.WHITE, 0, 0), temp.getWidth(), temp.getHeight());

                            // The watermarked image overwrites the same file. If writing fails, a
                            // toast appears and no entry is added.
                            boolean status = ImageUtil.isCompressBitmapToFile(bitmap, new File(Constants.fileName));
                            if (!status) {
                                Toast.makeText(CollectListActivity.this, "图片压缩失败！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Location fields come from the values read when the picture was
                            // chosen, not from the time of this result; phototime is the compact
                            // timestamp at result time.
                            BankPhoto bean = new BankPhoto();
                            String photoName = formatter.format(new Date(System.currentTimeMillis()));
                            bean.setPhotojd(longitude);
                            bean.setPhotowd(latitude);
                            bean.setPhototime(photoName);
                            bean.setPhototype("png");
                            bean.setPhotoman(Constants.userId);
                            bean.setAddress(address);
                            bean.setPhotopath(Constants.fileName);
                            bean.setPhotolv1(photolv1);
                            bean.setPhotolv2("B01");
                            bean.setPhotolv2name("承租人信息");
                            bean.setPhotolv3(currentFId);
                            bean.setPhotolv4("");
                            bean.setPhotoname(pickPicName);
                            bean.setAnnotation("承租人-" + currentFName);
                            bean.setTaskId(clientVisitBean.getCustId());
                            // The entry goes to the grid of the category tapped last.
                            attachmentChooseAdapterMap.get(currentFId).addAttachmentBean(bean);
                            haveUpdate = true;
                        }

                        @Override
                        public void onCompressFileFailed(String error) {
                            Toast.makeText(CollectListActivity.this, "图片压缩失败", Toast.LENGTH_SHORT).show();

                        }

                    });
                    break;
                // Videos skip compression and the watermark. Their location fields hold whatever
                // getLocationInfo last read, because the video branch does not refresh them.
                case 1:
                    bean = new BankPhoto();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                    String photoName = formatter.format(new Date(System.currentTimeMillis()));
                    bean.setPhotopath(Constants.fileName);
                    bean.setPhotojd(longitude);
                    bean.setPhotowd(latitude);
                    bean.setAddress(address);
                    bean.setPhototime(photoName);
                    bean.setPhototype("mp4");
                    bean.setPhotoman(Constants.userId);
                    bean.setPhotolv1(photolv1);
                    bean.setPhotolv2("B01");
                    bean.setPhotolv2name("承租人信息");
                    bean.setPhotolv3(currentFId);
                    bean.setPhotolv4("");
                    bean.setPhotoname(pickPicName);
                    bean.setAnnotation("承租人-" + currentFName);
                    bean.setTaskId(clientVisitBean.getCustId());
                    attachmentChooseAdapterMap.get(currentFId).addAttachmentBean(bean);
                    haveUpdate = true;
                    break;
            }
        }
    }

    /**
     * Prompts only when haveUpdate is set; otherwise it finishes straight away.
     */
    private void closeActivity() {
        if (haveUpdate) {
            showAlert();
        } else {
            finish();
        }
    }

    /**
     * The dialog's operateData chooses the operation list for the given type, which is loaded into
     * the shared adapter before showing.
     */
    private void optionMenuInit(int type, String fileName, AdapterView.OnItemClickListener onItemClickListener) {
        attachmentOperateDialog = new AttachmentOperateDialog.Builder(this)
                .setTitle(fileName)
                .setItems(operateAdapter, onItemClickListener).create();
        List<AttachmentOperateTypeBean> list = attachmentOperateDialog
                .operateData(type);
        operateAdapter.dataNotifyChange(list);
        attachmentOperateDialog.show();
    }

    /**
     * 获取类型
     */
    public void getAttachmentTypes() {
        // The loading indicator is hidden on every outcome: no network, an error, success, or an
        // exception.
        showLoading("数据初始化中");
        HashMap<String, Object> request = new HashMap<>();
        request.put("type", photolv1);
        if (MainApp.getInstance().isNetworkConnected()) {
            doAsyncJsonAction("com.ixlaren.bankapp.client.action.TaskAction$getType", request);
        } else {
            hideLoading();
            showToast(getString(R.string.no_internet));
        }
    }

    /**
     * Both callbacks hide the loading indicator; on success data2ui runs first and builds the
     * grids.
     */
    private void doAsyncJsonAction(String action, HashMap<String, Object> request) {
        try {
            ServerAdaptor.getInstance(this).doAction(1, action, request, new HttpReponseListener() {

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
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * Builds one section per category: a title, a grid wired to the shared tap listener, and an
     * adapter tagged with FId and FName and registered in the map.
     */
    private void initGridView() {
        for (int i = 0; i < typeList.size(); i++) {
            CollectBean collectBean = typeList.get(i);
            Logger.outPut("collectBean = " + collectBean.toString());
            View itemLayout = getLayoutInflater().inflate(
                    R.layout.oa_prevent_money, null);
            ((TextView) itemLayout.findViewById(R.id.tv_ll_prent_debts)).setText(collectBean.getFClassName());
            NestedGridView attachmentGrid = itemLayout
                    .findViewById(R.id.field_attachment_grid);
            attachmentGrid.setOnItemClickListener(piItemClickListener);
            PhotoGridAdapter attachmentChooseAdapter = new PhotoGridAdapter(this);
            attachmentChooseAdapter.setFId(collectBean.getFId());
            attachmentChooseAdapter.setFName(collectBean.getFClassName());
            attachmentChooseAdapterMap.put(collectBean.getFId(), attachmentChooseAdapter);
            attachmentGrid.setAdapter(attachmentChooseAdapter);

            List<BankPhoto> bankPhotoList = new ArrayList<>();
            // Only the first key of each attachment map is checked. E.g. a map whose first key is
            // "F1" becomes an entry in F1's grid, built from that key and its value.
            for (Map<String, String> map : clientVisitBean.getAttList()) {
                String key = "";
                for (String s : map.keySet()) {
                    key = s;
                    break;
                }
                if (collectBean.getFId().equals(key)) {
                    String value = map.get(key);
                    BankPhoto bankPhoto = new BankPhoto(key, value);
                    bankPhotoList.add(bankPhoto);
                }
            }

            /**
             * 本地
             */
            List<BankPhoto> list = service.findTaskAttach(clientVisitBean.getCustId(), photolv1, "B01", collectBean.getFId(), "");
            // Local drafts for this category follow the server entries in the grid.
            bankPhotoList.addAll(list);

            // The add tile is appended last, so it always ends the grid.
            if (Constants.isPer == 0) {
                BankPhoto bankPhoto = new BankPhoto();
                bankPhoto.setPhototype("add");
                bankPhotoList.add(bankPhoto);
            }

            attachmentChooseAdapter.changeDataNotify(bankPhotoList);
            ll_whole.addView(itemLayout);
        }
    }

    /*******************************************************************************************************************
     * ******************************************************提交任务*************************************************
     * *****************************************************************************************************************
     */
    private void uploadFileAction(final List<BankPhoto> allList) {
        showLoading("数据提交中");
        /**
         * 压缩成zip
         */
        final String fileName = "customervisit_" + System.currentTimeMillis() + ".zip";
        final String savePath = Constants.SAVE_IMAGE_PATH + folderName + "/" + fileName;
        File file = new File(savePath);
        List<File> files = new ArrayList<>();
        // Each entry's local path is zipped; the callers pass only local entries.
        for (BankPhoto photoInfo : allList) {
            files.add(new File(photoInfo.getPhotopath()));
        }
        try {
            // On zip failure the submit stops without a message, and submitting is cleared so it
            // can be retried.
            ZipUtil.zipFiles(files, file);
        } catch (IOException e) {
            submitting = false;
            hideLoading();
            return;
        }
        // Overwrites the shared path with the bare zip name.
        Constants.fileName = fileName;
        try {
            // On success the chain moves on to submitInfoAction with the loading indicator still
            // shown. On error an alert shows the server message.
            ServerAdaptor.getInstance(CollectListActivity.this).uploadFile("zip", "default_banktask_upload_path", new FileInputStream(file), new HttpReponseListener() {

                @Override
                public void onSuccess(ActionResponse returnObject) {
                    submitting = false;
                    submitInfoAction(allList, fileName);
                }

                @Override
                public void onError(ActionResponse returnObject) {
                    submitting = false;
                    hideLoading();
                    showAlert(returnObject.getMessage());
                }
            });
        } catch (Exception e) {
            submitting = false;
            hideLoading();
            e.printStackTrace();
        }
    }

    /**
     * Posts one metadata map per uploaded file. Each relaPath is the current yyyyMM, then the zip
     * name without its extension, then the file name, e.g. "customervisit_1700.zip" gives
     * ".../customervisit_1700/B01_F1_001....png".
     */
    private void submitInfoAction(List<BankPhoto> allList, String fileName) {
        String action = "com.ixlaren.bankapp.client.action.TaskAction$taskSubmit";
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("zipName", fileName);
        requestParams.put("custId", clientVisitBean.getCustId());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM", Locale.CHINA);
        String date = simpleDateFormat.format(new Date());
        String photo_name = fileName.substring(0, fileName.lastIndexOf("."));
        List<Map<String, String>> photolistMap = new ArrayList<>();
        for (BankPhoto photoInfo : allList) {
            Map<String, String> map = new HashMap<>();
            map.put("relaPath", date + "/" + photo_name + "/" + photoInfo.getPhotoname());
            map.put("taskId", clientVisitBean.getCustId());
            map.put("name", photoInfo.getPhotoname());
            map.put("fileExt", photoInfo.getPhototype());
            map.put("longitude", photoInfo.getPhotojd());
            map.put("latitude", photoInfo.getPhotowd());
            map.put("address", photoInfo.getAddress());
            // The creator is read from the stored "userName", defaulting to an empty string.
            map.put("createUser", sp.getString("userName", ""));
            map.put("createDate", photoInfo.getPhototime());
            map.put("attv3", photoInfo.getPhotolv3());
            map.put("annotation", photoInfo.getAnnotation());
            map.put("attv2Name", photoInfo.getPhotolv2name());
            map.put("attv2", photoInfo.getPhotolv2());
            map.put("attv1", photoInfo.getPhotolv1());
            photolistMap.add(map);
        }
        requestParams.put("attachs", photolistMap);
        try {
            ServerAdaptor.getInstance(CollectListActivity.this).doAction(1, action, requestParams, new HttpReponseListener() {

                @Override
                public void onError(ActionResponse returnObject) {
                    hideLoading();
                    showToast(returnObject.getMessage());
                }

                @Override
                public void onSuccess(ActionResponse returnObject) {
                    // On success the customer folder, with its captures and the zip, and its
                    // drafts are removed, and CLEAR_TOP returns to the visit list.
                    FileUtils.deleteDirWithFile(new File(Constants.SAVE_IMAGE_PATH + folderName));
                    service.delete(clientVisitBean.getCustId(), photolv1, "B01", "", "");
                    showToast(returnObject.getMessage());
                    hideLoading();
                    Intent intent = new Intent(CollectListActivity.this, ClientVisitListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除其上的页面
                    startActivity(intent);
                }
            });
        } catch (IxlarenException e) {
            // If the request cannot be sent, the loading indicator is hidden and a failure toast
            // is shown.
            e.printStackTrace();
            hideLoading();
            showToast("提交失败");
        }
    }
}

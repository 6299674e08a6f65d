/*
 * Lets the user photograph each device of one rental case and then upload the photos. The case
 * bean arrives in the intent. A horizontal tab list picks a device, and dealChecked shows that
 * device's photo categories. Each category holds picture entries that are http URLs, local file
 * paths or the "add" placeholder. Tapping a placeholder runs capture, which stores the target path
 * in Constants.fileName and the category in mAttListBean before the camera starts.
 * onActivityResult then compresses and watermarks the photo and records it as a BankPhoto in the
 * bean's attachs. submit checks the photo set with checkPhotoData; uploadFileAction then zips and
 * uploads the files, and submitInfoAction posts their metadata.
 */
package com.ixlaren.txzlapp.function.equipment.activity;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.ixlaren.txzlapp.function.clientvisit.activity.BaseLocationActivity;
import com.ixlaren.txzlapp.function.clientvisit.adapter.AttachmentOperateAdapter;
import com.ixlaren.txzlapp.function.clientvisit.bean.AttachmentOperateTypeBean;
import com.ixlaren.txzlapp.function.clientvisit.bean.BankPhoto;
import com.ixlaren.txzlapp.function.clientvisit.service.PhotoListSQLiteDAOImpl;
import com.ixlaren.txzlapp.function.clientvisit.view.AttachmentOperateDialog;
import com.ixlaren.txzlapp.function.equipment.CenterLayoutManager;
import com.ixlaren.txzlapp.function.equipment.adapter.CategoryPicAdapter;
import com.ixlaren.txzlapp.function.equipment.adapter.TitleAdapter;
import com.ixlaren.txzlapp.function.equipment.bean.EquipmentHistoryBean;
import com.ixlaren.txzlapp.function.equipment.bean.Title;
import com.ixlaren.txzlapp.ui.util.BitmapUtils;
import com.ixlaren.txzlapp.ui.util.DoubleClickUtil;
import com.ixlaren.txzlapp.ui.util.ImageUtil;
import com.ixlaren.txzlapp.ui.util.LocationManagerUtil;
import com.ixlaren.txzlapp.ui.util.Logger;
import com.ixlaren.txzlapp.ui.util.ToastUtils;
import com.ixlaren.txzlapp.ui.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The overridden initView and initData hooks are inherited, as are context, activity, sp,
 * showLoading, hideLoading, showToast, showAlert and the title helpers used below.
 */
public class EquipmentHistoryDetailActivity extends BaseLocationActivity {
    private AttachUtils attachUtils;
    private LinearLayout submit;
    /**
     * Copied from the bean in initData. When it is 1, every category gets an "add" placeholder,
     * and the value is also handed to each CategoryPicAdapter.
     */
    private int status;
    private TextView rentCode, custName;
    private TextView createDate, eqmtName, brand, eqmtModel, deviceNum;
    private RecyclerView rv_category, rv_pic;
    /**
     * Categories of the device on the current tab. dealChecked replaces this on every tab change.
     */
    private List<EquipmentHistoryBean.DataBean.AttListBean> mAttList;
    private CategoryPicAdapter mCategoryPicAdapter;
    private PhotoListSQLiteDAOImpl service;
    private EquipmentHistoryBean.DataBean equipmentHistoryBeanDataBean;
    /**
     * Level-one photo code. It is joined to the rent id to name the photo folder and is also
     * stored on each BankPhoto.
     */
    private String photolv1 = "A03";
    /**
     * Photo file name built in capture and stored on the BankPhoto once the camera result comes
     * back.
     */
    private String pickPicName;
    /**
     * Id of the device on the current tab, set by dealChecked. It goes into the photo file name
     * and into BankPhoto photolv4.
     */
    private String reepId;
    /**
     * Id of the tapped category, set in onItemAdd and stored as BankPhoto photolv3.
     */
    private String fId;
    private EquipmentHistoryBean equipmentBean;
    /**
     * Category whose placeholder was tapped. onActivityResult adds the new photo path to this
     * object's picUrl list.
     */
    private EquipmentHistoryBean.DataBean.AttListBean mAttListBean;
    private AttachmentOperateAdapter operateAdapter;
    private AttachmentOperateDialog attachmentOperateDialog;
    /**
     * latitude, longitude and address are snapshots taken in capture. The watermark and the
     * BankPhoto both reuse these values.
     */
    private String latitude;
    private String longitude;
    private String address;
    /**
     * Rent id plus photolv1, for example "R100" gives "R100A03". Photos and the zip are written
     * under SAVE_IMAGE_PATH plus this name, and the whole folder is deleted after a successful
     * submit.
     */
    private String folderName;

    @Override
    protected void initView() {
        setTitleText("交机照采集");
        setLeftBtnBack(null);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);//禁止截屏
        setMainView(R.layout.activity_equipment_history_detail);
        rentCode = findViewById(R.id.rentCode);
        custName = findViewById(R.id.custName);
        createDate = findViewById(R.id.createDate);
        eqmtName = findViewById(R.id.eqmtName);
        brand = findViewById(R.id.brand);
        eqmtModel = findViewById(R.id.eqmtModel);
        deviceNum = findViewById(R.id.deviceNum);
        rv_category = findViewById(R.id.rv_category);
        rv_pic = findViewById(R.id.rv_pic);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(v -> {
            submit();
        });
        // Cleared here and recounted by every checkPhotoData call.
        completeDevices = 0;
    }

    @Override
    protected void initData() {
        service = new PhotoListSQLiteDAOImpl(this);
        // The "bean" extra is required, because its status is read right away. Every later step
        // reads and changes this one instance, including its attachs list.
        equipmentBean = getIntent().getParcelableExtra("bean");
        status = equipmentBean.getStatus();
        operateAdapter = new AttachmentOperateAdapter(this);
        rentCode.setText(equipmentBean.getRentCode());
        custName.setText(equipmentBean.getCustName());
        createDate.setText(equipmentBean.getCreateDate());
        folderName = equipmentBean.getRentId() + photolv1;
        attachUtils = new AttachUtils(this);
        // Only status 1 appends the placeholder after each category's pictures. For other statuses
        // the lists hold only what came with the bean, so nothing can be added.
        if (status == 1) {
            if (equipmentBean.getData() != null && equipmentBean.getData().size() > 0) {
                for (int i = 0; i < equipmentBean.getData().size(); i++) {
                    List<EquipmentHistoryBean.DataBean.AttListBean> attList = equipmentBean.getData().get(i).getAttList();
                    if (attList != null && attList.size() > 0) {
                        for (int j = 0; j < attList.size(); j++) {
                            attList.get(j).getPicUrl().add("add");
                        }
                    }
                }
            }
        }
        initRvTitle();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen. The key event is still passed on to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    //菜单初始化
    private void optionMenuInit(final int listType, String title, AdapterView.OnItemClickListener listener) {
        // A new dialog is built on each call. The field keeps the latest one so the item click
        // handler can dismiss it.
        attachmentOperateDialog = new AttachmentOperateDialog.Builder(this)
                .setTitle(title)
                .setItems(operateAdapter, listener)
                .create();
        // operateData supplies the menu rows for the given list type. The shared adapter is
        // refilled with them before the dialog is shown.
        List<AttachmentOperateTypeBean> operateAll = attachmentOperateDialog.operateData(listType);
        operateAdapter.dataNotifyChange(operateAll);
        attachmentOperateDialog.show();
    }

    /**
     * 组别 title
     */
    private void initRvTitle() {
        // If the list is null or empty, no tabs are built and dealChecked never runs, so the
        // device fields stay blank.
        ArrayList<Title> categoryList = Tool.getCategoryList(equipmentBean);
        if (categoryList != null && categoryList.size() > 0) {
            final TitleAdapter adapter = new TitleAdapter(context, categoryList);
            final CenterLayoutManager mLayoutManager = new CenterLayoutManager(context);
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rv_category.setLayoutManager(mLayoutManager);
            rv_category.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Shows the first device at start. Check marks on titles are changed only by the
            // listener below.
            dealChecked(0);
            adapter.setListener(pos -> {
                // Single selection: only the tapped title stays checked, and all others are
                // cleared.
                for (int i = 0; i < categoryList.size(); i++) {
                    Title title = categoryList.get(i);
                    if (pos == i) {
                        title.setCheck(true);
                    } else {
                        title.setCheck(false);
                    }
                }
                adapter.notifyDataSetChanged();
                // The centering layout manager scrolls the tapped tab into view.
                mLayoutManager.smoothScrollToPosition(rv_category, new RecyclerView.State(), pos);
                dealChecked(pos);
            });
        }
    }

    /**
     * 照片列表
     */
    private void dealChecked(int position) {
        // The tab position is used directly as an index into getData().
        equipmentHistoryBeanDataBean = equipmentBean.getData().get(position);
        reepId = equipmentHistoryBeanDataBean.getReepId();
        eqmtName.setText(equipmentHistoryBeanDataBean.getEqmtName());
        brand.setText(equipmentHistoryBeanDataBean.getBrand());
        eqmtModel.setText(equipmentHistoryBeanDataBean.getEqmtModel());
        deviceNum.setText(equipmentHistoryBeanDataBean.getDeviceNum());
        mAttList = equipmentHistoryBeanDataBean.getAttList();
        // A new adapter is made per tab, but it wraps the bean's own AttListBean lists. Photos
        // added or removed on one device are therefore still there when the user returns to its
        // tab.
        mCategoryPicAdapter = new CategoryPicAdapter(this, mAttList, status);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_pic.setLayoutManager(linearLayoutManager);
        rv_pic.setAdapter(mCategoryPicAdapter);
        mCategoryPicAdapter.notifyDataSetChanged();
        // Turns off nested scrolling on the picture list.
        rv_pic.setNestedScrollingEnabled(false);
        mCategoryPicAdapter.setListener(new CategoryPicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final List<EquipmentHistoryBean.DataBean.AttListBean> categoryPicList, final int cpPos, final List<String> picUrlList, final int picUrlPos) {
                // An entry containing "http" is a server picture. Any other entry is treated as a
                // local file path.
                final String s = picUrlList.get(picUrlPos);
                if (s.contains("http")) {
                    // Server pictures go to Tool.downPic. They offer no delete option.
                    Tool.downPic(s, attachUtils);
                } else {
                    final File file = new File(s);
                    // The menu opens only for an existing regular file. Any other entry, such as
                    // the placeholder, does nothing on this path.
                    if (file.exists() && file.isFile()) {
                        optionMenuInit(2, file.getName(), new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Row 0 opens the picture in a viewer. Any other row removes it.
                                if (position != 0) {
                                    EquipmentHistoryBean.DataBean.AttListBean attListBean = categoryPicList.get(cpPos);
                                    // In the "备用照片" category the placeholder stays at the end, so
                                    // only the entry is removed. In other categories the
                                    // placeholder is put back, reopening the single slot, and the
                                    // file is deleted.
                                    if (attListBean.getName().equals("备用照片")) {
                                        attListBean.getPicUrl().remove(picUrlPos);
                                    } else {
                                        attListBean.getPicUrl().remove(picUrlPos);
                                        attListBean.getPicUrl().add("add");
                                        file.delete();
                                    }
                                    // The matching BankPhoto is dropped so that the photo is not
                                    // zipped or reported. A match is any photoname contained in
                                    // the file's name. The break stops after the first removal, so
                                    // the loop never continues over the list it just changed.
                                    List<BankPhoto> bankPhotoList = equipmentBean.getAttachs();
                                    for (int i = 0; i < bankPhotoList.size(); i++) {
                                        BankPhoto bankPhoto = bankPhotoList.get(i);
                                        // 调接口需要的name
                                        String name = bankPhoto.getPhotoname();
                                        if (file.getName().contains(name)) {
                                            bankPhotoList.remove(bankPhoto);
                                            break;
                                        }
                                    }
                                    mCategoryPicAdapter.notifyDataSetChanged();
                                } else {
                                    Tool.lookPic(EquipmentHistoryDetailActivity.this, file);
                                }
                                attachmentOperateDialog.dismiss();
                            }
                        });
                    }
                }
            }

            @Override
            public void onItemAdd(List<EquipmentHistoryBean.DataBean.AttListBean> attList, int attListPos, List<String> picUrlList, int picUrlPos) {
                // Remembers the category and its id before the camera opens, because the result
                // comes back in a separate callback.
                mAttListBean = attList.get(attListPos);
                fId = mAttListBean.getFId();
                capture(mAttListBean);
            }
        });
    }

    private void capture(EquipmentHistoryBean.DataBean.AttListBean attListBean) {
        // Refreshes the location fields from MainApp right before shooting, so the watermark and
        // metadata reflect the moment of capture.
        getLocationInfo();
        // Without an address no photo is taken. Location is restarted so that a later tap can
        // succeed.
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(context, "获取位置信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
            LocationManagerUtil.getInstance(activity).startLocation();
        } else {
            String sdCardState = Environment.getExternalStorageState();
            // Shooting needs mounted external storage. Otherwise only a toast is shown.
            if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                File f = new File(Constants.SAVE_IMAGE_PATH + folderName);
                // File文件夹如果不存在，创建它
                if (!f.exists()) {
                    f.mkdirs();
                }
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                        .format(new Date(System.currentTimeMillis()));
                // The name is "B01_", then fId, "_", reepId, a yyyyMMddHHmmss timestamp and
                // ".png". The timestamp keeps repeated shots of one category apart.
                pickPicName = "B01_" + attListBean.getFId() + "_" + reepId + timeStamp + ".png";
                // With EXTRA_OUTPUT the camera writes to the given URI. The path is kept in this
                // static field so onActivityResult can find the file.
                Constants.fileName = Constants.SAVE_IMAGE_PATH + folderName + "/" + pickPicName;
                final File photoFile = new File(f, pickPicName);
                Logger.outPut("file = " + photoFile.getAbsolutePath());
                Uri imgUri = null;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Before Android N a plain file URI is passed. From N on, a FileProvider content
                // URI is used, with a read grant for the camera app.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    imgUri = Uri.fromFile(photoFile);
                } else {
                    imgUri = FileProvider.getUriForFile(context, "com.ixlaren.txzlapp.fileprovider", photoFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                // Request code 0 is the one onActivityResult handles.
                startActivityForResult(intent, 0);
            } else {
                Toast.makeText(context, "请先插入SD卡", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 获取位置信息
     */
    private void getLocationInfo() {
        // The numeric coordinates are turned into strings by concatenating them with "".
        latitude = MainApp.getInstance().getLat() + "";
        longitude = MainApp.getInstance().getLng() + "";
        address = MainApp.getInstance().getLocationInfo();
        Logger.outPut("address = " + address + " latitude =  " + latitude + " longitude = " + longitude);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed camera run returns here and leaves all lists unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            //拍照启动
            case 0:
                Logger.outPut("case Constants.G_ZERO:");
                final File file = new File(Constants.fileName);
                // Size in whole KB, using integer division. The cap keeps the compression
                // percentage of it: for example, 2000 KB at a setting of 60 gives 2000*60/100 =
                // 1200 KB.
                long length = file.length() / 1024;
                Logger.outPut("length = " + length + " KB");
                int maxKB = (int) (length * MainApp.getInstance().getPictureCompress() / 100);
                Logger.outPut("maxKB = " + maxKB);

                // Compresses in place, because source and destination are the same path. The
                // requested size is 800 by 800.
                BitmapUtils.compressFile(new BitmapUtils.CompressFileBean.Builder()
                                .setFileSource(Constants.fileName)
                                .setFileCompressed(Constants.fileName)
                                .setKb_max(maxKB)
                                .setQuality_max(MainApp.getInstance().getPictureCompress())
                                .setReqWidth(800)
                                .setReqHeight(800)
                                .build()
                        , new BitmapUtils.CompressFileCallback() {
                            @Override
                            public void onCompressFileFinished(File compressedFile, Bitmap bitmap) {
                                String shootTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                        .format(new Date(System.currentTimeMillis()));
                                // The photo is decoded again from the compressed file. The logo is
                                // scaled to 150 by 150 and drawn 5 pixels from the top-left
                                // corner.
                                Bitmap newBitmap = BitmapFactory.decodeFile(compressedFile.getAbsolutePath());
                                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_icon);
                                logo = ImageUtil.scaleWithWH(logo, 150, 150);

                                // 给照片加水印，左上角加图标
                                Bitmap watermarkBitmap = ImageUtil.createWaterMaskLeftTop(context, newBitmap, logo, 5, 5);
                                // 右下角加载经纬度，地址和时间
                                float textHeight = ImageUtil.getTextHeight(Constants.loginname + "," + shootTime, 30);
                                Logger.outPut("textHeight = " + textHeight);
                                watermarkBitmap = ImageUtil.drawTextToRightBottom(context, watermarkBitmap, Constants.loginname + "," + shootTime, 30, Color.WHITE, 0, (int) (2 * textHeight));
                                // The size is captured after the first text pass. compressBitmap
                                // later receives these values as the target width and height.
                                int targetWidth = watermarkBitmap.getWidth();
                                int targetHeight = watermarkBitmap.getHeight();
                                watermarkBitmap = ImageUtil.drawTextToRightBottom(context, watermarkBitmap, address, 30, Color.WHITE, 0, 1 * (int) textHeight);
                                watermarkBitmap = ImageUtil.drawTextToRightBottom(context, watermarkBitmap, "经度：" + longitude + " 纬度：" + latitude, 30, Color.WHITE, 0, 0);

                                //压缩bitmap
                                Bitmap compressBitmap = BitmapUtils.compressBitmap(watermarkBitmap, targetWidth, targetHeight);

                                //保存文件
                                boolean saved = ImageUtil.isCompressBitmapToFile(compressBitmap, new File(Constants.fileName));
                                // If saving fails, no BankPhoto is recorded and the category list
                                // stays unchanged.
                                if (!saved) {
                                    Toast.makeText(context, "图片压缩失败！", Toast.LENGTH_SHORT).show();
                                } else {
                                    BankPhoto bankPhoto = new BankPhoto();
                                    // Uses the compact yyyyMMddHHmmss format, which is sent as
                                    // createDate.
                                    String photoTime = new SimpleDateFormat("yyyyMMddHHmmss")
                                            .format(new Date(System.currentTimeMillis()));
                                    bankPhoto.setPhotojd(longitude);
                                    bankPhoto.setPhotowd(latitude);
                                    bankPhoto.setPhototime(photoTime);
                                    bankPhoto.setPhototype("png");
                                    bankPhoto.setPhotoman(Constants.userId);
                                    bankPhoto.setAddress(address);
                                    bankPhoto.setPhotopath(Constants.fileName);
                                    bankPhoto.setPhotolv1(photolv1);
                                    bankPhoto.setPhotolv2("B01");
                                    bankPhoto.setPhotolv2name("承租人信息");
                                    bankPhoto.setPhotolv3(fId);
                                    bankPhoto.setPhotolv4(reepId);
                                    bankPhoto.setPhotoname(pickPicName);
                                    bankPhoto.setAnnotation("承租人-设备照片");
                                    bankPhoto.setTaskId(equipmentBean.getRentId());
                                    // Every entry added to attachs is zipped and reported on
                                    // submit.
                                    equipmentBean.getAttachs().add(bankPhoto);
                                    // For "备用照片" the path is inserted before the last entry,
                                    // keeping the placeholder last: ["a", "add"] becomes ["a",
                                    // new, "add"]. For other categories the last entry is
                                    // replaced: ["add"] becomes [new].
                                    if (mAttListBean.getName().equals("备用照片")) {
                                        mAttListBean.getPicUrl().add(mAttListBean.getPicUrl().size() - 1, file.getAbsolutePath());
                                    } else {
                                        mAttListBean.getPicUrl().remove(mAttListBean.getPicUrl().size() - 1);
                                        mAttListBean.getPicUrl().add(file.getAbsolutePath());
                                    }
                                    mCategoryPicAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onCompressFileFailed(String source) {
                                Toast.makeText(context, "图片压缩失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Number of fully shot devices, written by checkPhotoData and read by submit.
     */
    private int completeDevices = 0;
    private boolean submitting = false;

    private void submit() {
        // Taps closer together than 2000 ms are refused.
        if (DoubleClickUtil.isDoubleClick(2000)) {
            ToastUtils.showToast(this, "请勿点击太频繁！");
            return;
        }
        final List<BankPhoto> bankPhotoList = equipmentBean.getAttachs();
        // Submitting needs at least one photo recorded in attachs.
        if (bankPhotoList != null && bankPhotoList.size() > 0) {
            Logger.outPut("bankPhotoList = " + bankPhotoList);
            // submitting is set true once an upload starts and is cleared in every upload callback and
            // catch. While it is true, further taps do nothing.
            if (!submitting && checkPhotoData(equipmentBean.getData())) {
                // completeDevices is the number of fully shot devices counted by checkPhotoData.
                // The dialog appears only when size - completeDevices > 1. For example, 3 devices
                // with 1 complete gives 3-1-1 = 1, so the dialog shows. With 2 complete it gives
                // 0, and the upload starts directly.
                if (equipmentBean.getData().size() - completeDevices - 1 > 0) {
                    new AlertDialog.Builder(this).setMessage("该案有其他设备未拍摄完成，请确认是否提交").setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            submitting = true;
                            uploadFileAction(bankPhotoList);
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                } else {
                    submitting = true;
                    uploadFileAction(bankPhotoList);
                }
            }
        } else {
            Toast.makeText(this, "您还没有拍摄照片！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 1.所有照片都已经提交的不管
     * 2. 如果都没有提交就正常提交
     * 3.如果有部分提交了就需要全部提交
     */
    private boolean checkPhotoData(List<EquipmentHistoryBean.DataBean> dataBeanList) {
        // Reset on every call, so repeated submits never add up counts.
        completeDevices = 0;
        int allLen = dataBeanList.size();
        for (int i = 0; i < allLen; i++) {
            EquipmentHistoryBean.DataBean dataBean = dataBeanList.get(i);
            // haveNetPic and curLen are per device. They only reflect the categories scanned so
            // far in list order.
            boolean haveNetPic = false;
            List<EquipmentHistoryBean.DataBean.AttListBean> attList = dataBean.getAttList();
            int curLen = 0;
            int backPicLen = 0;
            for (int j = 0; j < attList.size(); j++) {
                EquipmentHistoryBean.DataBean.AttListBean attListBean = attList.get(j);
                // Regular categories count their local photos. Server URLs and the placeholder are
                // not counted.
                if (!attListBean.getName().equals("备用照片")) {
                    for (int k = 0; k < attListBean.getPicUrl().size(); k++) {
                        String s = attListBean.getPicUrl().get(k);
                        if (!s.contains("http") && !s.equals("add")) {
                            curLen++;
                        }
                        if (s.contains("http")) {
                            haveNetPic = true;
                        }
                    }
                } else {
                    int backLen = 0;
                    for (int k = 0; k < attListBean.getPicUrl().size(); k++) {
                        String s = attListBean.getPicUrl().get(k);
                        if (!s.contains("http") && !s.equals("add")) {
                            backLen++;
                        }
                    }
                    // A device that has local "备用照片" pictures but no regular local photo and no
                    // server picture, in the categories scanned before this one, stops the submit.
                    // For example, spare photos with nothing else shot are refused.
                    if (backLen > 0 && !haveNetPic && curLen == 0) {
                        Toast.makeText(this, "不能只提交备用照片", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
            // A device counts as complete when curLen equals the category count minus one, which
            // is one local photo per regular category if there is a single "备用照片" category. With 4
            // categories: 3 photos means complete, 1 photo and no server picture is refused, and 0
            // photos passes untouched.
            if (curLen != attList.size() - 1 && curLen > 0 && !haveNetPic) {
                Toast.makeText(this, dataBean.getEqmtName() + "没有拍摄完成", Toast.LENGTH_SHORT).show();
                return false;
            } else if (curLen == attList.size() - 1) {
                completeDevices++;
            }
        }
        // Reached only if no device was refused.
        return true;
    }

    //上传服务器
    private void uploadFileAction(final List<BankPhoto> picList) {
        showLoading("数据提交中");
        // The millisecond timestamp keeps zip names distinct between attempts.
        final String zipFileName = "equipmachine_n" + System.currentTimeMillis() + ".zip";
        File zipFile = new File(Constants.SAVE_IMAGE_PATH + folderName + "/" + zipFileName);
        List<File> files = new ArrayList<File>();
        // One file per BankPhoto path, in attachs order.
        for (BankPhoto b : picList) {
            files.add(new File(b.getPhotopath()));
        }
        try {
            ZipUtil.zipFiles(files, zipFile);

            // Constants.fileName now holds the zip name. The next capture sets it again before the
            // camera starts.
            Constants.fileName = zipFileName;
            try {
                // Uploads the zip as a stream. The metadata request goes out only after this
                // upload succeeds.
                ServerAdaptor.getInstance(this)
                        .uploadFile("zip",
                                "default_banktask_upload_path",
                                new FileInputStream(zipFile),
                                new HttpReponseListener() {
                                    @Override
                                    public void onSuccess(ActionResponse returnObject) {
                                        Logger.outPut("returnObject = " + returnObject.toString());
                                        // submitting is cleared before the second request. A failure in
                                        // submitInfoAction leaves the button usable, and the zip
                                        // is rebuilt and uploaded again.
                                        submitting = false;
                                        // On success the flow chains into the metadata call while
                                        // the loading view stays up.
                                        submitInfoAction(picList, zipFileName);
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

    private void submitInfoAction(List<BankPhoto> picList, String zipFileName) {
        Map<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("zipName", zipFileName);
        requestMap.put("taskId", equipmentBean.getTaskId());
        requestMap.put("userid", Constants.userId);
        // Year and month at submit time, which form the first part of each relaPath.
        String yearMonth = new SimpleDateFormat("yyyyMM", Locale.CHINA).format(new Date());
        // Drops the extension: "equipmachine_n123.zip" becomes "equipmachine_n123", so a relaPath
        // reads "yyyyMM/equipmachine_n123/" followed by the photo name.
        String fileName = zipFileName.substring(0, zipFileName.lastIndexOf("."));
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        for (BankPhoto p : picList) {
            Map<String, Object> map = new HashMap<String, Object>();
            // attv1 to attv3 come from photolv1 to photolv3. reepId comes from photolv4, and
            // longitude and latitude from photojd and photowd.
            map.put("attv2", p.getPhotolv2());
            map.put("relaPath", yearMonth + "/" + fileName + "/" + p.getPhotoname());
            map.put("createDate", p.getPhototime());
            map.put("longitude", p.getPhotojd());
            map.put("latitude", p.getPhotowd());
            // Read from the inherited preferences, with an empty string when "userName" is not
            // stored.
            map.put("createUser", sp.getString("userName", ""));
            map.put("fileExt", p.getPhototype());
            map.put("attv2Name", p.getPhotolv2name());
            map.put("address", p.getAddress());
            map.put("annotation", p.getAnnotation());
            map.put("reepId", p.getPhotolv4());
            map.put("attv1", p.getPhotolv1());
            map.put("attv3", p.getPhotolv3());
            map.put("name", p.getPhotoname());
            mapList.add(map);
        }
        requestMap.put("attachs", mapList);
        Logger.outPut("requestMap = " + requestMap);
        try {
            ServerAdaptor.getInstance(this)
                    .doAction(
                            1,
                            "com.ixlaren.bankapp.client.action.RentTaskAction$eqTaskUpdate",
                            requestMap,
                            new HttpReponseListener() {
                                @Override
                                public void onError(ActionResponse returnObject) {
                                    hideLoading();
                                    showToast(returnObject.getMessage());
                                }

                                @Override
                                public void onSuccess(ActionResponse returnObject) {
                                    // Deletes the case folder with its photos and zip only after
                                    // the server accepts the metadata, then closes the screen.
                                    FileUtils.deleteDirWithFile(new File(Constants.SAVE_IMAGE_PATH + folderName));
                                    showToast(returnObject.getMessage());
                                    hideLoading();
                                    finish();
                                }
                            });
        } catch (IxlarenException e) {
            // Raised by doAction. The loading view is hidden and a generic failure toast is shown.
            e.printStackTrace();
            hideLoading();
            showToast("提交失败");
        }
    }
}

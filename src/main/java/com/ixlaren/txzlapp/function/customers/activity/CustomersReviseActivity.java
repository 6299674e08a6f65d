/*
 * Lets a user revise a customer return-visit record and submit it to the server. The record is
 * made of questions answered "0" or "1" with descriptions, a summary question marked 正常 or 异常 with
 * exception reasons, and photo or video attachments for each attachment category. Loading runs as
 * a callback chain: getIsSimple fills exceptionTypeList, then Question draws the rows and the
 * summary through Review and calls getAttachmentTypes, whose response data2ui turns into one photo
 * grid per category. A grid click records currentFId, currentFName and attachmentIndex for the
 * dialogs and onActivityResult, and Constants.fileName carries a capture path from launch to
 * result. On submit, save stores everything locally, checks run, new local files are zipped and
 * uploaded, and submitInfoAction posts the answers.
 */
package com.ixlaren.txzlapp.function.customers.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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
import com.ixlaren.txzlapp.common.view.NestedGridView;
import com.ixlaren.txzlapp.function.clientvisit.activity.BaseLocationActivity;
import com.ixlaren.txzlapp.function.clientvisit.activity.VideoActivity;
import com.ixlaren.txzlapp.function.clientvisit.adapter.AttachmentOperateAdapter;
import com.ixlaren.txzlapp.function.clientvisit.adapter.PhotoGridAdapter;
import com.ixlaren.txzlapp.function.clientvisit.bean.AttachmentOperateTypeBean;
import com.ixlaren.txzlapp.function.clientvisit.bean.BankPhoto;
import com.ixlaren.txzlapp.function.clientvisit.bean.CollectBean;
import com.ixlaren.txzlapp.function.clientvisit.bean.IsSimpleBean;
import com.ixlaren.txzlapp.function.clientvisit.service.PhotoListSQLiteDAOImpl;
import com.ixlaren.txzlapp.function.clientvisit.view.AttachmentOperateDialog;
import com.ixlaren.txzlapp.function.customers.bean.CustomersHistoryBean;
import com.ixlaren.txzlapp.function.customers.bean.CustomersHistoryBean1;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomersReviseActivity extends BaseLocationActivity {
    /**
     * Attachment categories parsed from the "task" array in data2ui. Each element's FId is the key
     * of its grid adapter in attachmentChooseAdapterMap, and save and the submit check both walk
     * this list in order.
     */
    private List<CollectBean> typeList = new ArrayList<CollectBean>();
    /**
     * Exception reasons for the summary question. The response replaces the whole list, which is
     * then sorted by numeric code, and Review builds one checkbox per entry in that order.
     */
    private List<IsSimpleBean> exceptionTypeList=new ArrayList<IsSimpleBean>();
    /**
     * One grid adapter per category FId. The adapter's list is what save and submit read, holding
     * both server attachments (with a servicePath) and captures made on this screen. Lookups with
     * currentFId rely on data2ui having registered that FId.
     */
    private HashMap<String, PhotoGridAdapter> attachmentChooseAdapterMap =new HashMap<String, PhotoGridAdapter>();
    private AttachUtils attachUtils;
    private LinearLayout ll_whole,summaryContainer;
    /**
     * Level-one code used as the request type for getType, as the suffix of folderName and as a
     * key for the local photo rows that are read, saved and deleted.
     */
    private String photolv1="A04";
    //修改点击各项
    private CustomersHistoryBean1 customersBean;
    /**
     * Supplies FuvbId, customer name, typeName and the comma-separated exception types. A typeName
     * of "逾期" relaxes several submit checks, hides the summary's operate layout and blanks the
     * summary option on submit.
     */
    private CustomersHistoryBean historyBean;
    /**
     * Set to true when an attachment is captured or deleted and back to false by save().
     */
    private boolean haveUpdate = false;
    private String fileId="";
    /**
     * Rebuilt from the loaded answers while Question() draws the rows, then moved up and down by
     * the row buttons.
     */
    private int noAnswerCount=0;
    private boolean submitting = false;
    //底部菜单
    private AttachmentOperateDialog attachmentOperateDialog;
    /**
     * One adapter shared by the add dialog and the preview/delete dialog. Each dialog refills it
     * through dataNotifyChange right before it is shown.
     */
    private AttachmentOperateAdapter operateAdapter;
    /**
     * Local store of attachment rows keyed by FuvbId, photolv1, "B01" and category. data2ui reads
     * it, save() writes it and a successful submit deletes it.
     */
    private PhotoListSQLiteDAOImpl service;

    /**
     * Position of the last clicked grid item. It indexes the category's attach list for delete and
     * preview, and plus one it numbers a new capture's file name.
     */
    private int attachmentIndex;
    /**
     * Set on every grid click. A capture result is filed under whichever category was clicked
     * last, since onActivityResult reads these fields rather than anything in the result intent.
     */
    private String currentFId,currentFName,pickPicName;
    /**
     * Customer name plus photolv1. It names the local directory holding captures and the upload
     * zip, and it is the key under which save() stores the question JSON.
     */
    private String folderName;
    @Override
    protected void initView() {
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setTitleText("客户回访修改");
        setLeftBtnBack(null);
        // The title bar's right button submits; buttonClickListener acts only when the view id is
        // right_btn.
        setRightBtnText("提交", buttonClickListener);
        service = new PhotoListSQLiteDAOImpl(this);
        attachUtils = new AttachUtils(this);
        setMainView(R.layout.oa_coustomers_revise);
        // Question rows are appended here first and the attachment category blocks after them,
        // following the order of the load chain.
        ll_whole= (LinearLayout) findViewById(R.id.ll_whole);
    }
    @Override
    protected void initData() {
        // Both extras must be present: historyBean is dereferenced on the next lines to build
        // folderName and later throughout the screen.
        customersBean = getIntent().getParcelableExtra("bean");
        historyBean =getIntent().getParcelableExtra("bean1");
        operateAdapter = new AttachmentOperateAdapter(this);
    folderName=historyBean.getCustName()+photolv1;
        // Takes a first snapshot of coordinates and address. The photo branch refreshes it before
        // each capture, and the watermark and attachment metadata read these fields.
        getLocationInfo();
       // Starts the load chain. Its success callback calls Question(), which ends with
       // getAttachmentTypes(). That order ensures exceptionTypeList is filled before Review() builds
       // the exception checkboxes.
       getIsSimple();
    }
    /**
     * Builds one block per category: a title, an adapter registered under the category FId, and a
     * photo list. The list is seeded with server attachments, then photos saved locally for this
     * task, then an "add" placeholder. Example: for FId "X", an attList record {"X": path,
     * "fileId": "7"} gives a BankPhoto with fId "X", servicePath path and fileId "7".
     */
    private void data2ui(ActionResponse returnObject){
        try {
            JSONObject obj=new JSONObject((String)returnObject.getData());
            JSONArray number=obj.getJSONArray("task");
            Gson gson=new Gson();
            typeList=gson.fromJson(number.toString(), new TypeToken<List<CollectBean>>(){}.getType());
            // With an empty list no blocks are added, so the submit check over typeList has
            // nothing to enforce.
            if (typeList.size()!=0){
                for (int i=0;i<typeList.size();i++){
                    final CollectBean bank = typeList.get( i);
                    final View person_ll = getLayoutInflater().inflate(R.layout.oa_prevent_history, null);
                    TextView name = (TextView) person_ll.findViewById(R.id.tv_ll_prent_debts);
                    name.setText(bank.getFClassName());
                    NestedGridView grid= (NestedGridView) person_ll.findViewById(R.id.field_attachment_grid);
                    RelativeLayout files= (RelativeLayout) person_ll.findViewById(R.id.rl_qb);
                    // Only the category whose class name equals exactly "(1)所有权标签" shows the rl_qb
                    // block; every other category hides it.
                    if (bank.getFClassName().equals("(1)所有权标签")){
                        files.setVisibility(View.VISIBLE);
                    }else {
                        files.setVisibility(View.GONE);
                    }
                    grid.setOnItemClickListener(piItemClickListener);
                    PhotoGridAdapter attachmentAdapter = new PhotoGridAdapter(this);
                    attachmentAdapter.setFId(bank.getFId());
                    attachmentAdapter.setFName(bank.getFClassName());
                    // A repeated FId replaces the earlier adapter in the map, so lookups reach
                    // only the last grid built for it.
                    attachmentChooseAdapterMap.put(bank.getFId(), attachmentAdapter);
                    grid.setAdapter(attachmentAdapter);
                    List<BankPhoto> photos=new ArrayList<BankPhoto>();
                    List<Map>attList=customersBean.getAttList();
                    // Each Map in attList is one attachment record. Every key of the record is
                    // compared with the category FId, and a match supplies the server path as its
                    // value, with the record's "fileId" entry as the id.
                    for (Map entry :attList) {
                        Set<Map.Entry<String, String>> entries = entry.entrySet();
                        for (Map.Entry<String, String> pair : entries) {
                            if (bank.getFId().equals(pair.getKey())) {
                                String servicePath = pair.getValue();
                                String fId =pair.getKey();
                                String  entryFileId=(String) entry.get("fileId");
                                photos.add(new BankPhoto(fId, servicePath,entryFileId));
                            }
                        }
                    }
                    // Photos stored by an earlier save() are appended after the server ones, so
                    // captures that were not yet submitted reappear when the screen is opened
                    // again.
                    photos.addAll(service.findTaskAttach(historyBean.getFuvbId(),photolv1,"B01",bank.getFId(),""));
                    BankPhoto pojo = new BankPhoto();
                    pojo.setPhototype("add");
                    // The "add" placeholder goes last. A click on it opens the add dialog instead
                    // of the preview/delete menu.
                    photos.add(pojo);
                    attachmentAdapter.changeDataNotify(photos);
                    ll_whole.addView(person_ll);
                }
            }
        } catch (JSONException e) {
            // On a parse error, the blocks built before the failure stay on screen.
            e.printStackTrace();
        }
    }
    /*每个列表options条目点击事件*/
    AdapterView.OnItemClickListener piItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, View view,final int position, long id) {
            if (parent.getAdapter().getItem(position) == null) {
                return;
            }
            // The adapter of the clicked grid supplies the category, so one listener serves all
            // grids.
            currentFId=((PhotoGridAdapter)parent.getAdapter()).getFId();
            currentFName=((PhotoGridAdapter)parent.getAdapter()).getFName();
            BankPhoto attachBean = (BankPhoto) parent.getAdapter().getItem(position);
            //position就是当前点击条目的位置。
            attachmentIndex = position;
            // The "add" placeholder opens a dialog offering a picture or a video. Any other item
            // opens the preview/delete menu, titled with the photo name.
            if (attachBean.getPhototype().equalsIgnoreCase("add")) {
                List<AttachmentOperateTypeBean> data = new ArrayList<AttachmentOperateTypeBean>();
                AttachmentOperateTypeBean typeBean = new AttachmentOperateTypeBean();
                typeBean.setOperateType(getString(R.string.stringPickPic));
                data.add(typeBean);
                typeBean = new AttachmentOperateTypeBean();
                typeBean.setOperateType(getString(R.string.stringPickVideo));
                data.add(typeBean);
                // The dialog is rebuilt on each click and bound to addAttachItemClick. The field
                // keeps it so that listener can dismiss it.
                attachmentOperateDialog = new AttachmentOperateDialog.Builder(CustomersReviseActivity.this)
                        .setTitle(getString(R.string.stringAddAttachment))
                        .setItems(operateAdapter, addAttachItemClick)
                        .create();
                operateAdapter.dataNotifyChange(data);
                attachmentOperateDialog.show();
            } else {
                // Code 2 selects the menu data from operateData; attachOptionClick treats position
                // 0 as preview and 1 as delete.
                optionMenuInit(2, attachBean.getPhotoname(), attachOptionClick);
            }

        }
    };
    /*底部拍照存储路径*/
    AdapterView.OnItemClickListener addAttachItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            attachmentOperateDialog.dismiss();
            final AttachmentOperateTypeBean attachmentOperateTypeBean = (AttachmentOperateTypeBean) parent.getAdapter().getItem(position);
            // Pads the one-based grid position to three digits, so attachmentIndex 0 becomes
            // "001".
            DecimalFormat indexFormat = new DecimalFormat("000");
            if (attachmentOperateTypeBean.getOperateType().equals(getString(R.string.stringPickPic))) {
                // Location is refreshed first. With an empty address the camera is not opened and
                // location updates are started, so every watermarked photo has address text.
                getLocationInfo();
                if (TextUtils.isEmpty(address)) {
                    Toast.makeText(context, "获取位置信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    LocationManagerUtil.getInstance(activity).startLocation();
                } else {
                    String sdState = Environment.getExternalStorageState();
                    if (sdState.equals(Environment.MEDIA_MOUNTED)) {
                        // Captures and the later zip share this directory; the result of mkdirs is
                        // not checked.
                        File dir = new File(Constants.SAVE_IMAGE_PATH+folderName);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // 用时间戳+当前tab页第几个相机第几张图片张图片命名
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                        Date date = new Date(System.currentTimeMillis());
                        String time = format.format(date);
                        // Example: FId "F1" and attachmentIndex 2 give "B01_F1_003", followed by
                        // the 14-digit yyyyMMddHHmmss time, then ".png". pickPicName is kept for
                        // onActivityResult, which uses it as the photo name.
                        pickPicName = "B01_" + currentFId + "_" + indexFormat.format((attachmentIndex + 1)) + time;
                        pickPicName = pickPicName + ".png";
                        // onActivityResult case 0 reads this path back to compress and watermark
                        // the file, so it must not change between launch and result.
                        Constants.fileName = Constants.SAVE_IMAGE_PATH+folderName + "/" + pickPicName;
                        // 创建File对象
                        File file = new File(dir, pickPicName);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri imageUri = null;//拍照文件输出保存路径
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {//7.0以上版本拍照保存路径不能用Uri.fromFile()
                            imageUri = Uri.fromFile(file);
                        } else {
                            // The authority must match a FileProvider declared for the app, or
                            // getUriForFile throws IllegalArgumentException.
                            imageUri = FileProvider.getUriForFile(CustomersReviseActivity.this, "com.ixlaren.txzlapp.fileprovider", file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//增加读权限
                        }
                        intent.putExtra("orientation", 0);
                        // With EXTRA_OUTPUT the camera writes the image to the given file. Request
                        // code 0 sends the result to the compress and watermark branch.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent, 0);
                    } else {
                        Toast.makeText(CustomersReviseActivity.this, "请先插入SD卡", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (attachmentOperateTypeBean.getOperateType().equals(getString(R.string.stringPickVideo))) {
                // Unlike the photo branch, the video branch does not check the address before
                // recording.
                String sdState = Environment.getExternalStorageState();
                if (sdState.equals(Environment.MEDIA_MOUNTED)) {
                    // 用时间戳+当前tab页第几个相机第几张图片张图片命名
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date date = new Date(System.currentTimeMillis());
                    String time = format.format(date);
                    pickPicName = "B01_" + currentFId + "_" + indexFormat.format((attachmentIndex + 1)) + time;
                    pickPicName = pickPicName + ".mp4";
                    Intent inVideo = new Intent(CustomersReviseActivity.this, VideoActivity.class);
                    File dir = new File(Constants.SAVE_IMAGE_PATH+folderName);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    Constants.fileName = Constants.SAVE_IMAGE_PATH+folderName + "/" + pickPicName;
                    // VideoActivity gets the target path, the time limit and a direction. Request
                    // code 1 sends the result to case 1, which again reads the path from
                    // Constants.fileName.
                    inVideo.putExtra("path", Constants.fileName);
                    inVideo.putExtra("time_limit", Constants.videoTimeLimit);
                    inVideo.putExtra("direction", 0);
                    startActivityForResult(inVideo, 1);
                } else {
                    Toast.makeText(CustomersReviseActivity.this, "请先插入SD卡", Toast.LENGTH_LONG).show();
                }
            }
        }

    };
    /*底部preview和delete按钮*/
    AdapterView.OnItemClickListener attachOptionClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 1) {//删除
                // 标记
                haveUpdate = true;
                // Collects the fileIds of removed server attachments into one comma-separated string,
                // for example "a" then "a,b". It is sent as "fileIds" on submit. A photo taken on this
                // screen has no fileId and is not reported.
                String removedFileId = attachmentChooseAdapterMap.get(currentFId).getAttachList().get(attachmentIndex).getFileId();
                if (!TextUtils.isEmpty(removedFileId)) {
                    fileId = fileId.equals("") ? removedFileId : fileId + "," + removedFileId;
                }
                // Removal uses attachmentIndex from the last grid click, so it acts on the item
                // whose menu was opened.
                attachmentChooseAdapterMap.get(currentFId).remove(attachmentIndex);
            } else if(position == 0){//预览
                // An attachment without a servicePath was captured on this device and is previewed
                // from its local path; otherwise the online file is previewed.
                BankPhoto attachBean = attachmentChooseAdapterMap.get(currentFId).getAttachList().get(attachmentIndex);
                AttachUtils attachUtils = new AttachUtils(CustomersReviseActivity.this);
                if (TextUtils.isEmpty(attachBean.getServicePath())){
                    attachUtils.previewLocalFile(attachBean.getPhotopath(),attachBean.getIntentType());
                }else {
                    attachUtils.previewOnlineFile(attachBean.getPhotoname(),attachBean.getServicePath(),attachBean.getIntentType());
                }
            }
            // The menu is dismissed after either choice, and also for a position that matches
            // neither branch.
            attachmentOperateDialog.dismiss();
        }
    };
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.right_btn) {
                // A press that DoubleClickUtil reports as repeated within its 2000 window only
                // shows a toast.
                if (DoubleClickUtil.isDoubleClick(2000)){
                    ToastUtils.showToast(CustomersReviseActivity.this, "请勿点击太频繁！");
                    return;
                }
                        // save() runs before the checks, so photos and answers are stored locally
                        // even when a check below stops the submission.
                        List<BankPhoto> allPhotos = save();
                        // The last question is the summary. A null option is turned into "" first,
                        // so the equals calls below can run. The first failing rule shows its
                        // message and ends the whole submission.
                        for(CustomersHistoryBean1.QListBean question:customersBean.getqList()){
                            if (question.getOption()==null){
                                question.setOption("");
                            }
                            // A non-last question left unanswered is refused, unless its title
                            // contains "前次追踪情形是否未改善".
                            if (customersBean.getqList().indexOf(question)!=customersBean.getqList().size()-1 &&question.getOption().equals("")  && !question.getQuestionTitle().contains("前次追踪情形是否未改善")){
                                showToast(question.getQuestionTitle() + " 还没有确认！");
                                return;
                            }
                            // A summary marked "1" needs at least one exception type, except for
                            // typeName "逾期".
                            if (customersBean.getqList().indexOf(question)==customersBean.getqList().size()-1  && question.getOption().equals("1") &&question.getExceptionType().size()==0  && !historyBean.getTypeName().equals("逾期") ){
                                showToast(  " 请选择异常原因！");
                                return;
                            }
                            // An unanswered summary is refused, except for typeName "逾期", whose
                            // summary has no choice buttons.
                            if (customersBean.getqList().indexOf(question)==customersBean.getqList().size()-1  && !historyBean.getTypeName().equals("逾期") && question.getOption().equals("")){
                                showToast(question.getQuestionTitle() + " 还没有确认！");
                                return;
                            }
                            // A non-last question answered "1" needs a description.
                            if(question.getOption().equals("1")&&customersBean.getqList().indexOf(question)<customersBean.getqList().size()-1&&(question.getDesribe() == null || question.getDesribe().equals(""))){
                                showToast(  " 选否时，必须添加说明！");
                                return;
                            }
                            // A question whose title contains "前次追踪情形是否未改善" needs a description,
                            // except for typeName "逾期".
                            if(!historyBean.getTypeName().equals("逾期")&&question.getQuestionTitle().contains("前次追踪情形是否未改善")&&(question.getDesribe() == null || question.getDesribe().equals(""))){
                                showToast(question.getQuestionTitle()+"必须添加说明！");
                                return;
                            }
                            // The summary always needs a description, for "逾期" as well.
                            if(customersBean.getqList().indexOf(question)==customersBean.getqList().size()-1&&(question.getDesribe() == null || question.getDesribe().equals(""))){
                                showToast(  " 请添加综合评述说明！");
                                return;
                            }
                        }
                        // The loop walks backwards so removing by index does not skip the next
                        // element. Server attachments are dropped, so only files with a local path
                        // are zipped and described on submit.
                        for (int i=allPhotos.size()-1;i>=0;i--){
                            if (!TextUtils.isEmpty(allPhotos.get(i).getServicePath())){
                                allPhotos.remove(i);
                            }
                        }
                        for (CollectBean status : typeList) {
                            // Each category must hold at least one attachment in its adapter. The
                            // message names the first category that fails, in typeList order.
                            if (attachmentChooseAdapterMap.get(status.getFId()).getAttachList().size() == 0) {
                                showToast(status.getFClassName() + "没有拍摄照片，请拍摄");
                                return;
                            }
                        }
                        // submitting stays true while an upload is in flight. Every exit path of
                        // uploadFileAction clears it again.
                        if (!submitting){
                            submitting = true;
                            uploadFileAction(allPhotos);
                        }
            }
        }
    };

    /**
     * Builds a fresh dialog with the given title and listener, and fills the shared operateAdapter
     * with operateData(position) before showing it.
     */
    private void optionMenuInit(int position, String title, AdapterView.OnItemClickListener method) {
        attachmentOperateDialog = new AttachmentOperateDialog.Builder(CustomersReviseActivity.this)
                .setTitle(title)
                .setItems(operateAdapter, method)
                .create();
        List<AttachmentOperateTypeBean> data = attachmentOperateDialog.operateData(position);
        operateAdapter.dataNotifyChange(data);
        attachmentOperateDialog.show();
    }

    /**
     * Builds one row per question. Each question is numbered by position through setNum, and its
     * option and description are filled in. The last question is drawn by Review() into
     * summaryContainer, the container of the row built just before it.
     */
    private void Question(){
        if (customersBean.getqList().size()!=0){
            for(int i=0;i<customersBean.getqList().size();i++){
                final CustomersHistoryBean1.QListBean type=customersBean.getqList().get(i);
                // Numbers are zero-based list positions. The noAnswerCount rule counts only
                // questions numbered below 7.
                type.setNum(i);
                // Scans the list for the first question with this id and copies its option and
                // description. A description of null or "10000" becomes "".
                for (CustomersHistoryBean1.QListBean type1: customersBean.getqList()){
                    if (type1.getQuestionId().equals(type.getQuestionId())){
                        type.setOption(type1.getOption());
                        // Exception types arrive as one comma-separated string on historyBean
                        // and are appended to the question's list. Review() ticks the checkboxes
                        // whose code is in that list.
                        if(historyBean.getExceptionType()!=null && !historyBean.getExceptionType().equals("")){
                            // Example: "2,5" appends "2" and "5". The append runs again for every
                            // question whose match is found, and Review reads the list only for
                            // the last question.
                            String[] arr=historyBean.getExceptionType().split(",");
                            for(int j=0;j<arr.length;j++){
                                type.getExceptionType().add(arr[j]);
                            }
                        }
                        if (type1.getDesribe()!=null){
                            // Loading turns "10000" into "". submitInfoAction turns empty
                            // descriptions back into "10000" before sending, so the field never
                            // shows that value.
                            if (type1.getDesribe().equals("10000")){
                               type.setDesribe("");
                            }else {
                                type.setDesribe(type1.getDesribe());
                            }
                        }else {
                            type.setDesribe("");
                        }
                        break;
                    }
                }
                // The last question is drawn into summaryContainer, which at this point holds the
                // ll_view of the row inflated just before it.
                if (customersBean.getqList().size() - 1 == i) {
                    Review(type);
                } else {
                    final View person_ll = getLayoutInflater().inflate(R.layout.oa_customers_det, null);
                    TextView name = (TextView) person_ll.findViewById(R.id.tv_ll_prent_debts);
                    // Reassigned on each non-last row, so after the loop it points into the row
                    // built last.
                    summaryContainer = (LinearLayout) person_ll.findViewById(R.id.ll_view);
                    LinearLayout tv_false = (LinearLayout) person_ll.findViewById(R.id.operate_layout);
                    LinearLayout ll_explain = (LinearLayout) person_ll.findViewById(R.id.ll_explain);
                    final TextView tv_explain = (TextView) person_ll.findViewById(R.id.tv_explain);
                    final EditText et_explain= (EditText) person_ll.findViewById(R.id.et_explain);
                    name.setText(type.getQuestionTitle());
                    if (type.getDesribe().equals("10000")){
                        et_explain.setText("");
                    }else {
                        et_explain.setText(type.getDesribe());
                    }
                    // Each keystroke writes the field into the bean, so validation and submit read
                    // the bean without a separate copy step.
                    et_explain.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            type.setDesribe(et_explain.getText().toString());
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    final RadioButton false_button = (RadioButton) person_ll.findViewById(R.id.rb_false);
                    final RadioButton true_button = (RadioButton) person_ll.findViewById(R.id.rb_true);
                     // true_button1 acts as a neutral choice. It is checked whenever a click
                     // withdraws the current answer, which leaves the option "".
                     final RadioButton true_button1 = (RadioButton) person_ll.findViewById(R.id.rb_true1);
                    // noAnswerCount counts the questions answered "1" among those numbered below 7,
                    // which are indexes 0 to 6. It decides whether the last question may be set
                    // back to normal.
                    if (type.getOption().equals("0")){
                        // "0" checks the first button and "1" the second. Only a "1" below number
                        // 7 is counted, so the initial count matches the rule the buttons keep.
                        true_button.setChecked(true);
                    }else  if (type.getOption().equals("1")&&type.getNum()<7){
                        false_button.setChecked(true);
                        noAnswerCount++;
                    }else if (type.getOption().equals("1") &&type.getNum()>=7 ){
                        false_button.setChecked(true);
                    }
                    // Tapping the first button on an answer already "0" withdraws it. On a counted
                    // "1" it switches to "0" and decrements the count. Example: question 3 is the
                    // only counted "1", so the count is 1; tapping here sets "0", the count drops
                    // to 0, and the summary is cleared and redrawn.
                    true_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (type.getOption().equals("0")){
                                true_button1.setChecked(true);
                                type.setOption("");
                            }else  if (type.getOption().equals("1")&&type.getNum()<7){
                                type.setOption("0");
                                noAnswerCount--;
                                // When the last of the counted "1" answers is withdrawn, the last
                                // question's option is cleared and its block is redrawn. Example:
                                // with two such answers noAnswerCount is 2, and only the second
                                // withdrawal resets it.
                                if (noAnswerCount==0){
                                    customersBean.getqList().get(customersBean.getqList().size() - 1).setOption("");
                                    Review(customersBean.getqList().get(customersBean.getqList().size() - 1));
                                }
                            }else {
                                type.setOption("0");
                            }
                        }
                    });
                    // On a counted question, tapping an existing "1" withdraws it and tapping
                    // otherwise sets "1" and counts it. Setting a counted "1" also forces the
                    // summary to "1" and redraws it, so 异常 shows with its checkboxes.
                    false_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (type.getOption().equals("1")&&type.getNum()<7){
                                true_button1.setChecked(true);
                                type.setOption("");
                                noAnswerCount--;
                                if (noAnswerCount==0){
                                    customersBean.getqList().get(customersBean.getqList().size() - 1).setOption("");
                                    Review(customersBean.getqList().get(customersBean.getqList().size() - 1));
                                }
                            }else if (!type.getOption().equals("1")&&type.getNum()<7){
                                type.setOption("1");
                                noAnswerCount++;
                                 // The explanation label shows the question's default value for
                                 // typeName "逾期" when one exists, and "说明：" otherwise.
                                 if (type.getOption().equals("1") &&historyBean.getTypeName().equals("逾期")&&type.getDefaultValue()!=null) {
                                     tv_explain.setText(type.getDefaultValue());
                                 }else{
                                     tv_explain.setText("说明：");
                                 }
                                customersBean.getqList().get(customersBean.getqList().size() - 1).setOption("1");
                                Review(customersBean.getqList().get(customersBean.getqList().size() - 1));
                            } else if (type.getOption().equals("1")  &&type.getNum()>=7) {
                                // Questions numbered 7 or more toggle between "1" and "" without
                                // touching noAnswerCount.
                                true_button1.setChecked(true);
                                type.setOption("");
                            } else {
                                type.setOption("1");
                                if (type.getOption().equals("1") &&historyBean.getTypeName().equals("逾期")&&type.getDefaultValue()!=null) {
                                    tv_explain.setText(type.getDefaultValue());
                                }else{
                                    tv_explain.setText("说明：");
                                }
                                // Here the summary's option becomes "1", but with no Review call
                                // its block is not redrawn by this click.
                                customersBean.getqList().get(customersBean.getqList().size() - 1).setOption("1");
                            }


                        }
                    });
                    // Rows are appended in list order, below any rows added earlier.
                    ll_whole.addView(person_ll);
                }
            }
        }
        // Runs after all rows are drawn, also for an empty list, so the attachment blocks follow
        // the questions in ll_whole.
        getAttachmentTypes();
    }
    /**
     * Draws the last question with 正常/异常 choices and one checkbox per exception type.
     * summaryContainer is emptied first, so each redraw replaces the previous block instead of
     * adding another.
     */
    private void Review(final CustomersHistoryBean1.QListBean type){
        summaryContainer.removeAllViews();
        final View person_ll = getLayoutInflater().inflate(R.layout.oa_customers_det2, null);
        TextView name = (TextView) person_ll.findViewById(R.id.tv_ll_prent_debts);
        final LinearLayout ll_view = (LinearLayout) person_ll.findViewById(R.id.ll_view);
        LinearLayout tv_false = (LinearLayout) person_ll.findViewById(R.id.operate_layout);
        LinearLayout ll_explain = (LinearLayout) person_ll.findViewById(R.id.ll_explain);
        TextView tv_explain = (TextView) person_ll.findViewById(R.id.tv_explain);
        final EditText et_explain= (EditText) person_ll.findViewById(R.id.et_explain);
        name.setText(type.getQuestionTitle());
        // Loading already maps "10000" to "". This check keeps that value out of the field when
        // the summary is redrawn after submitInfoAction has set it.
        if (type.getDesribe().equals("10000")){
            et_explain.setText("");
        }else {
            et_explain.setText(type.getDesribe());
        }
        et_explain.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                type.setDesribe(et_explain.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        final RadioButton rb_false = (RadioButton) person_ll.findViewById(R.id.rb_false);
        RadioButton rb_true = (RadioButton) person_ll.findViewById(R.id.rb_true);
        // A null option leaves both buttons unchecked. The option set last is reflected when
        // Review is called again.
        if (type.getOption()==null){
            rb_true.setChecked(false);
            rb_false.setChecked(false);
        }else if (type.getOption().equals("0")){
            rb_true.setChecked(true);
        }else if (type.getOption().equals("1") ){
            rb_false.setChecked(true);
        }
        rb_true.setText("正常");
        rb_false.setText("异常");
        /*正常*/
        rb_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // While noAnswerCount is not 0 and the option is "1", choosing 正常 is refused
                    // and 异常 stays selected.
                    if (type.getOption().equals("1")&&noAnswerCount!=0) {
                        rb_false.setChecked(true);
                        ll_view.setVisibility(View.VISIBLE);
                    }else {
                        // Unchecking each box fires its listener, which removes that code from the
                        // summary's exception list, so choosing 正常 empties the list before the
                        // option becomes "0".
                        ll_view.setVisibility(View.GONE);
                        for(int i=0;i<ll_view.getChildCount();i++){
                            ((CheckBox) ll_view.getChildAt(i).findViewById(R.id.unusual)).setChecked(false);
                        }
                        type.setOption("0");
                    }
            }
        });
        rb_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing 异常 shows the reason list and sets "1" without changing noAnswerCount.
                ll_view.setVisibility(View.VISIBLE);
                type.setOption("1");
            }
        });
        // One checkbox per exception type, in sorted code order, labelled with the type's flag
        // text.
        for (int j=0;j<exceptionTypeList.size();j++){
            final View range = getLayoutInflater().inflate(R.layout.oa_false_list, null);
            final CheckBox range_status = (CheckBox) range.findViewById(R.id.unusual);
            range_status.setText(exceptionTypeList.get(j).getFlag());
            if (type.getExceptionType().contains(exceptionTypeList.get(j).getCode())) {
                // The box is pre-checked before its listener is attached, so restoring a saved
                // code does not add it to the list a second time.
                range_status.setChecked(true);
            }
            final int finalJ = j;
            range_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Codes are added on check and removed on uncheck; List.remove(Object)
                        // drops only the first equal entry.
                        type.getExceptionType().add(exceptionTypeList.get(finalJ).getCode());
                    } else {
                        type.getExceptionType().remove(exceptionTypeList.get(finalJ).getCode());
                    }
                }
            });
            ll_view.addView(range);
        }
        // For typeName "逾期" the 正常/异常 buttons are hidden, and submitInfoAction blanks this
        // question's option before sending.
        if (historyBean.getTypeName().equals("逾期")){
            tv_false.setVisibility(View.GONE);
        }else {
            tv_false.setVisibility(View.VISIBLE);
        }
        // The reason list is visible only while the option is "1".
        if (type.getOption()==null){
            rb_true.setChecked(false);
            rb_false.setChecked(false);
            ll_view.setVisibility(View.GONE);
        }else if (type.getOption().equals("1")){
           ll_view.setVisibility(View.VISIBLE);
        }else {
            ll_view.setVisibility(View.GONE);
        }
        // The block goes into summaryContainer, which Review emptied on entry, so only one summary
        // block exists at a time.
        summaryContainer.addView(person_ll);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           // The back key finishes the screen; nothing on this path calls save(), so only an
           // earlier submit press has stored changes locally.
           finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    //得到Typelist;
    public void getAttachmentTypes() {
        // Sends photolv1 as the type and hands the response to data2ui. Without a network the
        // attachment blocks are not built.
        showLoading("数据初始化中");
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("type", photolv1);
        if (MainApp.getInstance().isNetworkConnected()) {
            doAsyncJsonAction("com.ixlaren.bankapp.client.action.TaskAction$getType", requestMap);
        } else {
            hideLoading();
            showToast(getString(R.string.no_internet));
        }
    }
    //得到typeList2
    public void getIsSimple() {
        showLoading("数据初始化中");
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        // Sends the user id and typeName. Without a network the chain stops here, so neither
        // questions nor attachment blocks are built.
        requestMap.put("userid", Constants.userId);
        requestMap.put("typeName", historyBean.getTypeName());
        if (MainApp.getInstance().isNetworkConnected()) {
            doExceptionTypeAction("com.ixlaren.bankapp.client.action.RentTaskAction$exceptionTypeListV4", requestMap);
        } else {
            hideLoading();
            showToast(getString(R.string.no_internet));
        }
    }
    /**
     * Same call pattern as doAsyncJsonAction, but the result fills exceptionTypeList and then
     * builds the questions.
     */
    private void doExceptionTypeAction(String rpcMethod, HashMap<String, Object> requestMap) {
        try {
            ServerAdaptor.getInstance(this).doAction(1, rpcMethod,
                    requestMap, new HttpReponseListener() {
                        @Override
                        public void onError(ActionResponse returnObject) {
                            hideLoading();
                            showToast(returnObject.getMessage());
                        }

                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            hideLoading();
                            Gson gson = new Gson();
                            // The response data's text is parsed as a JSON list of IsSimpleBean
                            // and replaces the previous list.
                            exceptionTypeList = gson.fromJson(returnObject.getData().toString(), new TypeToken<List<IsSimpleBean>>() {
                            }.getType());
                            Collections.sort( exceptionTypeList,new Comparator<IsSimpleBean>() {//第一个参数就是你需要排序的List
                                @Override
                                public int compare(IsSimpleBean lhs, IsSimpleBean rhs) {
                                    // Codes compare as integers. Example: "10" and "2" sort as
                                    // "2", "10"; a code that is not an integer throws
                                    // NumberFormatException inside this callback.
                                    return Integer.parseInt(lhs.getCode())-Integer.parseInt(rhs.getCode());
                                }
                            });
                            // The questions are built only after the exception types have loaded,
                            // because Review() reads exceptionTypeList.
                            Question();
                        }
                    });
        } catch (IxlarenException e) {
            // A failure to start the request hides the loading indicator without a message.
            e.printStackTrace();
            hideLoading();
        }
    }
    /**
     * Used by getAttachmentTypes. On success data2ui builds the category blocks before the loading
     * indicator is hidden.
     */
    private void doAsyncJsonAction(String rpcMethod, HashMap<String, Object> requestMap) {
        try {
            ServerAdaptor.getInstance(this).doAction(1, rpcMethod,
                    requestMap, new HttpReponseListener() {
                        @Override
                        public void onError(ActionResponse returnObject) {
                            hideLoading();
                            showToast(returnObject.getMessage());
                        }

                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            // parse data
                            data2ui(returnObject);
                            hideLoading();
                        }
                    });
        } catch (IxlarenException e) {
            e.printStackTrace();
            hideLoading();
        }
    }
    private String latitude,longitude,address;
    /**
     * The coordinates are turned into text by string concatenation. The address is stored as
     * returned and may be empty, which the photo branch checks.
     */
    private void getLocationInfo() {
        latitude = MainApp.getInstance().getLat() + "";
        longitude = MainApp.getInstance().getLng() + "";
        address = MainApp.getInstance().getLocationInfo();
        Logger.outPut("address = " + address + " latitude =  " + latitude + " longitude = " + longitude);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled capture adds nothing to the grid.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case 0:
                    //施加水印
                    File file = new File(Constants.fileName);
                    // The size is in whole KB. maxKB is the percentage set by getPictureCompress;
                    // example: a 2048 KB file at 60 gives 2048 * 60 / 100 = 1228 KB.
                    long fileSize = file.length() / 1024;// KB为单位
                    Logger.outPut("length = " + fileSize + " KB");
                    int maxKB = (int) (fileSize * MainApp.getInstance().getPictureCompress() / 100);
                    Logger.outPut("maxKB = " + maxKB);
                    // Source and target are the same path, so the compressed image replaces the
                    // capture. The requested size is 800 by 800.
                    BitmapUtils.CompressFileBean compressFileBean = new BitmapUtils.CompressFileBean.Builder()
                            .setFileSource(Constants.fileName)
                            .setFileCompressed(Constants.fileName)
                            .setKb_max(maxKB)
                            .setQuality_max(MainApp.getInstance().getPictureCompress())
                            .setReqWidth(800)
                            .setReqHeight(800).build();
                    BitmapUtils.compressFile(compressFileBean, new BitmapUtils.CompressFileCallback() {
                        @Override
                        public void onCompressFileFinished(File file, Bitmap bitmap) {
                            Log.e("debug", "files = " + file.getAbsolutePath() + " " + file.exists() + " " + file.length());
                            final Bitmap bitmap1, bitmap2, bitmap3, bitmap4;
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = new Date(System.currentTimeMillis());
                            String time = format.format(date);
                            Bitmap bitmap0 = BitmapFactory.decodeFile(file.getAbsolutePath());
                            // The logo is scaled to 150 by 150 and drawn at the top left, offset 5
                            // and 5.
                            Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_icon);
                            logoBitmap = ImageUtil.scaleWithWH(logoBitmap, 150d, 150d);
                            bitmap1 = ImageUtil.createWaterMaskLeftTop(CustomersReviseActivity.this, bitmap0, logoBitmap, 5, 5);
                            String photoDate = Constants.loginname + "," + time;
                            int fontSize = 30;
                            float textHeight = ImageUtil.getTextHeight(photoDate, fontSize);
                            Logger.outPut("textHeight = " + textHeight);
                            // Three text lines are drawn at the bottom right with offsets of two
                            // text heights, one and zero. Top to bottom they read login name and
                            // time, address, then coordinates.
                            bitmap2 = ImageUtil.drawTextToRightBottom(CustomersReviseActivity.this, bitmap1, photoDate, fontSize, Color.WHITE, 0, (int) (textHeight * 2));
                            bitmap3 = ImageUtil.drawTextToRightBottom(CustomersReviseActivity.this, bitmap2, address, fontSize, Color.WHITE, 0, (int) (textHeight));
                            String lngAndlat = "经度：" + longitude + " " + "纬度：" + latitude;
                            bitmap4 = ImageUtil.drawTextToRightBottom(CustomersReviseActivity.this, bitmap3, lngAndlat, fontSize, Color.WHITE, 0, 0);
                            // Scales the result to bitmap2's size and writes it back to the
                            // capture path. On failure no grid entry is added.
                            Bitmap bitmap5 = BitmapUtils.compressBitmap(bitmap4, bitmap2.getWidth(), bitmap2.getHeight());
                            if (!ImageUtil.isCompressBitmapToFile(bitmap5, new File(Constants.fileName))) {
                                Toast.makeText(CustomersReviseActivity.this, "图片压缩失败！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The entry is tagged with photolv1, "B01" and the category in
                            // currentFId, with the capture time in yyyyMMddHHmmss form. It is
                            // added to that category's adapter.
                            BankPhoto pojo = new BankPhoto();
                            SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmss");
                            Date date1 = new Date(System.currentTimeMillis());
                            String time1 = format1.format(date1);
                            pojo.setPhotojd(longitude);
                            pojo.setPhotowd(latitude);
                            pojo.setPhototime(time1);
                            pojo.setPhototype("png");
                            pojo.setPhotoman(Constants.userId);
                            pojo.setAddress(address);
                            pojo.setPhotopath(Constants.fileName);
                            pojo.setPhotolv1(photolv1);
                            pojo.setPhotolv2("B01");
                            pojo.setPhotolv2name("承租人信息");
                            pojo.setPhotolv3(currentFId);
                            pojo.setPhotolv4("");
                            pojo.setPhotoname(pickPicName);
                            pojo.setAnnotation("承租人-" + currentFName);
                            pojo.setTaskId(historyBean.getFuvbId());
                            attachmentChooseAdapterMap.get(currentFId).addAttachmentBean(pojo);
                            haveUpdate = true;
                        }

                        @Override
                        public void onCompressFileFailed(String error) {
                            // After a failed compression only a toast is shown; nothing is added
                            // to the grid.
                            Toast.makeText(CustomersReviseActivity.this, "图片压缩失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case 1:
                    // 获取传递参数
                    String path = Constants.fileName;
                    // A video is added as it was recorded, with no compression or watermark. It
                    // carries the same metadata as a photo but with type "mp4".
                    BankPhoto pojo = new BankPhoto();
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date date = new Date(System.currentTimeMillis());
                    String time = format.format(date);
                    pojo.setPhotopath(path);
                    pojo.setPhotojd(longitude);
                    pojo.setPhotowd(latitude);
                    pojo.setAddress(address);
                    pojo.setPhototime(time);
                    pojo.setPhototype("mp4");
                    pojo.setPhotoman(Constants.userId);
                    pojo.setPhotolv1(photolv1);
                    pojo.setPhotolv2("B01");
                    pojo.setPhotolv2name("承租人信息");
                    pojo.setPhotolv3(currentFId);
                    pojo.setPhotolv4("");
                    pojo.setPhotoname(pickPicName);
                    pojo.setAnnotation("承租人-" + currentFName);
                    pojo.setTaskId(historyBean.getFuvbId());
                    attachmentChooseAdapterMap.get(currentFId).addAttachmentBean(pojo);
                    haveUpdate = true;
                    break;
                default:
                    break;
            }
        }

    }
    /**
     * Gathers every category's attachments in typeList order, including server ones and, where the
     * adapter lists it, the placeholder. These are saved locally, and the question list is stored
     * as JSON of the form {"questions": [...]} under the key folderName. The caller then filters
     * the returned list.
     */
    private List<BankPhoto> save(){
        List<BankPhoto> allPhotos = new ArrayList<BankPhoto>();
        for (int i = 0; i < typeList.size(); i++) {
            allPhotos.addAll(attachmentChooseAdapterMap.get(typeList.get(i).getFId()).getAttachList());
        }
        service.savePhotoList(allPhotos,historyBean.getFuvbId(),photolv1, "B01","", "");
        Map<String,List<CustomersHistoryBean1.QListBean>>map=new HashMap<>();
        map.put("questions",customersBean.getqList());
        String content =(new Gson()).toJson(map);
        sp.edit().putString(folderName,content).apply();
        haveUpdate = false;
        return allPhotos;
    }
    private void uploadFileAction(final List<BankPhoto> allPhotos) {
        showLoading("数据提交中");
        // Example: a current time in milliseconds of 123 gives "clientreview_123.zip" in the
        // customer's capture directory.
        String fileName = "clientreview_" + System.currentTimeMillis() + ".zip";
        String path = Constants.SAVE_IMAGE_PATH+folderName + "/" + fileName;
        File outputFile = new File(path);
        List<File> files = new ArrayList<File>();
        for (BankPhoto pojo : allPhotos) {
            files.add(new File(pojo.getPhotopath()));
        }
        try {
            if (files.size() != 0) {
                // Only local files reach this point, and the zip is written next to them.
                ZipUtil.zipFiles(files, outputFile);
                // Constants.fileName now holds the bare zip name rather than a capture path.
                Constants.fileName = fileName;
                try {
                // The stream is sent with "zip" and "default_banktask_upload_path". On success the
                // answers are posted with the zip name; on error an alert shows the server
                // message.
                ServerAdaptor.getInstance(CustomersReviseActivity.this).uploadFile("zip", "default_banktask_upload_path", new FileInputStream(outputFile), new HttpReponseListener() {
                    @Override
                    public void onSuccess(ActionResponse returnObject) {
                        submitting =false;
                        submitInfoAction(allPhotos,fileName);
                    }
                    @Override
                    public void onError(ActionResponse returnObject) {
                        hideLoading();
                        submitting =false;
                        showAlert(returnObject.getMessage());
                    }
                });
            } catch (Exception e) {
                submitting =false;
                e.printStackTrace();
                hideLoading();
                showToast("提交失败");
                }
            } else {
                // With no new local files no zip is made, and the answers are posted with an empty
                // zip name.
                submitting =false;
                submitInfoAction(allPhotos,"");
            }
        } catch (IOException e) {
            submitting =false;
            Log.getStackTraceString(e);
            hideLoading();
            showToast("提交失败");
        }
    }

    /**
     * Posts the answers, the metadata of each new attachment, the removed fileIds and the
     * exception types. Local data is deleted only after the server accepts the update.
     */
    private void submitInfoAction(List<BankPhoto> allPhotos,String fileName) {
        Map<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("zipName",fileName);
        requestMap.put("fuvbId",historyBean.getFuvbId());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMM", Locale.CHINA);
        String month = format.format(new Date());
        String zipBaseName="";
        if (!fileName.equals("") ){
            int n = fileName.lastIndexOf(".");
            // The zip name without its extension: "clientreview_123.zip" gives "clientreview_123".
            zipBaseName = fileName.substring(0, n);
        }
        List<HashMap<String, String>> attachs = new ArrayList<HashMap<String, String>>();
        for (BankPhoto pojo : allPhotos) {
            Map<String, String> data = new HashMap<String, String>();
            // Example: month "yyyyMM" of now, base "clientreview_123" and photo "B01_F1_001…png"
            // give month/clientreview_123/B01_F1_001…png. With no zip the middle part is empty,
            // giving month//name.
            data.put("relaPath", month + "/" + zipBaseName + "/" + pojo.getPhotoname());
            data.put("taskId",historyBean.getFuvbId());
            data.put("name", pojo.getPhotoname());
            data.put("fileExt",pojo.getPhototype());
            data.put("longitude",pojo.getPhotojd());
            data.put("latitude",pojo.getPhotowd());
            data.put("address",pojo.getAddress());
            data.put("createUser",sp.getString("userName", ""));
            data.put("createDate",pojo.getPhototime());
            data.put("attv3",pojo.getPhotolv3());
            data.put("annotation",pojo.getAnnotation());
            data.put("attv2Name",pojo.getPhotolv2name());
            data.put("attv2",pojo.getPhotolv2());
            data.put("attv1",pojo.getPhotolv1());
            attachs.add((HashMap<String, String>) data);
        }
        requestMap.put("attachs", attachs);

        StringBuilder builder = new StringBuilder();
        List<String> options = new ArrayList<>();
        for (CustomersHistoryBean1.QListBean status : customersBean.getqList()) {
            // Empty descriptions are replaced with "10000" in the beans themselves, so after a
            // failed submit the beans keep that value until the screen is reloaded.
            if (status.getDesribe()==null || status.getDesribe().equals("")){
                status.setDesribe("10000");
            }
            // For typeName "逾期" the summary's option is sent as "".
            if (customersBean.getqList().indexOf(status) == customersBean.getqList().size() - 1&&historyBean.getTypeName().equals("逾期")) {
                status.setOption("");
            }
            // Each answer is joined with underscores. Example: id "q1", option "1", sort "2",
            // description "10000", questionnaire "n" give "q1_1_2_10000_n".
            options.add(status.getQuestionId() + "_" + status.getOption() + "_" + status.getSort() + "_" + status.getDesribe() + "_" + status.getQuestionnaireId());
            // Only the last question's exception types are sent. Example: ["2","5"] becomes "2,5"
            // once the trailing comma is cut below.
            if (customersBean.getqList().indexOf(status) == customersBean.getqList().size() - 1) {
                for (String eType : status.getExceptionType()) {
                    builder.append(eType);
                    builder.append(",");
                }
            }
        }
        // Ids of server attachments removed on this screen, or "" when none were removed.
        requestMap.put("fileIds", fileId);
        requestMap.put("taskId",customersBean.getTaskId());
        requestMap.put("fuvbId",historyBean.getFuvbId());
        requestMap.put("options", options);
        // Cuts the trailing comma; with no exception types an empty string is sent.
        String eTypes = builder.length() != 0 ? builder.substring(0, builder.length() - 1) : "";
        requestMap.put("exceptionType", eTypes);
        try {
            ServerAdaptor.getInstance(this).doAction(1, "com.ixlaren.bankapp.client.action.RentTaskAction$rvTaskUpdate", requestMap, new HttpReponseListener() {
                @Override
                public void onSuccess(ActionResponse returnObject) {
                    // On success the capture directory with its zip, the stored question JSON and
                    // the local photo rows are deleted. The history screen is then opened with
                    // CLEAR_TOP, which closes activities above an existing instance of it.
                    FileUtils.deleteDirWithFile(new File(Constants.SAVE_IMAGE_PATH+folderName));        //清空本次任务的图片记录
                    sp.edit().remove(folderName).apply();
                    service.delete(historyBean.getFuvbId(), photolv1, "B01","","");
                    showToast(returnObject.getMessage());
                    hideLoading();
                    Intent intent=new Intent(CustomersReviseActivity.this,CustomersHistoryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    startActivity(intent);
                }

                @Override
                public void onError(ActionResponse returnObject) {
                    // On error the local files, rows and stored JSON are kept, so data2ui restores
                    // the captures on the next visit.
                    hideLoading();
                    showToast(returnObject.getMessage());
                }
            });
        } catch (IxlarenException e) {
            // A failure to start the request shows "提交失败" and leaves local data in place.
            e.printStackTrace();
            hideLoading();
            showToast("提交失败");
        }
    }
}

/*
 * Lets the user take geotagged, watermarked photos of each device in a rent, store them locally
 * and submit them to the server. initData reads the rent, and getAttachmentTypes fetches the photo
 * types. data2ui then builds one tab per device and one single-photo slot for each type except the
 * last, which becomes a multi-photo grid. dealChecked redraws the slots and the grid for the
 * selected device. A capture sends the camera a path kept in Constants.fileName, and
 * onActivityResult compresses and watermarks the file, then records it on the device. Save writes
 * to PhotoListSQLiteDAOImpl after a server check, and submit checks completeness, zips, uploads,
 * posts metadata and clears local data.
 */
package com.ixlaren.txzlapp.function.equipment.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaren.txzlapp.MainApp;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.AlterMonitor;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.common.http.ActionResponse;
import com.ixlaren.txzlapp.common.http.IxlarenException;
import com.ixlaren.txzlapp.common.http.HttpReponseListener;
import com.ixlaren.txzlapp.common.http.ServerAdaptor;
import com.ixlaren.txzlapp.common.utils.DensityUtil;
import com.ixlaren.txzlapp.common.utils.FileUtils;
import com.ixlaren.txzlapp.common.utils.ZipUtil;
import com.ixlaren.txzlapp.common.utils.attach.AttachUtils;
import com.ixlaren.txzlapp.common.view.CustomDialog;
import com.ixlaren.txzlapp.common.view.NestedGridView;
import com.ixlaren.txzlapp.function.clientvisit.activity.BaseLocationActivity;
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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initData reads the views found in initView, so initView has to run first. The click indices
 * typeIndex, dataIndex, flag and attachmentIndex are set before the camera opens and are read
 * again when the result comes back.
 */
public class AcPhotoListActivity extends BaseLocationActivity {

	private ImageView submit;
	private RelativeLayout rl_photo;
	private RadioGroup tabs_group;

	private LinearLayout ll_whole;
	private LinearLayout ll_radio;
	private View line;
	private LinearLayout ll_by;
	/**
	 * Local photo folder name: the rent id followed by photolv1, so rent "R1" uses "R1A03" under
	 * Constants.SAVE_IMAGE_PATH. Captures and the submit zip are written here, and the folder is
	 * deleted after a successful submit.
	 */
	private String folderName;
	private ImageView save;
	/**
	 * File name of the photo being taken, kept across the camera round trip and stored as the
	 * photo's photoname.
	 */
	private String pickPicName;
	private EquipmentBean equipmentBean;
	/**
	 * Photo types from the server. Entry i (for every i but the last) is the slot at position i in
	 * ll_whole, and the last entry backs the grid.
	 */
	private List<CollectBean> typeList = new ArrayList<>();
	private AttachmentOperateDialog attachmentOperateDialog;
	/**
	 * Position of the last clicked slot, also used as the typeList index for the new photo.
	 */
	private int typeIndex;
	/**
	 * Index of the selected device tab in equipmentBean.getData().
	 */
	private int dataIndex;
	/**
	 * Set when a photo is added or deleted and cleared on save, so back asks before leaving.
	 */
	private boolean haveUpdate = false;
	private PhotoListSQLiteDAOImpl service;
	private String latitude,longitude,address;

    /**
     * Photo category used as the type query, the folder suffix and each photo's photolv1.
     */
    private String photolv1 = "A03";
	/**
	 * Grid adapters keyed by the tab index as a string. dealChecked replaces the entry on each tab
	 * change, and save, submit and the grid callbacks all read the entry for flag.
	 */
	private HashMap<String, PhotoGridAdapter> attachmentChooseAdapterMap = new HashMap<String, PhotoGridAdapter>();
	private PhotoGridAdapter adapter = null;
	private NestedGridView attachGrid = null;
	/**
	 * Position of the tapped grid item, used for delete, preview and the numbered file name.
	 */
	private int attachmentIndex;

	/**
	 * Id and name of the grid's photo type, set on each grid tap and written into the grid photo
	 * record.
	 */
	private String currentFId;
	private String currentFName;
	/**
	 * Selected tab index as set by dealChecked. It keeps the same value as dataIndex.
	 */
	private int flag=0;

	private TextView rentCode;
	private TextView custName;
	private TextView createDate;

	private TextView eqmtName;
	private TextView brand;
	private TextView eqmtModel;
	private TextView deviceNum;

	/**
	 * Guards submit against a second upload while one is running.
	 */
	private boolean submitting=false;
	@Override
	protected void initView() {
		service = new PhotoListSQLiteDAOImpl(this);
		setTitleText("交机照采集");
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
		// FLAG_SECURE keeps the window out of screenshots and screen recordings.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setMainView(R.layout.oa_acphoto_list);

		ll_whole = findViewById(R.id.ll_whole);
		ll_by = findViewById(R.id.ll_by);

		rentCode = findViewById(R.id.rentCode);
		custName = findViewById(R.id.custName);
		createDate = findViewById(R.id.createDate);
		save = findViewById(R.id.save);
		save.setOnClickListener(buttonClickListener);
		submit = findViewById(R.id.submit);
		submit.setOnClickListener(buttonClickListener);
		eqmtName = findViewById(R.id.eqmtName);
		rl_photo = findViewById(R.id.rl_photo);
		brand = findViewById(R.id.brand);
		eqmtModel = findViewById(R.id.eqmtModel);
		deviceNum = findViewById(R.id.deviceNum);
		tabs_group = findViewById(R.id.tabs_group);
		ll_whole = findViewById(R.id.ll_whole);
		ll_radio = findViewById(R.id.ll_radio);
		line = findViewById(R.id.line);
		//权限判断
		if (Constants.isPer == 1) {
			// When Constants.isPer is 1, the slot row, the tabs and their divider are hidden. The
			// grid section added to ll_by is not hidden here.
			rl_photo.setVisibility(View.GONE);
			ll_whole.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			ll_radio.setVisibility(View.GONE);
		}



	}

	@Override
	protected void initData() {
		// The "bean" extra is read without a null check, so the caller must always pass it.
		equipmentBean = getIntent().getParcelableExtra("bean");

		rentCode.setText(equipmentBean.getRentCode());
		custName.setText(equipmentBean.getCustName());
		createDate.setText(equipmentBean.getCreateDate());
		folderName=equipmentBean.getRentId()+photolv1;

		operateAdapter = new AttachmentOperateAdapter(this);
		// Caches the current location early. Each capture reads it again before opening the
		// camera.
		getLocationInfo();
		// Asynchronous. The page is built in data2ui once the types arrive.
		getAttachmentTypes();
	}


	/**
	 * Builds the device tabs and the type slots, then selects the first tab. Selecting the tab
	 * fills everything through dealChecked, so that call has to come after Review has created
	 * attachGrid.
	 */
	private void data2ui(ActionResponse returnObject) {
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		int margins = DensityUtil.dip2px(this, 10);
		params.setMargins(margins,margins,margins,margins);
		for (EquipmentBean.DataBean data : equipmentBean.getData()){
			RadioButton rBtn = (RadioButton) LayoutInflater.from(this).inflate(R.layout.a1_shengpi_radiobutton_path, null);
			rBtn.setText(data.getEqmtName());
			// The random id only needs to let findViewById find the button again in the change
			// listener.
			int id = Math.abs(UUID.randomUUID().hashCode());
			rBtn.setId(id);
			tabs_group.addView(rBtn,params);
			//初始化设备的照片
			List<BankPhoto> attachs = service.findTaskAttach(equipmentBean.getRentId(), photolv1, "B01", "", data.getReepId());
			data.setAttachs(attachs);
		}

		// Registered before the first button is checked, so that check fires it and loads device
		// 0.
		tabs_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rBtn = (RadioButton)group.findViewById(checkedId);
				int index = group.indexOfChild(rBtn);
				dataIndex = index;
				dealChecked(index);
			}
		});

		//加载照片类型
		String message = (String) returnObject.getData();
		try {
			JSONObject jsonObject = new JSONObject(message);
			JSONArray taskJson = jsonObject.getJSONArray("task");
			Logger.outPut("jsonArray = " + taskJson);
			Gson gson =new Gson();
			typeList = gson.fromJson(taskJson.toString(), new TypeToken<List<CollectBean>>() {
			}.getType());
			// With one type there are no slots, only the grid. With three types there are two
			// slots and a grid.
			if (typeList.size() != 0) {
				for (int i = 0; i < typeList.size(); i++) {
					CollectBean type = typeList.get(i);
					// The last type does not get a slot. Review builds the grid section for it
					// instead.
					if ((typeList.size() - 1)==i) {
						Review(type,flag);
						continue;
					}
					View contentview = getLayoutInflater().inflate(R.layout.base_attachment_grid_item, null);
					// Every slot reaching this point gets 40dp of right padding.
					if (i!=typeList.size()-1) {
						contentview.setPadding(0,0, DensityUtil.dip2px(this,40),0);
					}
					TextView fileNameView = (TextView) contentview.findViewById(R.id.fileNameView);
					fileNameView.setText(type.getFClassName());
					fileNameView.setVisibility(View.VISIBLE);
					ImageView fileDefaultImage = (ImageView) contentview.findViewById(R.id.fileDefaultImage);
					Glide.with(this).load(R.drawable.filed_attachment_pic).into(fileDefaultImage);
					contentview.setOnClickListener(v ->{
						// Slots are added in typeList order, so the clicked slot's position is
						// used as the type index.
						typeIndex= ll_whole.indexOfChild(v);
						// A tag means this device already has a photo for the type, so the user
						// gets preview or delete instead of a new capture.
						if (v.getTag() !=null){
							BankPhoto photo = (BankPhoto) v.getTag();
							optionMenuInit(2,photo.getPhotoname(),attachOptionClick);
						}else {
							capture();
						}
					});
					ll_whole.addView(contentview);
				}
			}


		} catch (JSONException e){
		    e.printStackTrace();
			// Without the photo types there are no slots and no grid to show a device in, so the
			// page closes.
			ToastUtils.showToast(context, "未获取到照片类型！");
			finish();
			return;
        }

		// Checking the first tab runs dealChecked(0). With no devices nothing can be shown, so the
		// page closes.
		if (tabs_group.getChildCount()>0){
			((RadioButton) tabs_group.getChildAt(0)).setChecked(true);
		}else {
			ToastUtils.showToast(context, "未获取到租赁物相关信息！");
			finish();
		}
	}
	/**
	 * Builds the grid section for the last photo type once and adds it under ll_by. The adapter
	 * filled here with the rent's stored photos of that type is replaced on the first dealChecked.
	 */
	private void Review(final CollectBean type, final int flag) {
		View view=getLayoutInflater().inflate(R.layout.oa_prevent_money2, null);
		((TextView)view.findViewById(R.id.tv_ll_prent_debts)).setText(type.getFClassName());
		attachGrid=view.findViewById(R.id.field_attachment_grid);
		attachGrid.setOnItemClickListener(piItemClickListener);
		adapter = new PhotoGridAdapter(this);
		attachmentChooseAdapterMap.put(flag+"", adapter);
		attachGrid.setAdapter(adapter);
		List<BankPhoto> attachments = new ArrayList<>();
		// Filters by the grid type's FId with an empty reepId, across all devices of the rent.
		List<BankPhoto> taskAttach = service.findTaskAttach(equipmentBean.getRentId(), photolv1, "B01", type.getFId(), "");
		attachments.addAll(taskAttach);
		// add action button
		BankPhoto tempBean = new BankPhoto();
		// The placeholder stays last. piItemClickListener opens the camera when it is tapped.
		tempBean.setPhototype("add");
		attachments.add(tempBean);
		adapter.changeDataNotify(attachments);
		ll_by.addView(view);
	}
	/**
	 * Shows the device at index and rebuilds both the slot thumbnails and the grid from that
	 * device's attachment list, so nothing from the previous tab remains.
	 */
	private void dealChecked(int index) {
		flag=index;
		EquipmentBean.DataBean data = equipmentBean.getData().get(index);
		eqmtName.setText(data.getEqmtName());
		brand.setText(data.getBrand());
		eqmtModel.setText(data.getEqmtModel());
		deviceNum.setText(data.getDeviceNum());
		// Each slot is reset before the search, so a type the device lacks shows the default
		// picture and carries no tag.
		for (int i = 0; i < ll_whole.getChildCount(); i++) {
			CollectBean typeBean = typeList.get(i);
			ImageView fileDefaultImage = (ImageView) ll_whole.getChildAt(i).findViewById(R.id.fileDefaultImage);
			ll_whole.getChildAt(i).setTag(null);
			Glide.with(this).load(R.drawable.filed_attachment_pic).into(fileDefaultImage);
			for (BankPhoto attach : data.getAttachs() ){
				// The first photo whose photolv3 matches the slot type wins, because of the break.
				if (attach.getPhotolv3()!=null && attach.getPhotolv3().equals(typeBean.getFId())){  //已经采集过
					ll_whole.getChildAt(i).setTag(attach);
					Glide.with(this).load(new File(attach.getPhotopath())).placeholder(new ColorDrawable(getResources().getColor(R.color.white1))).into(fileDefaultImage);
					break;
				}
			}
		}
		// A new adapter per tab change, so the grid only ever shows the selected device's photos.
		PhotoGridAdapter newadapter = new PhotoGridAdapter(this);
		attachGrid.setAdapter(newadapter);
		List<BankPhoto> attachments = new ArrayList<>();
		for (BankPhoto attach : data.getAttachs()) {
			// Only photos whose annotation contains "备用照片" are listed in the grid.
			if (attach.getAnnotation()!=null && !attach.getAnnotation().equals("") && attach.getAnnotation().contains("备用照片")){
				attachments.add(attach);
				continue;
			}

		}
		// add action button
		BankPhoto tempBean = new BankPhoto();
		tempBean.setPhototype("add");
		attachments.add(tempBean);
		newadapter.changeDataNotify(attachments);
		// Replaces the map entry for this tab, so later reads of flag get this adapter.
		attachmentChooseAdapterMap.put(flag+"", newadapter);

	}


	/**
	 * Back with unsaved changes asks first; otherwise the page finishes. The key is consumed
	 * either way, so the default back handling does not close the page behind the question.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (haveUpdate) {
				showAlert();
			} else {
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks before leaving with unsaved changes. Saving here merges and stores like saveClick but
	 * does not run the server check. Photos with a servicePath are kept in the list here, while
	 * saveClick drops them.
	 */
	private void showAlert() {
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		CustomDialog dialog = builder.setTitle("提示").setMessage("您的更改还没有保存，确定放弃么？")
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						List<BankPhoto> attachments = new ArrayList<>();
						List<String> photoname = new ArrayList<>();
						for (int i = 0; i < equipmentBean.getData().size(); i++) {
							attachments.addAll(equipmentBean.getData().get(i).getAttachs());
							for (int j = 0; j < equipmentBean.getData().get(i).getAttachs().size(); j++) {
								photoname.add(equipmentBean.getData().get(i).getAttachs().get(j).getPhotoname());
							}
						}
						// Adds grid items whose photoname is not already in a device list, so a
						// photo held in both places is saved once.
						List<BankPhoto> bankPhoto = attachmentChooseAdapterMap.get(flag + "").getAttachList();
						for (int cc = 0; cc < bankPhoto.size(); cc++) {
							if (!photoname.contains(bankPhoto.get(cc).getPhotoname())) {
								attachments.add(bankPhoto.get(cc));
							}
						}
						// Stores the merged list for the rent under photolv1 and "B01".
						service.savePhotoList(attachments,equipmentBean.getRentId(),photolv1,"B01","","");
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

		// A cancelled dialog leaves the page open with its changes.
		dialog.setCancelable(true);

		// Showing a dialog on a finishing activity is skipped.
		if (!this.isFinishing()) {
			dialog.show();
		}
	}
	/**
	 * Asks the server whether this rent was already submitted. Only when it was not does the local
	 * save in saveClick run.
	 */
	private void checkDataType() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("companyId", "");
		dataMap.put("sessionId", "");
		dataMap.put("paramId", equipmentBean.getRentId());
		dataMap.put("userid", Constants.userId);
		// "2" selects the lookup for this screen, and paramId carries the rent id.
		dataMap.put("type", "2");
		try {
			ServerAdaptor.getInstance(this).doAction(1, "com.ixlaren.bankapp.client.action.RentTaskAction$findTaskByParameterId",
					dataMap, new HttpReponseListener() {

						@Override
						public void onError(ActionResponse returnObject) {
							showAlert(returnObject.getMessage());
						}

						@Override
						public void onSuccess(ActionResponse returnObject) {
							//保存
							if (((String)returnObject.getData()).length() > 2 ) {
								showAlert("交机照已提交过，请在历史交机中确认！",new AlterMonitor() {
									@Override
									public void alterDismiss() {
										Intent intent = new Intent(AcPhotoListActivity.this,EquipmentListActivity.class);
										// CLEAR_TOP returns to an existing list screen and drops
										// the screens above it, this one included.
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}
								});
							} else {
								saveClick();
							}

						}
					});
		} catch (IxlarenException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Merges every device's photos with the current grid's new photos, drops those that already
	 * have a servicePath, and writes the rest to the local store.
	 */
	private void saveClick() {
		List<BankPhoto> attachments = new ArrayList<>();
		List<String> photoname = new ArrayList<>();
		for (int i = 0; i < equipmentBean.getData().size(); i++) {
			attachments.addAll(equipmentBean.getData().get(i).getAttachs());
			for (int j = 0; j < equipmentBean.getData().get(i).getAttachs().size(); j++) {
				photoname.add(equipmentBean.getData().get(i).getAttachs().get(j).getPhotoname());
			}
		}
		List<BankPhoto> bankPhoto = attachmentChooseAdapterMap.get(flag + "").getAttachList();
		for (int cc = 0; cc < bankPhoto.size(); cc++) {
			if (!photoname.contains(bankPhoto.get(cc).getPhotoname())) {
				attachments.add(bankPhoto.get(cc));
			}
		}
		// Walks backwards so removing an entry does not shift entries not yet checked.
		for (int i = attachments.size() - 1; i >= 0; i--) {
			if (!TextUtils.isEmpty(attachments.get(i).getServicePath())){
				attachments.remove(i);
			}
		}
		service.savePhotoList(attachments,equipmentBean.getRentId(),photolv1,"B01","","");
		showToast("保存成功");
		haveUpdate = false;
	}
	/**
	 * Zips the given photos into one file in the rent folder and uploads it. On success the photo
	 * metadata is submitted along with the zip name. submitting is reset in every outcome so submit can
	 * be tried again. Constants.fileName is overwritten with the zip name here.
	 */
	private void uploadFileAction(final List<BankPhoto> attachments) {
		showLoading("数据提交中");

		//上传附件
		String name = "equipmachine_" + System.currentTimeMillis() + ".zip";
		// The zip goes into the rent's photo folder, so the folder delete after submit removes it
		// too.
		String targetFile = Constants.SAVE_IMAGE_PATH + folderName + "/" + name;
		File fileDir = new File(targetFile);
		List<File> files = new ArrayList<>();
		// One file per attachment path, covering the photos of every device in the list.
		for (int i = 0; i < attachments.size(); i++) {
			File file = new File(attachments.get(i).getPhotopath());
			files.add(file);
		}

		try {
			// A failure while zipping lands in the outer IOException handler. A failure opening or
			// sending the stream lands in the inner handler.
			ZipUtil.zipFiles(files,fileDir);
			Constants.fileName = name;
			try {
				FileInputStream fis = new FileInputStream(fileDir);
				ServerAdaptor.getInstance(this).uploadFile("zip",
						"default_banktask_upload_path",
						fis, new HttpReponseListener() {
							@Override
							public void onSuccess(ActionResponse returnObject) {
								submitting=false;
								// Metadata is sent only after the zip upload succeeds. The loading
								// view stays up until submitInfoAction finishes.
								submitInfoAction(attachments,name);
							}

							@Override
							public void onError(ActionResponse returnObject) {
								submitting=false;
								hideLoading();
								showAlert(returnObject.getMessage());
							}
						});
			} catch (Exception e) {
				submitting=false;
				e.printStackTrace();
				hideLoading();
				showToast("提交失败");
			}

		} catch (IOException e) {
			submitting=false;
			Log.getStackTraceString(e);
			hideLoading();
			showToast("提交失败");
		}
	}

	/**
	 * Posts one record per photo, with the zip name so the server can place the files. On success
	 * the local folder and stored rows are deleted and the list screen is shown.
	 */
	private void submitInfoAction(List<BankPhoto> attachments,String name) {
		// Task Submit
		Map<String, Object> paramMap = new HashMap<String, Object>();

		paramMap.put("zipName", name);
		paramMap.put("rentId", equipmentBean.getRentId());
		//目录
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM", Locale.CHINA);
		String folderName = formatter.format(new Date());
		// "equipmachine_<millis>.zip" gives "equipmachine_<millis>", so each relaPath reads
		// "<yyyyMM>/equipmachine_<millis>/<photoname>".
		String relaPath = name.substring(0, name.lastIndexOf("."));
		List<Map<String, Object>> attachmentList = new ArrayList<>();
		for (BankPhoto bean : attachments) {
			Map<String, Object> map = new HashMap<>();
			map.put("relaPath", folderName + "/" + relaPath + "/" + bean.getPhotoname());
			map.put("taskId", equipmentBean.getRentId());
			map.put("name", bean.getPhotoname());
			map.put("fileExt", bean.getPhototype());
			// Photo fields map to server keys: photojd to longitude, photowd to latitude, photolv1
			// to attv1, photolv2 to attv2, photolv3 to attv3, and photolv4 (the device reepId) to
			// reepId.
			map.put("longitude", bean.getPhotojd());
			map.put("latitude", bean.getPhotowd());
			map.put("address",bean.getAddress());
			map.put("createUser", sp.getString("userName", ""));
			map.put("createDate", bean.getPhototime());
			map.put("attv3", bean.getPhotolv3());
			map.put("annotation", bean.getAnnotation());
			map.put("attv2Name", bean.getPhotolv2name());
			map.put("attv2", bean.getPhotolv2());
			map.put("reepId", bean.getPhotolv4());
			map.put("attv1", bean.getPhotolv1());
			attachmentList.add(map);
		}
		paramMap.put("attachs", attachmentList);

		try {
			ServerAdaptor.getInstance(this).doAction(1, "com.ixlaren.bankapp.client.action.RentTaskAction$eqTaskSubmit",
					paramMap, new HttpReponseListener() {

						@Override
						public void onError(ActionResponse returnObject) {
							hideLoading();
							// Code 2 is handled as an already-submitted task, with the same notice
							// and return as in checkDataType.
							if(returnObject.getCode() == 2){
								showAlert("交机照已提交过，请在历史交机中确认！",new AlterMonitor() {
									@Override
									public void alterDismiss() {
										Intent intent = new Intent(AcPhotoListActivity.this,EquipmentListActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}
								});
							}else{
								showToast(returnObject.getMessage());
							}
						}

						@Override
						public void onSuccess(ActionResponse returnObject) {
							// Clears files and then stored rows for this rent, so a later visit
							// starts empty.
							FileUtils.deleteDirWithFile(new File(Constants.SAVE_IMAGE_PATH+AcPhotoListActivity.this.folderName));
							service.delete(equipmentBean.getRentId(),photolv1,"B01","","");
							showToast(returnObject.getMessage());
							hideLoading();
							Intent intent = new Intent(AcPhotoListActivity.this,EquipmentListActivity.class);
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
	 * Submit first saves as saveClick does, then checks completeness per device before uploading.
	 * Save goes through checkDataType.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			List<BankPhoto> attachments = new ArrayList<>();
			switch (v.getId()) {
			case R.id.submit:

				// A second tap within 2000 ms is refused.
				if (DoubleClickUtil.isDoubleClick(2000)){
					ToastUtils.showToast(AcPhotoListActivity.this,"请勿点击太频繁！");
					return;
				}
				// The same merge, filter and local save as saveClick. It runs before the checks,
				// so a refused submit still keeps the photos.
				List<String> photoname = new ArrayList<>();
				for (int i = 0; i < equipmentBean.getData().size(); i++) {
					attachments.addAll(equipmentBean.getData().get(i).getAttachs());
					for (int j = 0; j < equipmentBean.getData().get(i).getAttachs().size(); j++) {
						photoname.add(equipmentBean.getData().get(i).getAttachs().get(j).getPhotoname());
					}
				}
				List<BankPhoto> bankPhoto = attachmentChooseAdapterMap.get(flag + "").getAttachList();
				for (int cc = 0; cc < bankPhoto.size(); cc++) {
					if (!photoname.contains(bankPhoto.get(cc).getPhotoname())) {
						attachments.add(bankPhoto.get(cc));
					}
				}
				for (int i = attachments.size() - 1; i >= 0; i--) {
					if (!TextUtils.isEmpty(attachments.get(i).getServicePath())){
						attachments.remove(i);
					}
				}
				service.savePhotoList(attachments,equipmentBean.getRentId(),photolv1,"B01","","");
				haveUpdate = false;
				List<String> data = new ArrayList<>();
				String[] types =new String[typeList.size()-1];
				for (int i = 0; i < equipmentBean.getData().size(); i++) {
					EquipmentBean.DataBean dataBean = equipmentBean.getData().get(i);
					for (int j = 0; j < dataBean.getAttachs().size(); j++) {
						for (int k = 0; k < dataBean.getAttachs().size(); k++) {
							if (!data.contains(dataBean.getAttachs().get(k).getPhotolv3())) {
								data.add(dataBean.getAttachs().get(k).getPhotolv3());
							}
						}
					}
				}
				for (int i = 0; i < typeList.size() - 1; i++) {
					types[i] = typeList.get(i).getFId();
				}





				// Slot type ids: every type except the last, which is the grid type.
				List<String> slotTypes=new ArrayList<>();
				for (int cc = 0; cc < typeList.size() - 1; cc++) {
					slotTypes.add(typeList.get(cc).getFId());
				}
				boolean anyComplete = false;
				int completeDevices=0;
				// For each device, counts photos with a non-empty photolv3 other than the grid
				// type and compares that with the slot-type count. A device with some but not all
				// is rejected, and a device with none is passed over. completeDevices counts the
				// complete devices.
				for (int i = 0; i < equipmentBean.getData().size(); i++) {
					// With three types there are two slot types. A device with both is complete, a
					// device with one triggers the alert naming it, and a device with none is
					// skipped.
					EquipmentBean.DataBean device = equipmentBean.getData().get(i);
					List<String> shotTypes=new ArrayList<>();
					for (int bb = 0; bb < device.getAttachs().size(); bb++) {
						// Only non-empty photolv3 values that differ from the grid type are
						// counted.
						if (device.getAttachs().get(bb).getPhotolv3() != null && !device.getAttachs().get(bb).getPhotolv3().equals("")&&!device.getAttachs().get(bb).getPhotolv3().equals(typeList.get(typeList.size()-1).getFId())) {
							shotTypes.add(device.getAttachs().get(bb).getPhotolv3());
						}
					}
					if (shotTypes.size()!=slotTypes.size()) {
						if (shotTypes.size()>0) {
							showAlert("\"" + device.getEqmtName() + "\"" + "有照片没有拍摄完成!");
							return;
						}
					}else if (shotTypes.size()==slotTypes.size()) {
						anyComplete = true;
						completeDevices++;
					}
				}
				// Submission needs at least one complete device.
				if (!anyComplete) {
					showAlert("您还没有拍摄照片/影像");
					return;
				}
				// When only some devices are complete, the user must confirm. The same submitting guard
				// applies.
				if (completeDevices!=equipmentBean.getData().size()) {
					// Choosing "是" uploads the same list. Choosing "否" only closes the dialog.
					new AlertDialog.Builder(AcPhotoListActivity.this)
							.setMessage("该案有其他设备未拍摄完成，请确认是否提交")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (!submitting) {
										submitting = true;
										uploadFileAction(attachments);
									}
								}
							})
							.setNegativeButton("否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create()
							.show();
					return;
				}
				// All devices are complete, so the upload starts at once.
				if (!submitting) {
					submitting=true;
					uploadFileAction(attachments);
				}
				break;
			case R.id.save:
				// Save runs the server check first and saves locally only if the rent has not been
				// submitted.
				checkDataType();
				break;
			default:
				break;
			}

		}
	};

    AdapterView.OnItemClickListener piItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items the adapter reports as null are ignored.
            if (parent.getAdapter().getItem(position) == null) {
                return;
            }

			// Grid photos always take the last type's id and name, whatever tab is selected.
			currentFId = typeList.get(typeList.size() - 1).getFId();
			currentFName = typeList.get(typeList.size() - 1).getFClassName();
			BankPhoto bean = (BankPhoto) parent.getAdapter().getItem(position);
            attachmentIndex = position;
            // The "add" placeholder opens the camera. Any other item opens the preview/delete menu
            // titled with its photoname.
            if (bean.getPhototype().equalsIgnoreCase("add")) {
                captureGridPhoto();
            } else {
				optionMenuInit(2,bean.getPhotoname(),gridOptionClick);
            }
        }

    };

	/*****************
	 *
	 *  附件选择布局初始化代码
	 *
	 ****************/
	private AttachmentOperateAdapter operateAdapter;
	/**
	 * Handles the slot menu. It relies on typeIndex from the slot click and dataIndex from the
	 * selected tab.
	 */
	AdapterView.OnItemClickListener attachOptionClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			LinearLayout slot = (LinearLayout) ll_whole.getChildAt(typeIndex);
			BankPhoto tag = (BankPhoto) slot.getTag();
			// Position 1 is handled as delete and position 0 as preview.
			if (position == 1) {
				// Deleting removes the photo from the device's list in memory. The file on disk
				// stays until the folder is cleared.
				equipmentBean.getData().get(dataIndex).getAttachs().remove(tag);
				ImageView fileDefaultImage = (ImageView) slot.findViewById(R.id.fileDefaultImage);
				slot.setTag(null);
				Glide.with(AcPhotoListActivity.this).load(R.drawable.filed_attachment_pic).into(fileDefaultImage);
				haveUpdate = true;
			} else if (position == 0) {
				AttachUtils attachUtils = new AttachUtils(AcPhotoListActivity.this);
				attachUtils.previewLocalFile(tag.getPhotopath(), tag.getIntentType());
			}
			attachmentOperateDialog.dismiss();
		}
	};
	/**
	 * Handles the grid menu for the item at attachmentIndex in the current tab's adapter.
	 */
	AdapterView.OnItemClickListener gridOptionClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
			if (position == 1) {
				// The photo is read before the adapter removes it, because its name is needed to
				// find it in the device lists.
				BankPhoto bankPhoto = attachmentChooseAdapterMap.get(flag + "").getAttachList().get(attachmentIndex);
				attachmentChooseAdapterMap.get(flag + "").remove(attachmentIndex);
				// Removes every device entry with the same photoname, so save and submit no longer
				// include it.
				for (int i = 0; i < equipmentBean.getData().size(); i++) {
					for (int j = 0; j < equipmentBean.getData().get(i).getAttachs().size(); j++) {
						if (bankPhoto.getPhotoname().equals(equipmentBean.getData().get(i).getAttachs().get(j).getPhotoname())) {
							equipmentBean.getData().get(i).getAttachs().remove(j);
						}
					}
				}

				haveUpdate = true;
			} else if (position == 0) {
				BankPhoto bankPhoto = attachmentChooseAdapterMap.get(flag + "").getAttachList().get(attachmentIndex);
				AttachUtils attachUtils = new AttachUtils(AcPhotoListActivity.this);
				// A photo without a servicePath exists only locally. One with a servicePath is
				// previewed from the server.
				if (TextUtils.isEmpty(bankPhoto.getServicePath())){
					attachUtils.previewLocalFile(bankPhoto.getPhotopath(), bankPhoto.getIntentType());
				}else {
					attachUtils.previewOnlineFile(bankPhoto.getPhotoname(), bankPhoto.getServicePath(), bankPhoto.getIntentType());
				}
			}
			attachmentOperateDialog.dismiss();
		}
	};


	/**
	 * Fetches the photo types for photolv1. With no network it only toasts, and the page stays
	 * without tabs or slots.
	 */
	public void getAttachmentTypes() {
		showLoading("数据初始化中");
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("type", photolv1);

		if (MainApp.getInstance().isNetworkConnected()) {
			doAsyncJsonAction("com.ixlaren.bankapp.client.action.TaskAction$getType", paramMap);
		} else {
			hideLoading();
			showToast(getString(R.string.no_internet));
		}

	}

	/**
	 * Calls the given server action asynchronously and fills the page on success.
	 */
	private void doAsyncJsonAction(String actionName, HashMap<String, Object> paramMap) {
		try {
			ServerAdaptor.getInstance(this).doAction(1,
					actionName, paramMap, new HttpReponseListener() {

						@Override
						public void onError(ActionResponse returnObject) {
							hideLoading();
							showToast(returnObject.getMessage());
						}

						@Override
						public void onSuccess(ActionResponse returnObject) {
							// Loading is hidden after data2ui returns. data2ui closes the page
							// itself when the reply cannot be parsed.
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
	 * Copies the application's cached location. Coordinates become strings, and the address may be
	 * empty or null.
	 */
	private void getLocationInfo() {
		latitude = MainApp.getInstance().getLat() + "";
		longitude = MainApp.getInstance().getLng() + "";
		address = MainApp.getInstance().getLocationInfo();
		Logger.outPut("address = "+address+" latitude =  "+latitude+" longitude = "+longitude);
	}
	/**
	 * Opens the camera for the slot at typeIndex on device dataIndex. The result returns with
	 * request code 0.
	 */
	private void capture() {
		getLocationInfo();
		// A photo cannot be watermarked without an address, so a new location request starts and
		// the capture waits for a retry.
		if (TextUtils.isEmpty(address)) {
			Toast.makeText(context, "获取位置信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
			LocationManagerUtil.getInstance(activity).startLocation();
			return;
		}

		// Photos are written to external storage, so it has to be mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//照片目录
			File folder = new File(Constants.SAVE_IMAGE_PATH + folderName);
			if (!folder.exists()) {//如果不存在，则创建该目录
				folder.mkdirs();
			}
			SimpleDateFormat myFmt = new SimpleDateFormat("yyyyMMddHHmmss");
			String timeStr = myFmt.format(new Date(System.currentTimeMillis()));

			// The name is "B01_" + type FId + "_" + device reepId + yyyyMMddHHmmss + ".png". The
			// full path is kept in Constants.fileName for onActivityResult.
			pickPicName = "B01_"+typeList.get(typeIndex).getFId()+"_"+equipmentBean.getData().get(dataIndex).getReepId()+timeStr +".png";
			//保存全路径
			Constants.fileName = Constants.SAVE_IMAGE_PATH + folderName + "/"
					+ pickPicName;
			File file = new File(folder, pickPicName);
			Logger.outPut("file = "+file.getAbsolutePath());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri takePhotoUri;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				takePhotoUri = Uri.fromFile(file);
			} else {
				takePhotoUri = FileProvider.getUriForFile(this, "com.ixlaren.txzlapp.fileprovider", file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			intent.putExtra("orientation",0);
			// The camera writes the full image to this URI instead of returning a thumbnail.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
			//从相机返回的数据
			startActivityForResult(intent, 0);
		} else {
			Toast.makeText(this, "请先插入SD卡", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Opens the camera for a new grid photo, returning with request code 6. The location and
	 * storage checks are the same as in capture.
	 */
	private void captureGridPhoto() {
		getLocationInfo();
		if (TextUtils.isEmpty(address)) {
			Toast.makeText(context, "获取位置信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
			LocationManagerUtil.getInstance(activity).startLocation();
			return;
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//照片目录
			File folder = new File(Constants.SAVE_IMAGE_PATH + folderName);
			if (!folder.exists()) {//如果不存在，则创建该目录
				folder.mkdirs();
			}

			final DecimalFormat f = new DecimalFormat("000");
			SimpleDateFormat myFmt = new SimpleDateFormat("yyyyMMddHHmmss");
			String timeStr = myFmt.format(new Date(System.currentTimeMillis()));
			// The grid position is padded to three digits, so position 0 gives "001" before the
			// timestamp.
			pickPicName = "B01_"+currentFId+"_"+f.format(attachmentIndex+1)+timeStr +".png";
			//保存全路径
			Constants.fileName = Constants.SAVE_IMAGE_PATH + folderName + "/"
					+ pickPicName;
			File file = new File(folder, pickPicName);
			Logger.outPut("file = "+file.getAbsolutePath());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri takePhotoUri;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				takePhotoUri = Uri.fromFile(file);
			} else {
				takePhotoUri = FileProvider.getUriForFile(this, "com.ixlaren.txzlapp.fileprovider", file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			intent.putExtra("orientation",0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
			//从相机返回的数据
			startActivityForResult(intent, 6);
		} else {
			Toast.makeText(this, "请先插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds the option dialog for listType, fills the shared operateAdapter with that type's
	 * entries and shows it. The dialog is kept in attachmentOperateDialog so the item listeners
	 * can dismiss it.
	 */
	private void optionMenuInit(int listType,String title,AdapterView.OnItemClickListener onItemClickListener) {
		attachmentOperateDialog = new AttachmentOperateDialog.Builder(this)
				.setTitle(title)
				.setItems(operateAdapter, onItemClickListener).create();
		List<AttachmentOperateTypeBean> data = attachmentOperateDialog.operateData(listType);
		operateAdapter.dataNotifyChange(data);
		attachmentOperateDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera leaves no record. Any file it may have created stays in the folder.
		if (resultCode == RESULT_OK){
			switch (requestCode) {
				case 6:
					// The photo path from Constants.fileName is the one set just before the camera
					// opened.
					long length1 = new File(Constants.fileName).length();
					Logger.outPut("length = "+length1/1024+" KB");

					// The size limit is the original size times the compress percentage. 2,048,000
					// bytes is 2000 KB, and at 80 this gives 2000 * 80 / 100 = 1600 KB.
					long maxKB1 = length1 / 1024 * MainApp.getInstance().getPictureCompress() / 100;
					Logger.outPut("maxKB = "+maxKB1);
					// Source and destination are the same path, so the compressed image replaces
					// the camera file.
					BitmapUtils.CompressFileBean compressFileBean1 = new BitmapUtils.CompressFileBean.Builder()
							.setKb_max((int) maxKB1)
							.setQuality_max(MainApp.getInstance().getPictureCompress())
							.setReqWidth(800)
							.setReqHeight(800)
							.setFileSource(Constants.fileName)
							.setFileCompressed(Constants.fileName)
							.build();
					BitmapUtils.compressFile(compressFileBean1, new BitmapUtils.CompressFileCallback() {
						@Override
						public void onCompressFileFinished(File destFile, Bitmap destBitmap) {
							String formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
							Bitmap bitmap = BitmapFactory.decodeFile(destFile.getAbsolutePath());
							float appHeadWidth = 150;
							float appHeadHeight = 150;
							// A 150x150 logo is placed at (5,5) in the top-left corner.
							Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_icon);
							logoBitmap = ImageUtil.scaleWithWH(logoBitmap, appHeadWidth, appHeadHeight);
							int logoX = 5;
							int logoY = 5;
							Bitmap waterMaskImg = ImageUtil.createWaterMaskLeftTop(AcPhotoListActivity.this, bitmap, logoBitmap, logoX, logoY);

							String userName = Constants.loginname;
							String addTime = userName+ "," +formatTime;
							int fontSize_time = 30;
							float textHeight = ImageUtil.getTextHeight(addTime, fontSize_time);
							Logger.outPut("textHeight = "+textHeight);
							// Three lines are drawn bottom-right, offset by two text heights, one
							// text height and zero. From top to bottom they read user and time,
							// then address, then longitude and latitude.
							Bitmap timeBitmap = ImageUtil.drawTextToRightBottom(AcPhotoListActivity.this, waterMaskImg, addTime,
									fontSize_time, Color.WHITE, 0, (int) (textHeight*2));
							Bitmap bitmap1 = ImageUtil.drawTextToRightBottom(AcPhotoListActivity.this, timeBitmap, address,
									fontSize_time, Color.WHITE, 0, (int) textHeight);
							String geographic = "经度："+longitude+" 纬度："+latitude;

							bitmap1 = ImageUtil.drawTextToRightBottom(AcPhotoListActivity.this, bitmap1, geographic,
									fontSize_time, Color.WHITE, 0, 0);
							// The result is scaled to the watermarked size and written over the
							// same file. If writing fails, no record is added.
							Bitmap bitmap2 = BitmapUtils.compressBitmap(bitmap1, timeBitmap.getWidth(), timeBitmap.getHeight());
							boolean compressSuccess = ImageUtil.isCompressBitmapToFile(bitmap2, new File(Constants.fileName));
							if (!compressSuccess){
								Toast.makeText(AcPhotoListActivity.this,"图片压缩失败！", Toast.LENGTH_SHORT).show();
								return;
							}

							// The grid record uses currentFId as photolv3 and the current device's
							// reepId as photolv4.
							BankPhoto bankPhoto = new BankPhoto();
							SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
							String asOfDate = formatter.format(new Date(System.currentTimeMillis()));
							bankPhoto.setPhotojd(longitude);
							bankPhoto.setPhotowd(latitude);
							bankPhoto.setPhototime(asOfDate);
							bankPhoto.setPhototype("png");
							bankPhoto.setPhotoman(Constants.userId);
							bankPhoto.setAddress(address);
							bankPhoto.setPhotopath(Constants.fileName);
							bankPhoto.setPhotolv1(photolv1);
							bankPhoto.setPhotolv2("B01");
							bankPhoto.setPhotolv2name("承租人信息");
							bankPhoto.setPhotolv3(currentFId);
							bankPhoto.setAnnotation("承租人-"+currentFName);
							bankPhoto.setPhotolv4(equipmentBean.getData().get(dataIndex).getReepId());
							bankPhoto.setPhotoname(pickPicName);
							bankPhoto.setTaskId(equipmentBean.getRentId());
							System.out.print(flag);
							// Added to both the grid adapter for flag and the device's list, so
							// save and submit see it.
							attachmentChooseAdapterMap.get(flag+"").addAttachmentBean(bankPhoto);
							equipmentBean.getData().get(dataIndex).getAttachs().add(bankPhoto);
							haveUpdate = true;
						}

						@Override
						public void onCompressFileFailed(String message) {
							Toast.makeText(AcPhotoListActivity.this, "图片压缩失败", Toast.LENGTH_SHORT).show();
						}
					});
					break;
				case 0:
					long length2 = new File(Constants.fileName).length();
					Logger.outPut("length = "+length2/1024+" KB");

					long maxKB2 = length2 / 1024 * MainApp.getInstance().getPictureCompress() / 100;
					Logger.outPut("maxKB = "+maxKB2);
					BitmapUtils.CompressFileBean compressFileBean2 = new BitmapUtils.CompressFileBean.Builder()
							.setKb_max((int) maxKB2)
							.setQuality_max(MainApp.getInstance().getPictureCompress())
							.setReqWidth(800)
							.setReqHeight(800)
							.setFileSource(Constants.fileName)
							.setFileCompressed(Constants.fileName)
							.build();
					BitmapUtils.compressFile(compressFileBean2, new BitmapUtils.CompressFileCallback() {
						@Override
						public void onCompressFileFinished(File destFile, Bitmap destBitmap) {
							String formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
							Bitmap bitmap = BitmapFactory.decodeFile(destFile.getAbsolutePath());
							float appHeadWidth = 150;
							float appHeadHeight = 150;
							Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_icon);
							logoBitmap = ImageUtil.scaleWithWH(logoBitmap, appHeadWidth, appHeadHeight);
							int logoX = 5;
							int logoY = 5;
							Bitmap waterMaskImg = ImageUtil.createWaterMaskLeftTop(AcPhotoListActivity.this, bitmap, logoBitmap, logoX, logoY);

							String userName = Constants.loginname;
							String addTime = userName+ "," +formatTime;
							int fontSize_time = 30;
							float textHeight = ImageUtil.getTextHeight(addTime, fontSize_time);
							Logger.outPut("textHeight = "+textHeight);
							Bitmap timeBitmap = ImageUtil.drawTextToRightBottom(AcPhotoListActivity.this, waterMaskImg, addTime,
									fontSize_time, Color.WHITE, 0, (int) (textHeight*2));
							Bitmap bitmap1 = ImageUtil.drawTextToRightBottom(AcPhotoListActivity.this, timeBitmap, address,
									fontSize_time, Color.WHITE, 0, (int) textHeight);
							String geographic = "经度："+longitude+" 纬度："+latitude;

							bitmap1 = ImageUtil.drawTextToRightBottom(AcPhotoListActivity.this, bitmap1, geographic,
									fontSize_time, Color.WHITE, 0, 0);
							Bitmap bitmap2 = BitmapUtils.compressBitmap(bitmap1, timeBitmap.getWidth(), timeBitmap.getHeight());
							boolean compressSuccess = ImageUtil.isCompressBitmapToFile(bitmap2, new File(Constants.fileName));
							if (!compressSuccess){
								Toast.makeText(AcPhotoListActivity.this,"图片压缩失败！", Toast.LENGTH_SHORT).show();
								return;
							}

							// A slot photo takes its type from typeList at typeIndex, the slot
							// clicked before capture.
							CollectBean attachmentBean = typeList.get(typeIndex);
							BankPhoto bankPhoto = new BankPhoto();
							SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
							String asOfDate = formatter.format(new Date(System.currentTimeMillis()));
							bankPhoto.setPhotojd(longitude);
							bankPhoto.setPhotowd(latitude);
							bankPhoto.setPhototime(asOfDate);
							bankPhoto.setPhototype("png");
							bankPhoto.setPhotoman(Constants.userId);
							bankPhoto.setAddress(address);
							bankPhoto.setPhotopath(Constants.fileName);
							bankPhoto.setPhotolv1(photolv1);
							bankPhoto.setPhotolv2("B01");
							bankPhoto.setPhotolv2name("承租人信息");
							bankPhoto.setPhotolv3(attachmentBean.getFId());
							bankPhoto.setPhotolv4(equipmentBean.getData().get(dataIndex).getReepId());
							bankPhoto.setPhotoname(pickPicName);
							bankPhoto.setAnnotation("承租人-"+"设备照片");
							bankPhoto.setTaskId(equipmentBean.getRentId());

							// Added to the device's list so dealChecked finds it again after a tab
							// change.
							equipmentBean.getData().get(dataIndex).getAttachs().add(bankPhoto);

							ImageView fileDefaultImage = (ImageView) ll_whole.getChildAt(typeIndex).findViewById(R.id.fileDefaultImage);
							// The tag marks the slot as taken, so the next tap opens the menu
							// instead of the camera.
							ll_whole.getChildAt(typeIndex).setTag(bankPhoto);
							Glide.with(AcPhotoListActivity.this).load(new File(bankPhoto.getPhotopath())).placeholder(new ColorDrawable(getResources().getColor(R.color.white1))).into(fileDefaultImage);
							haveUpdate = true;
						}

						@Override
						public void onCompressFileFailed(String message) {
							Toast.makeText(AcPhotoListActivity.this, "图片压缩失败", Toast.LENGTH_SHORT).show();
						}
					});
					break;
				default:
					break;
			}

		}
	}

}

/*
 * Shows one past handover record: a header with rent code, customer name and date, and a row of
 * tabs with one tab per equipment entry. Choosing a tab fills the equipment fields. initView finds
 * the views. initData reads the EquipmentHistoryBean from the "bean" extra, fills the header and
 * calls data2ui, which builds the tabs and selects the first. Selecting a tab clears both photo
 * containers and calls dealChecked with the tab's position, which indexes the bean's data list.
 */
package com.ixlaren.txzlapp.function.equipment.activity;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.utils.DensityUtil;
import com.ixlaren.txzlapp.common.utils.attach.AttachUtils;
import com.ixlaren.txzlapp.function.clientvisit.activity.BaseLocationActivity;
import com.ixlaren.txzlapp.function.clientvisit.service.PhotoListSQLiteDAOImpl;
import com.ixlaren.txzlapp.function.equipment.bean.EquipmentHistoryBean;
import com.ixlaren.txzlapp.ui.util.Logger;

import java.util.UUID;

public class EquipmentHistoryDetActivity extends BaseLocationActivity {

	private LinearLayout ll_whole;
	private LinearLayout ll_by;
	private EquipmentHistoryBean equipmentBean;
	private TextView rentCode;
	private TextView custName;
	private TextView createDate;
	private TextView eqmtName;
	private TextView brand;
	private TextView eqmtModel;
	private TextView deviceNum;
	private RadioGroup tabs_group;
	private PhotoListSQLiteDAOImpl service;
	private AttachUtils attachUtils;

	protected void initView() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		service = new PhotoListSQLiteDAOImpl(this);
		setTitleText("交机照采集");
		setLeftBtnBack(null);
		setMainView(R.layout.oa_acphoto_history);
		ll_whole = (LinearLayout) findViewById(R.id.ll_whole);
		ll_by = (LinearLayout) findViewById(R.id.ll_by);


		rentCode = (TextView) findViewById(R.id.rentCode);
		custName = (TextView) findViewById(R.id.custName);
		createDate = (TextView) findViewById(R.id.createDate);

		eqmtName = (TextView) findViewById(R.id.eqmtName);
		brand = (TextView) findViewById(R.id.brand);
		eqmtModel = (TextView) findViewById(R.id.eqmtModel);
		deviceNum = (TextView) findViewById(R.id.deviceNum);

		tabs_group = (RadioGroup) findViewById(R.id.tabs_group);
		ll_whole = (LinearLayout) findViewById(R.id.ll_whole);
		
	}

	protected void initData() {
		equipmentBean = getIntent().getParcelableExtra("bean");

		Logger.outPut("equipmentBean = " + equipmentBean.toString());

		rentCode.setText(equipmentBean.getRentCode());
		custName.setText(equipmentBean.getCustName());
		createDate.setText(equipmentBean.getCreateDate());

		attachUtils = new AttachUtils(this);
		data2ui();

	}

	/**
	 * Position of the checked tab, which is also the index into equipmentBean.getData().
	 */
	private int dataIndex;

	private void data2ui() {

		RadioGroup.LayoutParams linearParams = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		int margin = DensityUtil.dip2px(this, 10.0F);
		linearParams.setMargins(margin, margin, margin, margin);
		// One radio button per data entry, added in list order so a child's position matches its
		// entry's index.
		for (EquipmentHistoryBean.DataBean dataBean : equipmentBean.getData()) {
			RadioButton radioButton = (RadioButton) LayoutInflater.from(this)
					.inflate(R.layout.a1_shengpi_radiobutton_path, null);
			radioButton.setText(dataBean.getEqmtName());
			// The id comes from a random UUID's hash. The listener finds the button by this id and
			// then uses the button's child position, not the id, to pick the entry.
			radioButton.setId(Math.abs(UUID.randomUUID().hashCode()));

			tabs_group.addView(radioButton, linearParams);
		}

		// The listener is attached before the first button is checked below, so that initial check
		// already fills the equipment fields.
		tabs_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {

						ll_whole.removeAllViews();
						ll_by.removeAllViews();

						View radioButton = group.findViewById(checkedId);
						// This position matches the data index as long as tabs_group holds only
						// the buttons added above.
						dataIndex = group.indexOfChild(radioButton);
						dealChecked(dataIndex);
					}
				});
		RadioButton rb = (RadioButton) tabs_group.getChildAt(0);
		rb.setChecked(true);
	}

	private void dealChecked(int dataIndex) {
		EquipmentHistoryBean.DataBean dataBean = equipmentBean.getData().get(
				dataIndex);
        eqmtName.setText(dataBean.getEqmtName());
		brand.setText(dataBean.getBrand());
		eqmtModel.setText(dataBean.getEqmtModel());
		deviceNum.setText(dataBean.getDeviceNum());

		// Each child of ll_whole has its tag cleared and its image reset to the default attachment
		// picture.
		for (int i = 0; i < ll_whole.getChildCount(); i++) {
			ImageView imageView = (ImageView) ll_whole.getChildAt(i)
					.findViewById(R.id.fileDefaultImage);
			ll_whole.getChildAt(i).setTag(null);

			Glide.with(this).load(R.drawable.filed_attachment_pic)
					.into(imageView);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen, and the key is then still passed on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}

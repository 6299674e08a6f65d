/*
 * Collects enterprise customer details and sends them to the server as one action call. Tapping
 * either date field opens a date picker and writes the chosen text back into that field. Tapping
 * the title bar's submit button needs a non-empty enterprise name and must pass the frequent-tap
 * check. It then builds a parameter map from every field plus Constants.userId and calls
 * doAsyncJsonAction. On success the screen finishes with result code 3, which
 * CustomerManagementActivity uses to reload its enterprise list.
 */
package com.ixlaren.txzlapp.function.management.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.BaseActivity;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.common.http.ActionResponse;
import com.ixlaren.txzlapp.common.http.HttpReponseListener;
import com.ixlaren.txzlapp.common.http.ServerAdaptor;
import com.ixlaren.txzlapp.common.view.timepicker.CustomDatePicker;
import com.ixlaren.txzlapp.ui.util.DoubleClickUtil;
import com.ixlaren.txzlapp.ui.util.ToastUtils;

import java.util.HashMap;

public class EnterpriseAddActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Only custName is required. The other fields are sent as typed, including empty strings.
	 */
	private EditText custName,idcard,accountLicense,licenseKey,address,businessLicense;
	private TextView startDate,endDate;
	private boolean submitting=false;//是否正在提交
	@Override
	protected void initView() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);  
		setTitleText("新增企业");
		setLeftBtnBack(null);
		setRightBtnText("提交", this);
		View v=getLayoutInflater().inflate(R.layout.enterprise_add, null);
		ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mainView.addView(v,layoutParams);
		custName = (EditText) findViewById(R.id.custName);
		idcard= (EditText) findViewById(R.id.idcard);
		accountLicense = (EditText) findViewById(R.id.accountLicense);
		licenseKey = (EditText) findViewById(R.id.licenseKey);
		address = (EditText) findViewById(R.id.address);
		businessLicense = (EditText) findViewById(R.id.businessLicense);
		startDate = (TextView) findViewById(R.id.startDate);
		startDate.setOnClickListener(this);
		endDate = (TextView) findViewById(R.id.endDate);
		endDate.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}
	/** 日期选择与提交按钮的点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//日期
		case R.id.startDate:
			// A new picker is created on each tap. Its handler only copies the chosen text into
			// startDate, and the request map later reads it from there.
			CustomDatePicker  mDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
				@Override
				public void handle(String time) { // 回调接口，获得选中的时间
					startDate.setText(time);
				}
			});
			mDatePicker.showSpecificTime(false);
			// The field's current text is passed to show, so an earlier choice is handed back to
			// the picker.
			mDatePicker.show(startDate.getText().toString());
			break;
		case R.id.endDate:
			// Reuses the mDatePicker variable declared in the startDate case, which Java allows
			// because all cases share the switch block's scope.
			mDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
				@Override
				public void handle(String time) { // 回调接口，获得选中的时间
					endDate.setText(time);
				}
			});
			mDatePicker.showSpecificTime(false);
			mDatePicker.show(endDate.getText().toString());
			break;
		case R.id.right_btn:
			// An empty name shows a toast and returns before the tap check and before any request
			// is built.
			if(custName.getText().toString()==null||"".equals(custName.getText().toString())){
				Toast.makeText(this, "企业名称不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			if (DoubleClickUtil.isDoubleClick(2000)) {
				ToastUtils.showToast(this, "请勿点击太频繁！");
				return;
			}
			// Dates go in as the text shown in the two TextViews, not as parsed date values.
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("custName", custName.getText().toString());
			map.put("idcard", idcard.getText().toString());
			map.put("accountLicense", accountLicense.getText().toString());
			map.put("licenseKey", licenseKey.getText().toString());
			map.put("address", address.getText().toString());
			map.put("businessLicense", businessLicense.getText().toString());
			map.put("startDate", startDate.getText().toString());
			map.put("endDate", endDate.getText().toString());
			map.put("userid", Constants.userId);
			// submitting stays true until the request ends, so taps during a pending submit send nothing.
			if(!submitting){
				submitting=true;
				doAsyncJsonAction("com.ixlaren.bankapp.client.action.CustomerAction$addCucoCustomer", map);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Every exit path clears submitting and hides the loading view. Otherwise submit would stay blocked.
	 */
	private void doAsyncJsonAction(String actionName, final HashMap<String, Object> params) {
		try {
			showLoading("提交中");
			ServerAdaptor.getInstance(this).doAction(1, actionName, params,
					new HttpReponseListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							submitting=false;
							hideLoading();
							setResult(3);
							EnterpriseAddActivity.this.finish();
							
						}

						@Override
						public void onError(ActionResponse returnObject) {
							submitting=false;
							hideLoading();
							showToast(returnObject.getMessage());
						}
					});
		} catch (Exception e) {
			submitting=false;
			hideLoading();
			e.printStackTrace();
			Toast.makeText(this, "erro", Toast.LENGTH_LONG).show();
		}
	}

}

/*
 * Shows one enterprise customer as read-only, filling each text view from the EnterpriseBean
 * passed in the launching intent under the key "bean".
 */
package com.ixlaren.txzlapp.function.management.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.BaseActivity;
import com.ixlaren.txzlapp.function.management.bean.EnterpriseBean;

public class EnterpriseDetActivity extends BaseActivity {
	private EnterpriseBean bean;
	private TextView custName,idcard,accountLicense,licenseKey,address,businessLicense,date;
	@Override
	protected void initView() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);  
		setTitleText("企业详情");
		setLeftBtnBack(null);
		View v=getLayoutInflater().inflate(R.layout.enterprise_detail, null);
		ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mainView.addView(v,layoutParams);
		// The intent must carry a serializable EnterpriseBean under "bean". Every field below is
		// read from it without a check.
		bean=(EnterpriseBean) getIntent().getSerializableExtra("bean");
		custName = (TextView) findViewById(R.id.custName);
		custName.setText(bean.getCustName());
		// Each view is disabled after filling so the screen stays display-only, even if the layout
		// uses editable widgets.
		custName.setEnabled(false);
		idcard= (TextView) findViewById(R.id.idcard);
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
		businessLicense = (TextView) findViewById(R.id.businessLicense);
		businessLicense.setText(bean.getBusinessLicense());
		businessLicense.setEnabled(false);
		date = (TextView) findViewById(R.id.date);
		// Start and end dates share one view, joined by the separator " 至 " with a space on each
		// side.
		date.setText(bean.getStartDate()+" 至 "+bean.getEndDate());
		date.setEnabled(false);
	}

	@Override
	protected void initData() {
		
	}

}

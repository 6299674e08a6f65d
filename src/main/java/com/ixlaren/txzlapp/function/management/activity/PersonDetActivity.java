/*
 * Shows one personal customer as read-only from the PersonageBean passed in the intent under
 * "bean": the name, the ID type label and the ID number, each disabled after filling.
 */
package com.ixlaren.txzlapp.function.management.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.BaseActivity;
import com.ixlaren.txzlapp.function.management.bean.PersonageBean;

public class PersonDetActivity extends BaseActivity {
	private PersonageBean bean;
	private TextView idtype,idcard,custName;
	@Override
	protected void initView() {
		setTitleText("客户详情");
		setLeftBtnBack(null);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
		View v=getLayoutInflater().inflate(R.layout.personage_detail, null);
		ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mainView.addView(v,layoutParams);
		// The intent must carry a serializable PersonageBean under "bean". Its getters are called
		// without a check.
		bean=(PersonageBean) getIntent().getSerializableExtra("bean");
		custName = (TextView) findViewById(R.id.custName);
		custName.setText(bean.getCustName());
		custName.setEnabled(false);
		idtype= (TextView) findViewById(R.id.idtype);
		// Shows the bean's flag in the ID type view, as PersonAddActivity shows TypeBean flags
		// there.
		idtype.setText(bean.getFlag());
		idtype.setEnabled(false);
		idcard = (TextView) findViewById(R.id.idcard);
		idcard.setText(bean.getIdcard());
		idcard.setEnabled(false);
	}
	@Override
	protected void initData() {
	}

}

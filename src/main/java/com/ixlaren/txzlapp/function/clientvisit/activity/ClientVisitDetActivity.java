/*
 * Read-only detail screen for one client visit task: it shows the name, code and creation date of
 * the ClientVisitBean passed in the intent under the key bean, and hands that same bean to
 * CollectListActivity when the start area is tapped.
 */
package com.ixlaren.txzlapp.function.clientvisit.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.BaseActivity;
import com.ixlaren.txzlapp.function.clientvisit.bean.ClientVisitBean;

public class ClientVisitDetActivity extends BaseActivity {
	private TextView custName;// 客户名称
	private TextView custCode;// 客户编号
	private TextView createDate;// 创建时间
	private RelativeLayout startcollect;
	private ClientVisitBean bean;

	@Override
	protected void initView() {
		// FLAG_SECURE keeps the window out of screenshots and non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setTitleText("客户拜访");
		setLeftBtnBack(null);
		View view = getLayoutInflater().inflate(R.layout.clientvisit_detail, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mainView.addView(view, params);
		// The bean must be in the intent; the text calls below use it without a null check.
		bean = getIntent().getParcelableExtra("bean");
		custName = (TextView) findViewById(R.id.custName);
		custName.setText(bean.getCustName());
		// Disabled so the fields are display only.
		custName.setEnabled(false);
		custCode = (TextView) findViewById(R.id.custCode);
		custCode.setText(bean.getCustCode());
		custCode.setEnabled(false);
		createDate = (TextView) findViewById(R.id.createDate);
		createDate.setText(bean.getCreateDate());
		createDate.setEnabled(false);
		startcollect = (RelativeLayout) findViewById(R.id.startcollect);
		startcollect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes the same parcelable bean on under the same key.
				startActivity(new Intent(ClientVisitDetActivity.this, CollectListActivity.class).putExtra("bean", bean));
			}
		});
	}

	@Override
	protected void initData() {

	}
}

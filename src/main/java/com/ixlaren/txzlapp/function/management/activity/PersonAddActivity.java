/*
 * Adds a personal customer. On opening it fetches the list of ID types from the server, shows the
 * first as the default and lets the user pick another from a dialog. The ID type view holds the
 * chosen label as its text and the matching code as its tag. Submitting checks for frequent taps
 * and three non-empty fields, then sends the name, the tag code, the ID number and
 * Constants.userId. On success the screen finishes with result code 2, which
 * CustomerManagementActivity uses to reload the personal list.
 */
package com.ixlaren.txzlapp.function.management.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.BaseActivity;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.common.http.ActionResponse;
import com.ixlaren.txzlapp.common.http.IxlarenException;
import com.ixlaren.txzlapp.common.http.HttpReponseListener;
import com.ixlaren.txzlapp.common.http.ServerAdaptor;
import com.ixlaren.txzlapp.function.management.bean.TypeBean;
import com.ixlaren.txzlapp.ui.util.DoubleClickUtil;
import com.ixlaren.txzlapp.ui.util.Logger;
import com.ixlaren.txzlapp.ui.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonAddActivity extends BaseActivity implements View.OnClickListener {
	private EditText custName,idcard;
	private TextView idtype;
	/**
	 * Replaced as a whole by the parsed server response in getIdType.
	 */
	private List<TypeBean> list=new ArrayList<TypeBean>();
	private boolean submitting=false;
	@Override
	protected void initView() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
		setTitleText("新增客户");
		setLeftBtnBack(null);
		setRightBtnText("提交", this);
		View v=getLayoutInflater().inflate(R.layout.personage_add, null);
		ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mainView.addView(v,layoutParams);
		custName = (EditText) findViewById(R.id.custName);
		idtype= (TextView) findViewById(R.id.idtype);
		idcard = (EditText) findViewById(R.id.idcard);
		// Runs during view setup, so the ID type choices arrive asynchronously, after the form is
		// already shown.
		getIdType();
	}
	private void getIdType() {
		// 证件类型选择
		Logger.outPut("getIdType");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", Constants.userId);
		try {
			ServerAdaptor.getInstance(this)
					.doAction(1,"com.ixlaren.bankapp.client.action.CustomerAction$idcardList",map,new HttpReponseListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							Logger.outPut("CustomerAction$idcardList = "+ returnObject.toString());
							hideLoading();
							// getData is turned into a string and parsed by Gson into TypeBean
							// objects. Each bean's flag becomes a label, and its code becomes the
							// value sent on submit.
							list=new Gson().fromJson(returnObject.getData().toString(), new TypeToken<List<TypeBean>>(){}.getType());
							// typeNames holds the labels and typeCodes the codes at the same index,
							// so one dialog index selects both.
							final String[] typeNames=new String[list.size()];
							final String[] typeCodes=new String[list.size()];
							for(int i=0;i<list.size();i++){
								typeNames[i]=list.get(i).getFlag();
								typeCodes[i]=list.get(i).getCode();
							}
							// With no types, idtype keeps its layout text and gets no click
							// listener, so the user cannot pick a type.
							if(list.size()==0){
			    				return;
			    			}
							
							//默认选中第一个证件类型
							idtype.setText(typeNames[0]);
							// The tag, not the text, is what onClick sends as idcardType.
							idtype.setTag(typeCodes[0]);
							idtype.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AlertDialog.Builder builder=new AlertDialog.Builder(PersonAddActivity.this);
									builder.setItems(typeNames, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// which is the tapped row. With types A and B, tapping
											// the second row gives which = 1, so the view shows
											// the label of B and holds the code of B.
											idtype.setText(typeNames[which]);
											idtype.setTag(typeCodes[which]);
										}
									}).create().show();
								}
							});
						}
						@Override
						public void onError(ActionResponse returnObject) {
							hideLoading();
							showToast(returnObject.getMessage());
						}
					});
		} catch (IxlarenException e) {
			e.printStackTrace();
			showToast(e.getMessage());
		}
	}
	@Override
	protected void initData() {

	}
	/** 点击提交按钮 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			// Here the frequent-tap check runs before the field checks.
			if (DoubleClickUtil.isDoubleClick(2000)) {
				ToastUtils.showToast(this, "请勿点击太频繁！");
				return;
			}
			if(custName.getText().toString()==null||"".equals(custName.getText().toString())){
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			// Checks the label only. The code sent is the tag set alongside it in getIdType or in
			// the dialog.
			if(idtype.getText().toString()==null||"".equals(idtype.getText().toString())){
				Toast.makeText(this, "证件类型不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			if(idcard.getText().toString()==null||"".equals(idcard.getText().toString())){
				Toast.makeText(this, "证件号码不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("custName", custName.getText().toString());
			map.put("idcardType", idtype.getTag());
			map.put("idcard", idcard.getText().toString());
			map.put("userId", Constants.userId);
			// submitting blocks a second request while one is pending. Every callback in
			// doAsyncJsonAction clears it.
			if(!submitting){
				submitting=true;
				doAsyncJsonAction("com.ixlaren.bankapp.client.action.CustomerAction$addCupeCustomer", map);
			}
			break;
		}
	}

	private void doAsyncJsonAction(String actionName, final HashMap<String, Object> params) {
		try {
			showLoading("提交中");
			ServerAdaptor.getInstance(this).doAction(1, actionName, params,
					new HttpReponseListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							submitting=false;
							hideLoading();
							setResult(2);
							PersonAddActivity.this.finish();
						}

						@Override
						public void onError(ActionResponse returnObject) {
							// On error the form keeps its input and the flag is cleared, so
							// another submit is allowed.
							submitting=false;
							hideLoading();
							showToast(returnObject.getMessage());
						}
					});
		} catch (Exception e) {
			// Resets the flag and the loading view when starting the request throws, matching the
			// callbacks.
			submitting=false;
			hideLoading();
			e.printStackTrace();
			Toast.makeText(this, "erro", Toast.LENGTH_LONG).show();
		}
	}


}

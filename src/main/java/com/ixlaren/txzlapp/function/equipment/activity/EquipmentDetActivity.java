/*
 * Shows one handover record read-only and offers two ways to carry that record onward. initView
 * adds the detail layout into the base screen's main container and fills customer name, code and
 * date from the EquipmentBean passed in under "bean". It then wires two tiles, and each one opens
 * another screen with that same bean. initData does nothing, so all the work happens during view
 * setup.
 */
package com.ixlaren.txzlapp.function.equipment.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.BaseActivity;
import com.ixlaren.txzlapp.function.equipment.bean.EquipmentBean;

/**
 * 设备交机详情
 *
 */
public class EquipmentDetActivity extends BaseActivity {

	private RelativeLayout startcollect;
	private RelativeLayout startcollect1;
	private TextView custName, custCode, createDate;
	/**
	 * Record received from the launching list. It must be present in the intent, because initView
	 * reads from it at once.
	 */
	private EquipmentBean bean;
    @Override
    protected void initView() {
        setTitleText("设备交机");
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setLeftBtnBack(null);

        View view = getLayoutInflater().inflate(R.layout.equipment_detail, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainView.addView(view, params);

        bean = getIntent().getParcelableExtra("bean");
        custName = (TextView) findViewById(R.id.custName);
        custName.setText(bean.getRentName());
        // Disabled so the value shows as read-only, as are the other two fields.
        custName.setEnabled(false);
        custCode = (TextView) findViewById(R.id.custCode);
        custCode.setText(bean.getRentCode());
        custCode.setEnabled(false);
        createDate = (TextView) findViewById(R.id.createDate);
        createDate.setText(bean.getCreateDate());
        createDate.setEnabled(false);
        
        startcollect = (RelativeLayout) findViewById(R.id.startcollect);
        // Opens the photo list for this record and forwards the bean unchanged under the same
        // "bean" key.
        startcollect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EquipmentDetActivity.this, AcPhotoListActivity.class);
                intent.putExtra("bean",bean);
                startActivity(intent);
            }
        });
        startcollect1 = (RelativeLayout) findViewById(R.id.startcollect1);
        // Opens the data detail screen and again hands over the same bean.
        startcollect1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
        		Intent intent = new Intent(EquipmentDetActivity.this, EquipmentDataDetActivity.class);
				intent.putExtra("bean",bean);
                startActivity(intent);

            }
        });

    }

    @Override
    protected void initData() {

    }
}

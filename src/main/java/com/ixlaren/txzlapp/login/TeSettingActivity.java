/*
 * Lets the user edit two server addresses. initView fills the two fields from the "ip111" and
 * "ip222" preferences, falling back to Constants.IP_ZG and Constants.IP_TJ. The "提交" button copies
 * the trimmed text into those Constants fields and the preferences, then closes the screen.
 */
package com.ixlaren.txzlapp.login;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.BaseActivity;
import com.ixlaren.txzlapp.common.Constants;

public class TeSettingActivity extends BaseActivity {
    EditText zgIpEt;
    private SharedPreferences.Editor editor;
    private EditText tjIpEt;

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        // FLAG_SECURE keeps the window's contents out of screenshots and non-secure displays,
        // because the fields show server addresses.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        View v = getLayoutInflater().inflate(R.layout.base_setting_moa, null);
        mainView.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setTitleText("设置");
        setRightBtnText("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateButton();
            }
        });
        setLeftBtnBack(null);
        zgIpEt = (EditText) v.findViewById(R.id.tosetip);
        zgIpEt.setText(sp.getString("ip111", Constants.IP_ZG));
        zgIpEt.setSelection(zgIpEt.length());

        // This is looked up on the activity, not on v; it is found only because v was added to
        // mainView just above.
        tjIpEt = (EditText) findViewById(R.id.member_edit);
        tjIpEt.setText(sp.getString("ip222", Constants.IP_TJ));
    }

    public void updateButton() {
        // Constants is updated before saving, so screens opened afterwards in this process use the
        // new addresses at once.
        Constants.IP_ZG = zgIpEt.getText().toString().trim();
        Constants.IP_TJ = tjIpEt.getText().toString().trim();
        editor = sp.edit();
        editor.putString("ip111", Constants.IP_ZG);
        editor.putString("ip222", Constants.IP_TJ);
        // commit writes synchronously, so the values are stored before finish() closes the screen.
        editor.commit();
        finish();
    }
}

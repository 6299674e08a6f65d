/*
 * Base for screens that share one frame: a title bar with optional left and right buttons above a
 * content container. onCreate opens the shared preferences, inflates the frame and looks up its
 * views, then calls the subclass's initView and initData in that order, so both can use sp and the
 * title bar. Subclasses put their own layout into the container with setMainView and set up the
 * bar with the title and button setters. The class also keeps at most one loading dialog at a time
 * and offers toast and alert helpers; onDestroy releases LocationManagerUtil for the screen.
 */
package com.ixlaren.txzlapp.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.view.loading.LoadingDialog;
import com.ixlaren.txzlapp.ui.util.LocationManagerUtil;

public abstract class BaseActivity extends AppCompatActivity implements Keys {
    public LinearLayout leftBtn;
    public LinearLayout rightBtn;
    public RelativeLayout topView;
    public RelativeLayout mainView;
    public TextView titleTv;
    protected SharedPreferences sp;
    public ImageView iv_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        initParentView();
        initData();
    }

    /**
     * 初始化父类View
     */
    private void initParentView() {
        // FLAG_SECURE keeps every subclass screen out of screenshots and recordings.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // Subclass content goes into main_view through setMainView; a second setContentView would
        // replace this frame and leave the title bar fields pointing at detached views.
        setContentView(R.layout.base_layout);

        topView = (RelativeLayout) findViewById(R.id.top_layout);
        mainView = (RelativeLayout) findViewById(R.id.main_view);
        leftBtn = (LinearLayout) findViewById(R.id.left_btn);
        rightBtn = (LinearLayout) findViewById(R.id.right_btn);
        titleTv = (TextView) findViewById(R.id.title_tv);
        iv_left = (ImageView) findViewById(R.id.iv_left);

        // initView runs only after every frame view has been found, and initData follows it in
        // onCreate.
        initView();
    }

    protected abstract void initView();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released for every subclass, as MainActivity does in its own onDestroy.
        LocationManagerUtil.release(this);
    }

    protected abstract void initData();

    protected void setTitleText(String text) {
        titleTv.setText(text);
    }

    /**
     * A null listener installs a default that just finishes the screen.
     */
    protected void setLeftBtnBack(@Nullable View.OnClickListener listener) {
        leftBtn.setVisibility(View.VISIBLE);
        if (listener == null) {
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            leftBtn.setOnClickListener(listener);
        }
    }

    /**
     * Hides the arrow icon so only the label shows. With a null listener no handler is set here,
     * so any earlier one stays.
     */
    protected void setLeftBtnText(String label, @Nullable View.OnClickListener listener) {
        leftBtn.setVisibility(View.VISIBLE);
        iv_left.setVisibility(View.GONE);
        TextView leftBtnLabel = (TextView) findViewById(R.id.left_btn_label);
        leftBtnLabel.setText(label);
        if (listener != null) {
            leftBtn.setOnClickListener(listener);
        }
    }

    /**
     * Each call adds another child that fills the container, so calling it twice stacks the views.
     */
    protected void setMainView(View view) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mainView.addView(view, params);
    }

    /**
     * Inflating with a null parent drops the layout root's own parameters, and setMainView then
     * gives it MATCH_PARENT both ways. The returned view is for looking up views inside the new
     * content.
     */
    protected View setMainView(int resid){
        View view = getLayoutInflater().inflate(resid,null);
        setMainView(view);
        return view;
    }

    /**
     * Works like setLeftBtnText but hides no icon; a null listener leaves the button without a new
     * handler.
     */
    protected void setRightBtnText(String label,  @Nullable View.OnClickListener listener ) {
        rightBtn.setVisibility(View.VISIBLE);
        TextView rightBtnLabel = (TextView) findViewById(R.id.right_btn_label);
        rightBtnLabel.setText(label);
        if (listener != null) {
            rightBtn.setOnClickListener(listener);
        }
    }

    public void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    //loading page
    private LoadingDialog loadingDialog;

    /**
     * Resolves the string resource and hands it to showLoading(String).
     */
    public void showLoading(int messageId) {
        String message = getString(messageId);
        showLoading(message);
    }

    /**
     * Cancels any dialog still showing before making a new one, so only one exists. Neither the
     * back key nor a touch outside closes it; only hideLoading does.
     */
    public void showLoading(String message) {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
        loadingDialog = new LoadingDialog(this, message);
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
    }

    /**
     * Does nothing when no dialog is showing, and clearing the field lets the next showLoading
     * skip the cancel.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The single OK button only closes the dialog.
     */
    public void showAlert(String message){
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * The monitor is called only when the OK button closes the dialog, not when it is dismissed
     * another way. A null monitor throws when that button is pressed.
     */
    public void showAlert(String message, AlterMonitor alterMonitor){
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        alterMonitor.alterDismiss();
                    }
                }).create().show();
    }
}

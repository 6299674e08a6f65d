/*
 * Builds a consent dialog entirely in code: a centered title, a fixed-height scrolling body of
 * TIP_TEXT, and two equal-width buttons. 不同意 only dismisses and calls onDisagree. 同意 records
 * acceptance in the app's shared preference file, then dismisses and calls onAgree. What happens
 * after either choice is left to the onDialogClickListener passed in, and a null listener is
 * allowed.
 */
package com.ixlaren.txzlapp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixlaren.txzlapp.common.Constants;

/**
 * First-run privacy and terms notice. 同意 stores isFirst=false in the app preferences so it is
 * shown only until accepted; neither button leaves it open, and it cannot be cancelled otherwise.
 */
public class TipDialog extends Dialog {

    private static final String TIP_TITLE = "用户协议与隐私政策";
    private static final String TIP_TEXT = "欢迎使用本应用！在使用前，请您仔细阅读以下说明。\n\n"
            + "为向您提供业务作业功能，本应用需要收集和使用以下信息：\n\n"
            + "1. 位置信息：用于在拍摄的照片上添加地址和经纬度水印，并记录作业地点。\n"
            + "2. 相机：用于拍摄作业照片和视频。\n"
            + "3. 麦克风：用于录制作业视频时的声音。\n"
            + "4. 电话状态（设备信息）：用于识别设备，保障账号安全。\n"
            + "5. 存储：用于保存拍摄的照片、视频和下载的文件。\n\n"
            + "以上信息仅用于本应用的业务功能，只提交到您所在公司的业务服务器，不会提供给第三方。"
            + "您可以在系统设置中随时关闭相应权限，但相关功能将无法使用。\n\n"
            + "点击“同意”即表示您已阅读并同意上述内容。";

    private onDialogClickListener listener;

    public TipDialog(Context context, onDialogClickListener listener) {
        super(context);
        this.listener = listener;
        // With both cancel paths off, the back key and outside taps do nothing, so the user can
        // close the dialog only through its two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before setContentView, because requesting a window feature after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sizes are written in dp and converted by hand. At density 3.0, the 16 dp padding becomes
        // 48 px and the 300 dp body height becomes 900 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(getContext());
        title.setText(TIP_TITLE);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        ScrollView scrollView = new ScrollView(getContext());
        TextView content = new TextView(getContext());
        content.setText(TIP_TEXT);
        content.setTextSize(14);
        content.setTextColor(Color.DKGRAY);
        content.setPadding(0, padding, 0, padding);
        scrollView.addView(content);
        // The fixed height keeps the buttons on screen however long the text is; the text scrolls
        // inside the box instead.
        root.addView(scrollView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (300 * density)));

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button disagree = new Button(getContext());
        disagree.setText("不同意");
        Button agree = new Button(getContext());
        agree.setText("同意");
        // Zero width with weight 1 on both buttons splits the row evenly between them.
        buttons.addView(disagree, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(agree, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        setContentView(root);

        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onDisagree();
                }
            }
        });
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply makes the new value visible at once to later reads of the same
                // preferences, while the disk write happens in the background.
                getContext().getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
                        .edit().putBoolean("isFirst", false).apply();
                dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
    }

    public interface onDialogClickListener {
        void onDisagree();

        void onAgree();
    }
}

/*
 * Runs a customer follow-up visit form with three parts: yes/no questions that each have an
 * explanation field, a final summary question marked normal or abnormal with a checklist of
 * exception types, and a photo/video grid for each attachment category. Setup runs a fixed chain
 * of server requests: exception types, then questions, then photo categories. Each response builds
 * its rows into ll_whole. The shared state is questionList (answers, explanations and exception
 * codes, edited in place by the view listeners) and attachmentChooseAdapterMap (attachments per
 * category). save() writes attachments to the local database and writes the answers as JSON to
 * preferences under folderName, and both are restored the next time the screen opens. Submit
 * validates the form, zips the attachment files, uploads the zip and then sends the answers and
 * attachment metadata. On success it removes the local folder, the preferences entry and the
 * database rows.
 */
package com.ixlaren.txzlapp.function.customers.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaren.txzlapp.MainApp;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.common.http.ActionResponse;
import com.ixlaren.txzlapp.common.http.IxlarenException;
import com.ixlaren.txzlapp.common.http.HttpReponseListener;
import com.ixlaren.txzlapp.common.http.ServerAdaptor;
import com.ixlaren.txzlapp.common.utils.FileUtils;
import com.ixlaren.txzlapp.common.utils.ZipUtil;
import com.ixlaren.txzlapp.common.utils.attach.AttachUtils;
import com.ixlaren.txzlapp.common.view.CustomDialog;
import com.ixlaren.txzlapp.common.view.NestedGridView;
import com.ixlaren.txzlapp.function.clientvisit.activity.BaseLocationActivity;
import com.ixlaren.txzlapp.function.clientvisit.activity.VideoActivity;
import com.ixlaren.txzlapp.function.clientvisit.adapter.AttachmentOperateAdapter;
import com.ixlaren.txzlapp.function.clientvisit.adapter.PhotoGridAdapter;
import com.ixlaren.txzlapp.function.clientvisit.bean.AttachmentOperateTypeBean;
import com.ixlaren.txzlapp.function.clientvisit.bean.BankPhoto;
import com.ixlaren.txzlapp.function.clientvisit.bean.CollectBean;
import com.ixlaren.txzlapp.function.clientvisit.bean.IsSimpleBean;
import com.ixlaren.txzlapp.function.clientvisit.bean.QuestionBean;
import com.ixlaren.txzlapp.function.clientvisit.service.PhotoListSQLiteDAOImpl;
import com.ixlaren.txzlapp.function.clientvisit.view.AttachmentOperateDialog;
import com.ixlaren.txzlapp.function.customers.bean.ClickLimitUtil;
import com.ixlaren.txzlapp.function.customers.bean.CustomersBean;
import com.ixlaren.txzlapp.ui.util.BitmapUtils;
import com.ixlaren.txzlapp.ui.util.DoubleClickUtil;
import com.ixlaren.txzlapp.ui.util.ImageUtil;
import com.ixlaren.txzlapp.ui.util.LocationManagerUtil;
import com.ixlaren.txzlapp.ui.util.Logger;
import com.ixlaren.txzlapp.ui.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sp, context, activity and the loading, toast and alert helpers used throughout are not declared
 * here, so they come from BaseLocationActivity or the classes above it.
 */
public class CustomersDetActivity extends BaseLocationActivity {
    private LinearLayout ll_whole, summaryContainer;
    private ImageView save, submit;
    /**
     * photolv1 is the first-level attachment code. It is part of folderName, a key for every local
     * database query, the "type" sent when photo categories are requested, and the photolv1 stored
     * on each new attachment.
     */
    private String photolv1 = "A04", longitude, latitude, address;
    private String currentFId;
    /**
     * typeList holds the photo categories from the server. Each category's FId is the key of its
     * grid adapter in attachmentChooseAdapterMap, and save() and submit iterate this list to reach
     * every adapter.
     */
    private List<CollectBean> typeList = new ArrayList<>();
    /**
     * questionList keeps the server's order, and its last element is the summary question. An
     * answer of "0" means yes/normal, "1" means no/abnormal, and "" means unanswered.
     */
    private List<QuestionBean> questionList = new ArrayList<>();
    /**
     * exceptionTypeList is sorted by numeric code when it loads. Review turns each entry into one
     * checkbox, so the list must be filled before any summary is drawn.
     */
    private List<IsSimpleBean> exceptionTypeList = new ArrayList<>();
    private HashMap<String, PhotoGridAdapter> attachmentChooseAdapterMap = new HashMap<>();
    private PhotoListSQLiteDAOImpl service;
    /**
     * haveUpdate is set only when an attachment is added or removed, and save() clears it. While
     * it is set, leaving the screen asks whether to save. Changing an answer alone does not set
     * it.
     */
    private boolean haveUpdate = false, submitting;
    private CustomersBean customersBean;
    /**
     * folderName is the task id followed by photolv1. It is the preferences key for saved answers
     * and also the subfolder under SAVE_IMAGE_PATH that holds captured files and the upload zip.
     */
    private String folderName;
    //保存在sp中的问卷答案
    private String tempInfo;
    /**
     * attachmentOperateDialog is rebuilt each time a menu opens, for both the add menu and the
     * menu of an existing attachment, and each item listener dismisses whichever one is current.
     */
    private AttachmentOperateDialog attachmentOperateDialog;
    private AttachmentOperateAdapter operateAdapter;
    private LinearLayout ll_radio;
    private View line;
    /**
     * pickPicName is set just before the camera or video screen starts and is read back in
     * onActivityResult as the attachment's name, so only one capture can be in flight at a time.
     */
    private String pickPicName;
    /**
     * attachmentIndex is the grid position last clicked. Preview and delete use it as a list
     * index, and for the add cell it also becomes the sequence number in the new file's name.
     */
    private int attachmentIndex;
    /**
     * noAnswerCount counts the questions with num below 7 whose answer is currently "1". Raising
     * it forces the summary to abnormal, and bringing it back to zero clears the summary answer.
     */
    private int noAnswerCount = 0;
    private String currentFName;

    @Override
    protected void initView() {
        // FLAG_SECURE blocks screenshots and screen recording of this form and shows it blank in
        // the recent apps list.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // The starting intent must carry a Serializable CustomersBean under "bean". Its FuvbId
        // keys all local storage and its TypeName selects the questions and the validation rules.
        customersBean = (CustomersBean) getIntent().getSerializableExtra("bean");
        folderName = customersBean.getFuvbId() + photolv1;
        //获取保存在sp的答案
        tempInfo = sp.getString(folderName, "");
        service = new PhotoListSQLiteDAOImpl(this);
        setTitleText("客户回访");
        // The toolbar back button follows the same save prompt rule as the hardware back key.
        setLeftBtnBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (haveUpdate) {
                    showAlert();
                } else {
                    finish();
                }
            }
        });
        setMainView(R.layout.oa_coustomers_debts);

        ll_whole = (LinearLayout) findViewById(R.id.ll_whole);
        ll_radio = (LinearLayout) findViewById(R.id.ll_radio);
        line = findViewById(R.id.line);

        save = (ImageView) findViewById(R.id.save);
        save.setOnClickListener(buttonClickListener);
        submit = (ImageView) findViewById(R.id.submit);
        submit.setOnClickListener(buttonClickListener);
        //isPer为1时隐藏
        if (Constants.isPer == 1) {
            line.setVisibility(View.GONE);
            ll_radio.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initData() {
        //初始化弹出菜单相关
        operateAdapter = new AttachmentOperateAdapter(this);

        //获取经纬度
        getLocationInfo();
        //请求异常状况分类
        getIsSimple();

    }

    private void getLocationInfo() {
        // The location is read from the values cached in the application. It is read again before
        // each photo so that the watermark and the stored coordinates use the latest position.
        latitude = MainApp.getInstance().getLat() + "";
        longitude = MainApp.getInstance().getLng() + "";
        address = MainApp.getInstance().getLocationInfo();
        Logger.outPut("address = " + address + " " + "latitude =  " + latitude + " longitude = " + longitude);
    }

    /**
     * Turns the "task" array of the category response into typeList, and for each category
     * inflates a row with a title, a grid and a PhotoGridAdapter. A JSONException only logs, which
     * leaves no photo rows and therefore no categories to check on submit.
     */
    private void data2ui(ActionResponse returnObject) {
        try {
            JSONObject obj = new JSONObject((String) returnObject.getData());
            JSONArray array = obj.getJSONArray("task");
            Gson gson = new Gson();
            typeList = gson.fromJson(array.toString(), new TypeToken<List<CollectBean>>() {
            }.getType());
            if (typeList.size() != 0) {
                for (int i = 0; i < typeList.size(); i++) {
                    final CollectBean photoType = typeList.get(i);

                    View view = getLayoutInflater().inflate(R.layout.oa_prevent_money1, null);
                    TextView tv_ll_prent_debts = (TextView) view.findViewById(R.id.tv_ll_prent_debts);
                    tv_ll_prent_debts.setText(photoType.getFClassName());

                    final NestedGridView mGridFieldAttachment = (NestedGridView) view.findViewById(R.id.field_attachment_grid);
                    RelativeLayout rl_qb = (RelativeLayout) view.findViewById(R.id.rl_qb);
                    // The extra rl_qb block appears only for the category whose title is exactly
                    // "(1)所有权标签". Any other title hides it.
                    if (photoType.getFClassName().equals("(1)所有权标签")) {
                        rl_qb.setVisibility(View.VISIBLE);
                    }else {
                        rl_qb.setVisibility(View.GONE);
                    }
                    // All grids share one click listener. Each adapter carries its category's FId
                    // and name, so the listener can tell which grid was clicked.
                    mGridFieldAttachment.setOnItemClickListener(piItemClickListener);
                    PhotoGridAdapter photoAdapter = new PhotoGridAdapter(CustomersDetActivity.this);
                    photoAdapter.setFId(photoType.getFId());
                    photoAdapter.setFName(photoType.getFClassName());
                    // If two categories share an FId, the later adapter replaces the earlier one
                    // in the map, and both grids then resolve to the later adapter.
                    attachmentChooseAdapterMap.put(photoType.getFId(), photoAdapter);
                    mGridFieldAttachment.setAdapter(photoAdapter);
                    //从本地数据库获取附件
                    List<BankPhoto> attachmentBeanList = new ArrayList<>();
                    // Restores the attachments saved earlier for this task under the same
                    // photolv1, "B01" and category keys that save() writes with.
                    List<BankPhoto> savedPhotos = service.findTaskAttach(customersBean.getFuvbId(),photolv1,"B01",photoType.getFId(),"");
                    attachmentBeanList.addAll(savedPhotos);
                    // The trailing placeholder has phototype "add". piItemClickListener opens the
                    // add menu for it instead of the attachment menu.
                    BankPhoto photo = new BankPhoto();
                    photo.setPhototype("add");
                    attachmentBeanList.add(photo);
                    photoAdapter.changeDataNotify(attachmentBeanList);
                    if (Constants.isPer == 1) {
                        view.setVisibility(View.GONE);
                    }

                    ll_whole.addView(view);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the question response into questionList, merges answers saved in preferences by
     * questionId, builds a row for each question except the last, and draws the summary through
     * Review. It requests the photo categories only after all of this succeeds.
     */
    private void dealQuestions(ActionResponse returnObject) {
        try {
            JSONObject obj = new JSONObject((String) returnObject.getData());
            JSONArray array = obj.getJSONArray("task");
            Gson gson = new Gson();
            questionList = gson.fromJson(array.toString(), new TypeToken<List<QuestionBean>>() {
            }.getType());
            //从本地sp获取item的答案
            JSONObject object = null;
            List<QuestionBean> questions = new ArrayList<>();
            //判断是否有保存的数据
            if (!tempInfo.equals("")) {
                try {
                    object = new JSONObject(tempInfo);
                    // The saved JSON has the {"questions": [...]} shape that save() writes, so the
                    // same Gson type reads it back.
                    JSONArray savedArray = object.optJSONArray("questions");
                    questions = gson.fromJson(savedArray.toString(), new TypeToken<List<QuestionBean>>() {
                    }.getType());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (questionList.size() != 0) {
                for (int i = 0; i < questionList.size(); i++) {

                    final QuestionBean questionBean = questionList.get(i);
                    // The position is stored on the bean because the click handlers apply the
                    // "noAnswerCount" and summary rules only to questions with index below 7.
                    questionBean.setNum(i);
                    // The first saved entry with the same questionId provides the answer, the
                    // exception codes and the explanation. Questions the server added since the
                    // save keep their server values.
                    for (final QuestionBean bean : questions) {
                        if (bean.getQuestionId().equals(questionBean.getQuestionId())) {
                            questionBean.setAnswer(bean.getAnswer());
                            questionBean.setExceptionType(bean.getExceptionType());
                            // A missing saved explanation or the "10000" placeholder becomes an
                            // empty string, so the edit box starts blank and the validation that
                            // requires an explanation still applies.
                            if (bean.getExplain() == null || bean.getExplain().equals("10000")) {
                                questionBean.setExplain("");
                            } else {
                                questionBean.setExplain(bean.getExplain());
                            }
                            break;
                        }
                    }
                    // The last question from the server is the overall summary. Review draws it
                    // into summaryContainer, the container of the row built just before it, instead
                    // of giving it a row of its own.
                    if (questionList.size() - 1 == i) {
                        Review(questionBean);
                    } else {
                        // Each non-last question gets an oa_customers_det row with its title, a
                        // three-button radio area and an explanation box.
                        View view = getLayoutInflater().inflate(R.layout.oa_customers_det, null);
                        TextView tv_ll_prent_debts = (TextView) view.findViewById(R.id.tv_ll_prent_debts);
                        // summaryContainer is reassigned on every row, so by the time the last
                        // question is reached it points at the previous row's container, which is
                        // where Review places the summary.
                        summaryContainer = (LinearLayout) view.findViewById(R.id.ll_view);
                        LinearLayout operate_layout = (LinearLayout) view.findViewById(R.id.operate_layout);
                        LinearLayout ll_explain = (LinearLayout) view.findViewById(R.id.ll_explain);
                        final TextView tv_explain = (TextView) view.findViewById(R.id.tv_explain);
                        final EditText et_explain = (EditText) view.findViewById(R.id.et_explain);
                        tv_ll_prent_debts.setText(questionBean.getQuestionTitle());
                        et_explain.setText(questionBean.getExplain());
                        // Every keystroke copies the text into the bean, so save() and submit read
                        // the current explanation from questionList and never from the view.
                        et_explain.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                questionBean.setExplain(et_explain.getText().toString());
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        // rb_true1 is checked whenever a click on the choice that is already
                        // selected clears the answer to "", so neither yes nor no stays checked.
                        final RadioButton rb_true = (RadioButton) view.findViewById(R.id.rb_true);
                        final RadioButton rb_true1 = (RadioButton) view.findViewById(R.id.rb_true1);
                        final RadioButton rb_false = (RadioButton) view.findViewById(R.id.rb_false);
                        //判断本地保存的答案是否有值
                        if (questionBean.getAnswer().equals("0")) {
                            rb_true.setChecked(true);
                        } else if (questionBean.getAnswer().equals("1") && questionBean.getNum() < 7) {
                            rb_false.setChecked(true);
                            noAnswerCount = noAnswerCount + 1;
                        } else if (questionBean.getAnswer().equals("1") && questionBean.getNum() >= 7) {
                            rb_false.setChecked(true);
                        }

                        //添加选是的监听事件
                        rb_true.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //选中本身却答案为是
                                if (questionBean.getAnswer().equals("0")) {
                                    rb_true1.setChecked(true);
                                    questionBean.setAnswer("");
                                } else if (questionBean.getAnswer().equals("1") && questionBean.getNum() < 7) {
                                    questionBean.setAnswer("0");
                                    noAnswerCount = noAnswerCount - 1;
                                    // When the last counted "no" is removed, for example when the
                                    // count goes from 1 to 0, the summary answer is cleared and
                                    // Review redraws the summary with neither choice checked.
                                    if (noAnswerCount == 0) {
                                        questionList.get(questionList.size() - 1).setAnswer("");
                                        Review(questionList.get(questionList.size() - 1));
                                    }
                                } else {
                                    questionBean.setAnswer("0");
                                }

                            }
                        });
                        //添加选否的监听事件
                        rb_false.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //选中本身却答案为否
                                if (questionBean.getAnswer().equals("1") && questionBean.getNum() < 7) {
                                    rb_true1.setChecked(true);
                                    questionBean.setAnswer("");
                                    noAnswerCount = noAnswerCount - 1;
                                    if (noAnswerCount == 0) {
                                        questionList.get(questionList.size() - 1).setAnswer("");
                                        Review(questionList.get(questionList.size() - 1));
                                    }
                                } else if (!questionBean.getAnswer().equals("1") && questionBean.getNum() < 7) {
                                    questionBean.setAnswer("1");
                                    noAnswerCount = noAnswerCount + 1;
                                    // For the "逾期" type, when the question has a defaultValue the
                                    // explanation label shows that value instead of the generic
                                    // "说明：" label.
                                    if (questionBean.getAnswer().equals("1") && customersBean.getTypeName().equals("逾期") && questionBean.getDefaultValue() != null) {
                                        tv_explain.setText(questionBean.getDefaultValue());
                                    } else {
                                        tv_explain.setText("说明：");
                                    }
                                    // Any "no" among the first seven questions forces the summary
                                    // to abnormal. Review redraws it with abnormal checked and the
                                    // exception checklist visible.
                                    questionList.get(questionList.size() - 1).setAnswer("1");
                                    Review(questionList.get(questionList.size() - 1));
                                } else if (questionBean.getAnswer().equals("1") && questionBean.getNum() >= 7) {
                                    rb_true1.setChecked(true);
                                    questionBean.setAnswer("");
                                } else {
                                    questionBean.setAnswer("1");
                                    if (questionBean.getAnswer().equals("1") && customersBean.getTypeName().equals("逾期") && questionBean.getDefaultValue() != null) {
                                        tv_explain.setText(questionBean.getDefaultValue());
                                    } else {
                                        tv_explain.setText("说明：");
                                    }
                                }
                            }
                        });
                        ll_whole.addView(view);

                    }

                }
            }
            // This runs only when the question response parsed. After a JSONException the photo
            // categories are never requested and no grids appear.
            getAttachmentTypes();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Draws the summary question into summaryContainer, first removing whatever it drew there
     * before, so repeated calls from the click handlers replace the summary instead of stacking
     * copies. The radios and checkboxes are rebuilt from the bean each time, so they always show
     * its current state.
     */
    private void Review(final QuestionBean questionBean) {
        summaryContainer.removeAllViews();
        View view = getLayoutInflater().inflate(R.layout.oa_customers_det2, null);
        TextView tv_ll_prent_debts = (TextView) view.findViewById(R.id.tv_ll_prent_debts);
        final LinearLayout ll_view = (LinearLayout) view.findViewById(R.id.ll_view);
        LinearLayout operate_layout = (LinearLayout) view.findViewById(R.id.operate_layout);
        LinearLayout ll_explain = (LinearLayout) view.findViewById(R.id.ll_explain);
        final TextView tv_explain = (TextView) view.findViewById(R.id.tv_explain);
        final EditText et_explain = (EditText) view.findViewById(R.id.et_explain);
        tv_ll_prent_debts.setText(questionBean.getQuestionTitle());
        et_explain.setText(questionBean.getExplain());
        et_explain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                questionBean.setExplain(et_explain.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        RadioButton rb_true = (RadioButton) view.findViewById(R.id.rb_true);
        RadioButton rb_false = (RadioButton) view.findViewById(R.id.rb_false);
        // The summary reuses the yes/no radio pair, relabelled as normal and abnormal.
        rb_true.setText("正常");
        rb_false.setText("异常");
        //逾期影藏异常类型
        if (customersBean.getTypeName().equals("逾期")) {
            operate_layout.setVisibility(View.GONE);
        } else {
            operate_layout.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < exceptionTypeList.size(); i++) {
            final IsSimpleBean isSimpleBean = exceptionTypeList.get(i);
            View view1 = getLayoutInflater().inflate(R.layout.oa_false_list, null);
            CheckBox unusual = (CheckBox) view1.findViewById(R.id.unusual);
            unusual.setText(isSimpleBean.getFlag());
            // The box is checked before its listener is attached, so restoring a saved code does
            // not add it to the bean a second time.
            if (questionBean.getExceptionType().contains(isSimpleBean.getCode())) {
                unusual.setChecked(true);
            }
            unusual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking a box adds its code to the bean's exception list and unchecking
                    // removes it, so the list always mirrors the checked boxes.
                    if (isChecked) {
                        questionBean.getExceptionType().add(isSimpleBean.getCode());
                    } else {
                        questionBean.getExceptionType().remove(isSimpleBean.getCode());
                    }
                }
            });
            ll_view.addView(view1);
        }
        //判断本地保存的答案是否有值
        if (questionBean.getAnswer().equals("0")) {
            rb_true.setChecked(true);
        } else if (questionBean.getAnswer().equals("1")) {
            rb_false.setChecked(true);
            ll_view.setVisibility(View.VISIBLE);
        }

        //添加选正常的监听事件
        rb_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //仍有选否的问题时保持异常
                if (questionBean.getAnswer().equals("1") && noAnswerCount != 0) {
                    rb_false.setChecked(true);
                    ll_view.setVisibility(View.VISIBLE);
                } else {
                    ll_view.setVisibility(View.GONE);
                    // Each child of ll_view is one inflated oa_false_list row, so looking up
                    // R.id.unusual in it finds that row's checkbox.
                    for (int j = 0; j < ll_view.getChildCount(); j++) {
                        CheckBox checkBox = (CheckBox) ll_view.getChildAt(j).findViewById(R.id.unusual);
                        checkBox.setChecked(false);
                    }
                    questionBean.setAnswer("0");
                }
            }
        });
        //添加选异常的监听事件
        rb_false.setOnClickListener(new View.OnClickListener() {
            // Abnormal can always be chosen, even when no question is answered "no", and it only
            // shows the checklist and sets the answer to "1".
            @Override
            public void onClick(View v) {
                ll_view.setVisibility(View.VISIBLE);
                questionBean.setAnswer("1");
            }
        });
        summaryContainer.addView(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With unsaved attachment changes, leaving asks whether to save first. Otherwise the
            // screen closes directly. The key is consumed, so the default back handling does not
            // close the screen under the prompt.
            if (haveUpdate) {
                showAlert();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Choosing save persists everything and then closes the screen. Choosing discard closes
     * without saving, so attachments added since the last save are not recorded in the database,
     * although their files stay in the folder. Cancelling the dialog leaves the screen open.
     */
    private void showAlert() {
        CustomDialog customDialog = new CustomDialog.Builder(this).setTitle("提示")
                .setMessage("您的更改还没有保存，确定放弃么？")
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        save();
                        showToast("保存成功");
                        finish();
                    }
                }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create();
        customDialog.setCancelable(true);
        // The dialog is not shown when the activity is already finishing, because a dialog cannot
        // be attached to a window that is closing.
        if (!isFinishing())
            customDialog.show();
    }

    /**
     * The save button only persists. The submit button first saves, so the submitted attachment
     * list and the stored answers match exactly what was just written, then checks the answers and
     * attachments, and asks for confirmation before uploading.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<BankPhoto> allPhotos;
            switch (v.getId()) {
                case R.id.save:
                    save();
                    showToast("保存成功");
                    break;
                case R.id.submit:
                    //双击处理
                    if (DoubleClickUtil.isDoubleClick(2000)) {
                        ToastUtils.showToast(CustomersDetActivity.this, "请勿点击太频繁！");
                        return;
                    }

                    //非空校验
                    allPhotos = save();
                    // The checks run in order for each question and the first one that fails stops
                    // the submit with a message. Because indexOf finds this bean's own position,
                    // "index below size - 1" means any question other than the summary.
                    for (QuestionBean bean : questionList) {
                        //除最后一项和前次追踪项外，必须作答
                        if (bean.getAnswer().equals("") && questionList.indexOf(bean) < questionList.size() - 1 && !bean.getQuestionTitle().contains("前次追踪情形是否未改善")) {
                            showToast(bean.getQuestionTitle() + " 还没有确认！");
                            return;
                        }

                        //除了逾期，最后一项选异常的话，必须要填异常原因才行。
                        if (questionList.indexOf(bean) == questionList.size() - 1 && bean.getAnswer().equals("1") &&
                                bean.getExceptionType().size() == 0 && !customersBean.getTypeName().equals("逾期")) {
                            showToast(" 请选择异常原因！");
                            return;
                        }
                        // The summary must be answered, except for the "逾期" type, where it may
                        // stay empty.
                        if (questionList.indexOf(bean) == questionList.size() - 1 && !customersBean.getTypeName().equals("逾期") && bean.getAnswer().equals("")) {
                            showToast(bean.getQuestionTitle() + " 还没有确认！");
                            return;
                        }

                        //选否的话，必须要添加说明
                        if (bean.getAnswer().equals("1") && questionList.indexOf(bean) < questionList.size() - 1 && (bean.getExplain() == null || bean.getExplain().equals(""))) {
                            showToast(" 选否时，必须添加说明！");
                            return;
                        }
                        //非逾期时，前次追踪项必须添加说明
                        if (!customersBean.getTypeName().equals("逾期") && bean.getQuestionTitle().contains("前次追踪情形是否未改善") && (bean.getExplain() == null || bean.getExplain().equals(""))) {
                            showToast(bean.getQuestionTitle() + "必须添加说明！");
                            return;
                        }
                        // The summary always needs an explanation, whichever type the customer is.
                        if (questionList.indexOf(bean) == questionList.size() - 1 && (bean.getExplain() == null || bean.getExplain().equals(""))) {
                            showToast(" 请添加综合评述说明！");
                            return;
                        }
                    }
                    //非空校验
                    for (CollectBean bean : typeList) {
                        PhotoGridAdapter photoAdapter = attachmentChooseAdapterMap.get(bean.getFId());
                        if (photoAdapter.getAttachList().size() == 0) {
                            showToast(bean.getFClassName() + "没有拍摄照片，请拍摄");
                            return;
                        }
                    }


                    // Nothing is sent until the user confirms, and choosing no only closes the
                    // dialog.
                    new AlertDialog.Builder(CustomersDetActivity.this)
                            .setMessage("请确认是否提交")//设置显示的内容
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {//添加确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ClickLimitUtil adds a second rate guard to the confirm
                                    // button, separate from the 2000 ms check on the submit
                                    // button.
                                    if (!ClickLimitUtil.canClick()) {
                                        showToast("请勿点击太频繁！");
                                        return;
                                    }
                                    // submitting blocks a second upload while one is running. It is
                                    // set before the upload starts and cleared by the upload
                                    // callbacks or on an exception.
                                    if (!submitting) {
                                        submitting = true;
                                        uploadFileAction(allPhotos);
                                    }
                                }

                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {//添加返回按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }

                    }).create().show();
                    break;
            }
        }
    };

    /**
     * Records which category and which position were clicked in fields, because the menu listeners
     * run later and read them. The add cell offers a photo or a video, and any other cell opens
     * the menu for that attachment.
     */
    AdapterView.OnItemClickListener piItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A click on a position where the adapter has no item does nothing.
            if (parent.getAdapter().getItem(position) == null) {
                return;
            }
            //当前照片分类对应的grid
            currentFId = ((PhotoGridAdapter) parent.getAdapter()).getFId();
            currentFName = ((PhotoGridAdapter) parent.getAdapter()).getFName();
            BankPhoto attachment = (BankPhoto) (parent).getAdapter().getItem(position);
            attachmentIndex = position;
            if (attachment.getPhototype().equalsIgnoreCase("add")) {
                List<AttachmentOperateTypeBean> items = new ArrayList<>();
                AttachmentOperateTypeBean pickPic = new AttachmentOperateTypeBean();
                pickPic.setOperateType(getString(R.string.stringPickPic));
                items.add(pickPic);
                AttachmentOperateTypeBean pickvideo = new AttachmentOperateTypeBean();
                pickvideo.setOperateType(getString(R.string.stringPickVideo));
                items.add(pickvideo);
                attachmentOperateDialog = new AttachmentOperateDialog.Builder(CustomersDetActivity.this)
                        .setTitle(getString(R.string.stringAddAttachment))
                        .setItems(operateAdapter, addAttachItemClick)
                        .create();
                // Both menus share operateAdapter, so each time a menu opens its items replace the
                // previous menu's items.
                operateAdapter.dataNotifyChange(items);
                attachmentOperateDialog.show();
            } else {
                optionMenuInit(2, attachment.getPhotoname(), attachOptionClick);
            }
        }
    };
    //图片菜单监听
    AdapterView.OnItemClickListener attachOptionClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 1) {
                BankPhoto target = attachmentChooseAdapterMap.get(currentFId).getAttachList().get(attachmentIndex);

                if (TextUtils.isEmpty(target.getServicePath())) {
                    // Only the list entry is removed. The file stays in the folder until a
                    // successful submit deletes the whole folder.
                    attachmentChooseAdapterMap.get(currentFId).remove(attachmentIndex);
                    haveUpdate = true;
                } else {
                    showToast("该文件已经提交，无法删除");
                }
            } else if (position == 0) {
                BankPhoto target = attachmentChooseAdapterMap.get(currentFId).getAttachList().get(attachmentIndex);
                AttachUtils attachUtils = new AttachUtils(CustomersDetActivity.this);
                if (TextUtils.isEmpty(target.getServicePath())) {
                    attachUtils.previewLocalFile(target.getPhotopath(), target.getIntentType());
                } else {
                    attachUtils.previewOnlineFile(target.getPhotoname(), target.getServicePath(), target.getIntentType());
                }
            }
            attachmentOperateDialog.dismiss();
        }
    };
    //添加和拍摄监听
    AdapterView.OnItemClickListener addAttachItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            attachmentOperateDialog.dismiss();
            AttachmentOperateTypeBean operateTypeBean = (AttachmentOperateTypeBean) (parent).getAdapter().getItem(position);
            //拍摄编号
            DecimalFormat decimalFormat = new DecimalFormat("000");
            if (operateTypeBean.getOperateType().equals(getString(R.string.stringPickPic))) {

                // A photo needs an address for its watermark and metadata. When none is cached,
                // location is restarted and the user has to tap again later.
                getLocationInfo();
                if (TextUtils.isEmpty(address)) {
                    Toast.makeText(context, "获取位置信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    //启动定位，再次获取定位信息
                    LocationManagerUtil.getInstance(activity).startLocation();
                    return;
                }
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    //文件夹名字
                    File dir = new File(Constants.SAVE_IMAGE_PATH + folderName);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));

                    //B01_分类ID_序号日期.png
                    pickPicName = "B01_" + currentFId + "_" + decimalFormat.format((attachmentIndex + 1)) + date + ".png";
                    // The camera result does not carry the file path, so the full path is kept in
                    // Constants.fileName, and onActivityResult reads it from there.
                    Constants.fileName = Constants.SAVE_IMAGE_PATH + folderName + "/" + pickPicName;
                    // 创建一个文件保存照片
                    File file = new File(dir, pickPicName);
                    // 调用系统的相机
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 指定照片的存储地址
                    Uri uri = null;
                    /**
                     * 在7.0版本中，Uri出现了变化，所以要根据版本的不同动态设置Uri路径
                     */
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { //判断版本，小于7.0用原来的Uri
                        uri = Uri.fromFile(file);
                    } else {
                        //授予读取Uri的权限
                        uri = FileProvider.getUriForFile(CustomersDetActivity.this, "com.ixlaren.txzlapp.fileprovider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    //horizontal為橫向 portrait為縱向
                    intent.putExtra("orientation", 0);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // 调用相机
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(CustomersDetActivity.this, "请先插入SD卡", Toast.LENGTH_LONG).show();
                }
            } else if (operateTypeBean.getOperateType().equals(getString(R.string.stringPickVideo))) {
                // Video capture does not check for an address, so a video can be stored with an
                // empty location.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));

                    //B01_分类ID_序号日期.mp4
                    pickPicName = "B01_" + currentFId + "_" + decimalFormat.format((attachmentIndex + 1)) + date + ".mp4";
                    Intent intent = new Intent(CustomersDetActivity.this, VideoActivity.class);
                    // 创建保存视频的文件夹
                    File dir = new File(Constants.SAVE_IMAGE_PATH + folderName);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    //保存全局
                    Constants.fileName = Constants.SAVE_IMAGE_PATH + folderName + "/" + pickPicName;
                    // VideoActivity receives the target path, the duration limit and a direction,
                    // and it records straight to that path.
                    intent.putExtra("path", Constants.fileName);
                    intent.putExtra("time_limit", Constants.videoTimeLimit);
                    intent.putExtra("direction", 0);
                    startActivityForResult(intent, 1);

                } else {
                    Toast.makeText(CustomersDetActivity.this, "请先插入SD卡", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * A cancelled or failed capture returns at once and nothing is added. For a photo, the file is
     * compressed in place, stamped with a logo and three text lines, written back to the same
     * path, and only then added to the category's grid. A video is added as recorded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 当点击取消时不用执行下面的代码
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                File file = new File(Constants.fileName);
                // The size is in whole KB, truncated. For example, a 2048 KB photo with a
                // compression setting of 60 gives maxKB = 2048 * 60 / 100 = 1228.
                long length = file.length() / 1024;
                Logger.outPut("length = " + length + " KB");
                int maxKB = (int) (length * MainApp.getInstance().getPictureCompress() / 100);
                Logger.outPut("maxKB = " + maxKB);
                BitmapUtils.CompressFileBean fileBean = new BitmapUtils.CompressFileBean.Builder()
                        .setFileSource(Constants.fileName)
                        .setFileCompressed(Constants.fileName)
                        .setKb_max(maxKB)
                        .setQuality_max(MainApp.getInstance().getPictureCompress())
                        .setReqWidth(800)
                        .setReqHeight(800)
                        .build();
                BitmapUtils.compressFile(fileBean, new BitmapUtils.CompressFileCallback() {
                    @Override
                    public void onCompressFileFinished(File file, Bitmap bitmap) {
                        Log.e("debug","files = " + file.getAbsolutePath() + " " + file.exists() + " " + file.length());

                        String imageDate = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss").format(new Date(System
                                .currentTimeMillis()));
                        // 拿到照片
                        Bitmap photo = BitmapFactory.decodeFile(file.getAbsolutePath());

                        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_icon);
                        // The logo is scaled to 150 by 150 and drawn 5 pixels from the top-left
                        // corner of the photo.
                        logo = ImageUtil.scaleWithWH(logo, 150, 150);
                        photo = ImageUtil.createWaterMaskLeftTop(
                                CustomersDetActivity.this, photo, logo, 5, 5);

                        String warnText = Constants.loginname + "," + imageDate;
                        int size = 30;

                        float textHeight = ImageUtil.getTextHeight(warnText, size);
                        Logger.outPut("textHeight = " + textHeight);
                        // The three text lines stack up from the bottom-right corner: user and
                        // time at two text heights up, the address at one text height up, and the
                        // coordinates on the bottom edge.
                        photo = ImageUtil.drawTextToRightBottom(CustomersDetActivity.this, photo, warnText, size, Color.WHITE, 0, (int) (textHeight * 2));
                        //压缩时使用的尺寸
                        int photoWidth = photo.getWidth();
                        int photoHeight = photo.getHeight();
                        photo = ImageUtil.drawTextToRightBottom(CustomersDetActivity.this, photo, address, size, Color.WHITE, 0, (int) (textHeight));
                        String longLat = "经度：" + longitude + " 纬度：" + latitude;
                        photo = ImageUtil.drawTextToRightBottom(CustomersDetActivity.this, photo, longLat, size, Color.WHITE, 0, 0);

                        // The final bitmap is scaled to the size measured before the address and
                        // coordinate lines were drawn, then written over the original file. If
                        // that write fails, no attachment is added.
                        photo = BitmapUtils.compressBitmap(photo, photoWidth, photoHeight);
                        if (!ImageUtil.isCompressBitmapToFile(photo, new File(Constants.fileName))) {
                            Toast.makeText(CustomersDetActivity.this, "图片压缩失败！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // 添加到对应的集合中
                        BankPhoto photo1 = new BankPhoto();

                        /**
                         * 设置PhotoList,添加到本地图片集合中
                         */
                        String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));

                        photo1.setPhotojd(longitude);
                        photo1.setPhotowd(latitude);
                        photo1.setPhototime(date);
                        photo1.setPhototype("png");
                        photo1.setPhotoman(Constants.userId);
                        photo1.setAddress(address);
                        photo1.setPhotopath(Constants.fileName);
                        photo1.setPhotolv1(photolv1);
                        photo1.setPhotolv2("B01");
                        photo1.setPhotolv2name("承租人信息");
                        photo1.setPhotolv3(currentFId);
                        photo1.setPhotolv4("");
                        photo1.setPhotoname(pickPicName);
                        photo1.setAnnotation("承租人" + "-" + currentFName);
                        photo1.setTaskId(customersBean.getFuvbId());
                        // The category comes from currentFId, which was recorded when the grid
                        // cell was clicked before the capture started.
                        PhotoGridAdapter pListAdapter = attachmentChooseAdapterMap.get(currentFId);
                        pListAdapter.addAttachmentBean(photo1);
                        haveUpdate = true;
                    }

                    @Override
                    public void onCompressFileFailed(String error) {
                        Toast.makeText(CustomersDetActivity.this, "图片压缩失败", Toast.LENGTH_SHORT).show();
                    }
                });

                break;
            case 1:
                // A video keeps the file VideoActivity wrote. It is not compressed or stamped, and
                // it gets the same metadata as a photo except for the "mp4" type.
                BankPhoto photo2 = new BankPhoto();

                /**
                 * 设置PhotoList,添加到本地图片集合中
                 */
                String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));

                photo2.setPhotopath(Constants.fileName);
                photo2.setPhotojd(longitude);
                photo2.setPhotowd(latitude);
                photo2.setAddress(address);
                photo2.setPhototime(date);
                photo2.setPhototype("mp4");
                photo2.setPhotoman(Constants.userId);
                photo2.setPhotolv1(photolv1);
                photo2.setPhotolv2("B01");
                photo2.setPhotolv2name("承租人信息");
                photo2.setPhotolv3(currentFId);
                photo2.setPhotolv4("");
                photo2.setPhotoname(pickPicName);
                photo2.setAnnotation("承租人" + "-" + currentFName);
                photo2.setTaskId(customersBean.getFuvbId());
                PhotoGridAdapter pListAdapter = attachmentChooseAdapterMap.get(currentFId);
                pListAdapter.addAttachmentBean(photo2);
                haveUpdate = true;
                break;


        }

    }


    /**
     * 保存
     */
    private List<BankPhoto> save() {
        // Collects every category's attachments in typeList order, rewrites the local database
        // rows for this task, and stores all question state as JSON under folderName. It returns
        // the combined list that submit uploads.
        List<BankPhoto> attachmentBeanList = new ArrayList<>();
        // 用户上传的图片
        for (int i = 0; i < typeList.size(); i++) {
            PhotoGridAdapter photoAdapter = attachmentChooseAdapterMap.get(typeList.get(i).getFId());
            attachmentBeanList.addAll(photoAdapter.getAttachList());
        }

        service.savePhotoList(attachmentBeanList, customersBean.getFuvbId(), photolv1, "B01", "", "");
        //保存item选项
        Map map = new HashMap();
        // Gson serializes the whole beans, including num, explanation and exception codes.
        // dealQuestions reads back the answer, the exception codes and the explanation.
        map.put("questions", questionList);
        sp.edit().putString(folderName, new Gson().toJson(map)).apply();
        haveUpdate = false;

        return attachmentBeanList;
    }

    /**
     * 提交
     */
    private void uploadFileAction(final List<BankPhoto> allPhotos) {
        showLoading("数据提交中");

        //打包成zip上传
        String zipFileName = "clientreview_" + System.currentTimeMillis() + ".zip";
        String zipFilePath = Constants.SAVE_IMAGE_PATH + folderName + "/" + zipFileName;
        File zipFile = new File(zipFilePath);
        try {
            List<File> files = new ArrayList<>();
            for (BankPhoto photo : allPhotos) {
                files.add(new File(photo.getPhotopath()));
            }

            // Constants.fileName now holds the zip name and no longer a capture path.
            Constants.fileName = zipFileName;
            if (files.size() == 0) {
                // files has one entry per attachment, so an empty zip name is only passed along
                // with an empty list, and submitInfoAction then skips the substring that needs a
                // dot in the name.
                submitInfoAction(allPhotos, "");
            } else {
                ZipUtil.zipFiles(files, zipFile);

                try {
                    // When the upload fails, the error message from the server is shown in an
                    // alert and the local data is kept, so the user can submit again.
                    ServerAdaptor.getInstance(this).uploadFile("zip", "default_banktask_upload_path", new FileInputStream(zipFile), new HttpReponseListener() {
                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            submitting = false;
                            submitInfoAction(allPhotos, zipFileName);
                        }

                        @Override
                        public void onError(ActionResponse returnObject) {
                            submitting = false;
                            hideLoading();
                            showAlert(returnObject.getMessage());
                        }
                    });
                } catch (Exception e) {
                    submitting = false;
                    e.printStackTrace();
                    hideLoading();
                    showToast("提交失败");
                }
            }
        } catch (IOException e) {
            submitting = false;
            Log.getStackTraceString(e);
            hideLoading();
            showToast("提交失败");
        }
    }

    /**
     * Sends the task id, the zip name, one metadata map per attachment, the answers as strings,
     * and the summary's exception codes. On success it deletes the local folder, the saved answers
     * and the database rows, then closes the screen.
     */
    private void submitInfoAction(List<BankPhoto> allPhotos, String zipFileName) {
        Map map = new HashMap();
        map.put("zipName", zipFileName);
        map.put("fuvbId", customersBean.getFuvbId());

        // Each attachment's relative path is the year and month, the zip name without its
        // extension, then the file name. For example, "clientreview_1700000000000.zip" and
        // "B01_12_001" plus its timestamp and ".png" give
        // "<yyyyMM>/clientreview_1700000000000/B01_12_001" plus the same timestamp and ".png".
        SimpleDateFormat format = new SimpleDateFormat("yyyyMM", Locale.CHINA);
        String date = format.format(new Date());
        List<Map<String, Object>> attachmentData = new ArrayList<>();
        if (allPhotos.size() > 0) {
            String zipBaseName = zipFileName.substring(0, zipFileName.lastIndexOf("."));
            for (BankPhoto photo : allPhotos) {
                Map<String, Object> imgItem = new HashMap<>();
                String relaPath = date + "/" + zipBaseName + "/" + photo.getPhotoname();
                imgItem.put("relaPath", relaPath);
                imgItem.put("taskId", customersBean.getFuvbId());
                imgItem.put("name", photo.getPhotoname());
                imgItem.put("fileExt", photo.getPhototype());
                imgItem.put("longitude", photo.getPhotojd());
                imgItem.put("latitude", photo.getPhotowd());
                imgItem.put("address", photo.getAddress());
                // createUser comes from the "userName" preference, while the photo watermark uses
                // Constants.loginname.
                String loginName = sp.getString("userName", "");
                imgItem.put("createUser", loginName);
                imgItem.put("createDate", photo.getPhototime());
                imgItem.put("attv3", photo.getPhotolv3());
                imgItem.put("annotation", photo.getAnnotation());
                imgItem.put("attv2Name", photo.getPhotolv2name());
                imgItem.put("attv2", photo.getPhotolv2());
                imgItem.put("attv1", photo.getPhotolv1());
                attachmentData.add(imgItem);
            }
        }

        map.put("attachs", attachmentData);
        //获取选项字符串要发过去
        StringBuilder optionStr = new StringBuilder();
        StringBuilder exceptionTypeStr = new StringBuilder();
        List<String> data = new ArrayList<>();
        for (QuestionBean questionBean : questionList) {
            // This overwrites the bean's own explanation, so the placeholder also ends up in
            // anything saved from questionList afterwards. dealQuestions maps it back to empty on
            // load.
            if (questionBean.getExplain() == null || questionBean.getExplain().equals("")) {
                questionBean.setExplain("10000");
            }
            optionStr.append(questionBean.getQuestionId());
            optionStr.append("_");
            optionStr.append(questionBean.getAnswer());
            optionStr.append("_");
            optionStr.append(questionBean.getSort());
            optionStr.append("_");
            optionStr.append(questionBean.getExplain());
            optionStr.append(",");
            String option = questionBean.getQuestionId() + "_" + questionBean.getAnswer() + "_" + questionBean.getSort() + "_" + questionBean.getExplain();
            // Each option has the form questionId_answer_sort_explain. For example, "q3", answer
            // "1", sort 3 and no explanation give "q3_1_3_10000".
            data.add(option);
            // Only the summary question's exception codes are sent. For example, codes "2" and "5"
            // are joined as "2,5," and the trailing comma is cut below to give "2,5".
            if (questionList.indexOf(questionBean) == questionList.size() - 1) {
                for (String code : questionBean.getExceptionType()) {
                    exceptionTypeStr.append(code);
                    exceptionTypeStr.append(",");
                }
            }
        }


        map.put("options", data);

        String exceptionTypes = exceptionTypeStr.length() != 0 ? exceptionTypeStr.substring(0, exceptionTypeStr.length() - 1) : "";
        map.put("exceptionType", exceptionTypes);

        try {
            ServerAdaptor.getInstance(this).doAction(1, "com.ixlaren.bankapp.client.action.RentTaskAction$rvTaskSubmitV4", map, new HttpReponseListener() {

                @Override
                public void onSuccess(ActionResponse returnObject) {
                    // The folder, preferences entry and database rows are removed only after the
                    // server accepts the form data. A failure keeps them all for another attempt.
                    FileUtils.deleteDirWithFile(new File(Constants.SAVE_IMAGE_PATH + folderName));
                    sp.edit().remove(folderName).apply();
                    service.delete(customersBean.getFuvbId(), photolv1, "B01", "", "");
                    showToast(returnObject.getMessage());
                    hideLoading();
                    finish();
                }

                @Override
                public void onError(ActionResponse returnObject) {
                    hideLoading();
                    showToast(returnObject.getMessage());
                }
            });
        } catch (IxlarenException e) {
            e.printStackTrace();
            hideLoading();
            showToast("提交失败");
        }
    }


    /*
    异常类型
    */
    public void getIsSimple() {
        // Sends the user id and the customer type. With no network, the chain stops here and the
        // form stays empty until the screen is opened again.
        showLoading("数据初始化中");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userid", Constants.userId);
        map.put("typeName", customersBean.getTypeName());
        if (MainApp.getInstance().isNetworkConnected()) {
            doExceptionTypeAction("com.ixlaren.bankapp.client.action.RentTaskAction$exceptionTypeListV4", map);
        } else {
            hideLoading();
            showToast(getString(R.string.no_internet));
        }

    }

    /*
    问卷问题
    */
    public void getQuestion() {
        // The questions depend on the customer type, which is why the same typeName is sent here.
        showLoading("数据初始化中");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userid", Constants.userId);
        map.put("typeName", customersBean.getTypeName());
        if (MainApp.getInstance().isNetworkConnected()) {
            doQuestionAction("com.ixlaren.bankapp.client.action.QuestionnaireAction$getQuestion", map);
        } else {
            hideLoading();
            showToast(getString(R.string.no_internet));
        }

    }


    /*
    照片分类
    */
    public void getAttachmentTypes() {
        // Categories are requested by photolv1, so each category's FId lines up with the photolv3
        // of the attachments saved under it.
        showLoading("数据初始化中");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", photolv1);
        if (MainApp.getInstance().isNetworkConnected()) {
            doAsyncJsonAction("com.ixlaren.bankapp.client.action.TaskAction$getType", map);
        } else {
            hideLoading();
            showToast(getString(R.string.no_internet));
        }

    }

    /**
     * A failure at this step ends the chain, so neither the questions nor the photo categories are
     * loaded.
     */
    private void doExceptionTypeAction(String actionName, HashMap<String, Object> map) {
        try {
            ServerAdaptor.getInstance(this).doAction(1, actionName, map,
                    new HttpReponseListener() {
                        @Override
                        public void onError(ActionResponse returnObject) {
                            hideLoading();
                            showToast(returnObject.getMessage());

                        }

                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            hideLoading();
                            Gson gson = new Gson();
                            exceptionTypeList = gson.fromJson(returnObject.getData().toString(), new TypeToken<List<IsSimpleBean>>() {
                            }.getType());
                            Collections.sort(exceptionTypeList, new Comparator<IsSimpleBean>() {
                                @Override
                                public int compare(IsSimpleBean isSimpleBean, IsSimpleBean isSimpleBean2) {
                                    // Codes are compared as integers, so "10" sorts after "2",
                                    // unlike a string sort. A code that is not numeric makes
                                    // parseInt throw NumberFormatException inside this callback.
                                    return Integer.parseInt(isSimpleBean.getCode()) - Integer.parseInt(isSimpleBean2.getCode());
                                }
                            });
                            // The requests run in a fixed chain: exception types, then questions
                            // (dealQuestions ends by requesting photo categories).
                            // exceptionTypeList must already be loaded when Review builds the
                            // checklist, and the question rows are added to ll_whole before the
                            // photo grids.
                            getQuestion();
                        }

                    });
        } catch (IxlarenException e) {
            e.printStackTrace();
            hideLoading();
        }
    }


    private void doQuestionAction(String actionName, HashMap<String, Object> map) {
        try {
            ServerAdaptor.getInstance(this).doAction(1, actionName, map,
                    new HttpReponseListener() {
                        @Override
                        public void onError(ActionResponse returnObject) {
                            hideLoading();
                            showToast(returnObject.getMessage());

                        }

                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            // dealQuestions builds the rows and then starts the category request,
                            // before this hideLoading runs.
                            dealQuestions(returnObject);
                            hideLoading();
                        }

                    });
        } catch (IxlarenException e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    private void doAsyncJsonAction(String actionName, HashMap<String, Object> map) {
        try {
            ServerAdaptor.getInstance(this).doAction(1, actionName, map,
                    new HttpReponseListener() {
                        @Override
                        public void onError(ActionResponse returnObject) {
                            hideLoading();
                            showToast(returnObject.getMessage());

                        }

                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            // data2ui adds the photo category rows after the question rows that
                            // are already in ll_whole.
                            data2ui(returnObject);
                            hideLoading();
                        }
                    });
        } catch (IxlarenException e) {
            e.printStackTrace();
            hideLoading();
        }
    }


    /**
     * Builds a menu titled with the attachment's name, with items from operateData(from). Its only
     * caller passes 2, and attachOptionClick treats position 0 as preview and position 1 as
     * delete.
     */
    private void optionMenuInit(int from, String pTitle, AdapterView.OnItemClickListener itemClickListener) {
        attachmentOperateDialog = new AttachmentOperateDialog.Builder(this)
                .setTitle(pTitle)
                .setItems(operateAdapter, itemClickListener)
                .create();
        List<AttachmentOperateTypeBean> items = attachmentOperateDialog.operateData(from);
        operateAdapter.dataNotifyChange(items);
        attachmentOperateDialog.show();
    }
}

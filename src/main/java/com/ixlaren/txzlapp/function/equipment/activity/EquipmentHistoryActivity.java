/*
 * Lists the user's past handover tasks page by page, filtered by customer name, and opens a detail
 * screen for a tapped row. getPage posts the user id, page number and search text to the server,
 * and on reply parses the "task" array. A page-1 reply replaces allList, later pages append to it,
 * and the adapter always gets the whole list. Three paths call getPage: the load-more link asks
 * for the next page, while onResume and every text change ask for page 1. The fields pages and
 * tempKeyWord are shared between these paths and the reply handlers, which use them to drop
 * outdated replies and roll back failed pages.
 */
package com.ixlaren.txzlapp.function.equipment.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.BaseActivity;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.common.http.ActionResponse;
import com.ixlaren.txzlapp.common.http.IxlarenException;
import com.ixlaren.txzlapp.common.http.HttpReponseListener;
import com.ixlaren.txzlapp.common.http.ServerAdaptor;
import com.ixlaren.txzlapp.function.equipment.adapter.EquipmentHistoryAdapter;
import com.ixlaren.txzlapp.function.equipment.bean.EquipmentHistoryBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备交机历史
 *
 * 
 */
public class EquipmentHistoryActivity extends BaseActivity implements TextWatcher {

    private ListView listView;
    private EquipmentHistoryAdapter adapter;

    private EditText notice_search;
    private ImageView search_icon;

    /**
     * Holds only the most recently parsed page. allList below collects every page shown so far and
     * backs both the adapter and row taps.
     */
    private List<EquipmentHistoryBean> list = new ArrayList<EquipmentHistoryBean>();
    private ArrayList<EquipmentHistoryBean> allList = new ArrayList<EquipmentHistoryBean>();
    /**
     * Highest page loaded or being loaded. It is reset to 1 on resume and on each search change.
     */
    private int pages = 1;
    private RelativeLayout footviewRl;
    private TextView loadMoreTv;
    private ProgressBar progressBar;

    /**
     * Current search text, updated on every keystroke. Replies whose keyword no longer equals it
     * are ignored.
     */
    private String tempKeyWord = "";

    @Override
    protected void initView() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setTitleText("设备交机历史");
        setLeftBtnBack(null);
        setMainView(R.layout.personage_frag);
        listView = (ListView) findViewById(R.id.relief_charge_list);
        adapter = new EquipmentHistoryAdapter(this);
        listView.setFocusable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows map to allList by position, since the adapter is fed allList. The tapped
                // record goes to the detail screen under "bean".
                EquipmentHistoryBean reliefCharge = allList.get(position);
            	
                Intent intent = new Intent(EquipmentHistoryActivity.this, EquipmentHistoryDetailActivity.class);
                intent.putExtra("bean", reliefCharge);
                startActivity(intent);

            }
        });
        notice_search = (EditText) findViewById(R.id.notice_search);
        notice_search.addTextChangedListener(this);
        search_icon = (ImageView) findViewById(R.id.search_icon);
        
        footviewRl = (RelativeLayout) findViewById(R.id.footviewRl);
        loadMoreTv = (TextView) findViewById(R.id.loadMoreTv);
        progressBar = (ProgressBar) findViewById(R.id.xlistview_footer_progressbar);
        
        loadMoreTv.setOnClickListener(new View.OnClickListener() {
  
            @Override
            public void onClick(View v) {
                // Bumps the counter before the request, and getPage puts it back if the request
                // fails. Example: after page 2 is shown, a tap asks for page 3; a failure sets
                // pages to 2 again, so the next tap asks for page 3 once more.
                pages += 1;
                getPage(pages,tempKeyWord);
            }
        });
        
        

        // First load uses an empty keyword, which is also tempKeyWord's starting value, so its
        // reply passes the keyword check.
        getPage(pages,"");
    }

    @Override
    protected void initData() {
    
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Each time the screen comes back to the front, this requests page 1 for the current search
    	// text.
    	pages = 1;
    	getPage(pages,tempKeyWord);
    }
    
    /**
     * 获取设备交机历史列表
     */
    public void getPage(final int pages,final String keyWord) {
        // Request parameters: the user id from Constants, the page number, and the search text
        // sent as custName.
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("userid", Constants.userId);
        values.put("page", pages);
        values.put("custName", keyWord);
        // While the request runs, the footer shows the spinner instead of the load-more link.
        // Every outcome swaps them back, and a failed later page steps the counter back to the
        // last page shown.
        footviewRl.setVisibility(View.VISIBLE);
        loadMoreTv.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        
        try {
            ServerAdaptor.getInstance(this).doAction(1,
            		"com.ixlaren.bankapp.client.action.RentTaskAction$getEqTaskHistoryListV2",
            		values, new HttpReponseListener() {

                                @Override
                                public void onSuccess(ActionResponse returnObject) {
                                    // A reply for a search text that has since changed is dropped.
                                    if (!keyWord.equals(tempKeyWord)) return;
                                    hideLoading();
                                    try {
                                    	
                                        JSONObject jsonObject = new JSONObject(
                                                (String) returnObject.getData());

                                        list = new Gson().fromJson(
                                        		jsonObject.optJSONArray("task")
                                                        .toString(),
                                                new TypeToken<List<EquipmentHistoryBean>>() {}.getType());
                                        // Page 1 means a fresh list, from either a resume or a new
                                        // search, so earlier rows are thrown away before the new
                                        // ones are added.
                                        if (pages == 1) {
                                            allList.clear();
                                        }
                                        allList.addAll(list);
                                        adapter.setDataChanged(allList);
                                        loadMoreTv.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        loadMoreTv.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        if (pages > 1) EquipmentHistoryActivity.this.pages = pages - 1;
                                    }
                                }

                                @Override
                                public void onError(ActionResponse returnObject) {
                                    hideLoading();
                                    loadMoreTv.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    if (pages > 1) EquipmentHistoryActivity.this.pages = pages - 1;
                                    // The server's message is shown to the user as a toast.
                                    showToast(returnObject.getMessage());
                                }
                            });
        } catch (IxlarenException e) {
            // Thrown when the request cannot be issued. The footer and counter are restored as in
            // onError, but no message is shown.
            e.printStackTrace();
            loadMoreTv.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            if (pages > 1) EquipmentHistoryActivity.this.pages = pages - 1;
        }
    }
    

    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
    		int after) {
    	
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	// Example: typing "ab" sends one request for "a" and one for "ab". If the reply for "a"
    	// arrives second, tempKeyWord is already "ab" and that reply is dropped.
    	tempKeyWord=s.toString();
        // The search icon hides while any text is entered and returns when the box is empty.
        if(!"".equals(tempKeyWord)) {
            search_icon.setVisibility(View.GONE);
        } else {
            search_icon.setVisibility(View.VISIBLE);
        }
        pages = 1;
        getPage(1,tempKeyWord);
    }

    @Override
    public void afterTextChanged(Editable s) {
    	
    }
}

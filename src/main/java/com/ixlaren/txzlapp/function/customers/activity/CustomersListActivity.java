/*
 * Lists customers for follow-up visits page by page, filtered by the name typed into the search
 * box. Every request goes through getPage, which sends the user id, the page number and the
 * keyword. A reply for page 1 replaces allList and later pages are appended to it; both the
 * adapter and the tap handler use allList. Typing or coming back to the screen restarts at page 1,
 * the load-more footer moves on a page, and a reply for a keyword that is no longer current is
 * ignored. Tapping a row opens its detail screen, and the title button opens the history screen.
 */
package com.ixlaren.txzlapp.function.customers.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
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
import com.ixlaren.txzlapp.function.customers.adapter.CustomersAdapter;
import com.ixlaren.txzlapp.function.customers.bean.CustomersBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomersListActivity extends BaseActivity implements TextWatcher {
    private ListView listView;
    private CustomersAdapter adapter;
    /**
     * Holds only the most recently returned page; allList holds every page shown.
     */
    private List<CustomersBean> list = new ArrayList<CustomersBean>();
    private ArrayList<CustomersBean> allList = new ArrayList<CustomersBean>();
    /**
     * Highest page requested so far. It is 1 after a reset, goes up with load more, and goes back
     * down when a later page fails.
     */
    private int pages = 1;

    /**
     * 搜索
     */
    private EditText notice_search;
    private ImageView search_icon;

    /**
     * 加载更多
     */
    private RelativeLayout footviewRl;
    private TextView loadMoreTv;
    private ProgressBar progressBar;
    /**
     * Current search text. A reply is applied only while its keyword still equals this value.
     */
    private String tempKeyWord = "";

    @Override
    protected void initView() {
        getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
        setTitleText("客户回访");
        setLeftBtnBack(null);
        setRightBtnText("历史", new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomersListActivity.this, CustomersHistoryActivity.class);
                startActivity(intent);
            }
        });
        getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
        setMainView(R.layout.personage_frag);
        listView = (ListView) findViewById(R.id.relief_charge_list);
        adapter = new CustomersAdapter(this);
        listView.setFocusable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CustomersListActivity.this, CustomersDetActivity.class);
                // position indexes allList, the same list handed to the adapter.
                intent.putExtra("bean", allList.get(position));
                startActivity(intent);
            }
        });
        notice_search = (EditText) findViewById(R.id.notice_search);
        notice_search.addTextChangedListener(this);
        search_icon = (ImageView) findViewById(R.id.search_icon);
        footviewRl = (RelativeLayout) findViewById(R.id.footviewRl);
        loadMoreTv = (TextView) findViewById(R.id.loadMoreTv);
        progressBar = (ProgressBar) findViewById(R.id.xlistview_footer_progressbar);

        loadMoreTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field goes up before the request is sent, so onError has to undo it when the
                // request fails.
                pages++;
                getPage(pages, tempKeyWord);
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return to this screen: page 1 for the current search text.
        pages = 1;
        getPage(pages, tempKeyWord);
    }

    /**
     * The pages parameter shadows the field. The callbacks capture the requested page and keyword,
     * and onError writes back to the field explicitly.
     */
    public void getPage(final int pages, final String keyWord) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", Constants.userId);
        params.put("page", pages);
        params.put("custName", keyWord);
        // The footer shows the progress bar while a request is in flight. A response, success or
        // error, swaps it back to the "load more" text.
        footviewRl.setVisibility(View.VISIBLE);
        loadMoreTv.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        try {
            ServerAdaptor.getInstance(CustomersListActivity.this).doAction(1, "com.ixlaren.bankapp.client.action.RentTaskAction$getRvTaskListV4", params,
                    new HttpReponseListener() {
                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            // A reply for a keyword the search box no longer holds is dropped.
                            if (!keyWord.equals(tempKeyWord)) return;
                            try {
                                JSONObject dataObject = new JSONObject((String) returnObject.getData());
                                list = new Gson().fromJson(dataObject.optJSONArray("task").toString(), new TypeToken<List<CustomersBean>>() {
                                }.getType());
                                // Page 1 replaces the list, so a new search or a resume does not
                                // keep rows from the previous query.
                                if (pages == 1) {
                                    allList.clear();
                                }
                                allList.addAll(list);
                                adapter.setDataChanged(allList);

                                loadMoreTv.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ActionResponse returnObject) {
                            showToast(returnObject.getMessage());
                            // The failed page can be asked for again with load more.
                            loadMoreTv.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            // For example, after load more raised the field from 3 to 4, a failure
                            // sets it back to 3 and the next tap asks for page 4 again. Page 1 is
                            // never lowered, and unlike success, errors are not checked against
                            // the keyword.
                            if (pages > 1) CustomersListActivity.this.pages = pages - 1;
                        }
                    });
        } catch (IxlarenException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke sends a new page-1 request, including when the box is cleared, in which
        // case custName is sent empty.
        tempKeyWord = s.toString();
        // The search icon is hidden while the box holds text and shown again when it is empty.
        if (!"".equals(tempKeyWord)) {
            search_icon.setVisibility(View.GONE);
        } else {
            search_icon.setVisibility(View.VISIBLE);
        }
        pages = 1;

        getPage(pages, tempKeyWord);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

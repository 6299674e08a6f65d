/*
 * Lists the current user's pending factory-visit tasks page by page, filtered by customer name as
 * the user types. Tapping a row opens VisitFactoryListDetActivity with that task, and the title
 * bar's right button opens VisitFactoryHistoryActivity. getPage posts the user id, page number and
 * keyword to the server. Page 1 clears allList and later pages add to it, and the adapter gets
 * allList after each reply. Text edits and onResume reset paging to 1, while the footer's
 * load-more text moves on to the next page.
 */
package com.ixlaren.txzlapp.function.visitfactory.activity;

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
import com.ixlaren.txzlapp.function.visitfactory.adapter.VisitFactoryAdapter;
import com.ixlaren.txzlapp.function.visitfactory.bean.VisitFactoryBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitFactoryListActivity extends BaseActivity implements TextWatcher {
    private ListView listView;
    private VisitFactoryAdapter adapter;
    /**
     * Only the last page parsed; rows shown and clicked come from allList.
     */
    private List<VisitFactoryBean> list = new ArrayList();
    /**
     * All rows loaded so far across pages, in request order; the adapter displays this list.
     */
    private ArrayList<VisitFactoryBean> allList = new ArrayList<>();
    private EditText notice_search;
    private ImageView search_icon;
    private RelativeLayout footviewRl;
    private TextView loadMoreTv;
    private ProgressBar progressBar;
    /**
     * Page last asked for. onError and a send failure move it back by one when it is above 1.
     */
    private int pages = 1;
    /**
     * Latest text from the search box. Load-more and onResume search with it, and onSuccess
     * ignores replies for other keywords.
     */
    private String tempKeyWord = "";
    @Override
    protected void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setTitleText("审查访厂");
        setLeftBtnBack(null);
        setRightBtnText("历史", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VisitFactoryListActivity.this, VisitFactoryHistoryActivity.class);
                // Opened with request code 0. Whenever this screen comes back to the front,
                // onResume reloads page 1.
                startActivityForResult(intent, 0);
            }
        });
        setMainView(R.layout.personage_frag);
        listView = (ListView) findViewById(R.id.relief_charge_list);
        adapter = new VisitFactoryAdapter(this);
        listView.setFocusable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent detIntent = new Intent(VisitFactoryListActivity.this, VisitFactoryListDetActivity.class);
                // The row position indexes allList, which holds all loaded pages in display order.
                // The task is passed to the detail screen under "bean".
                detIntent.putExtra("bean", allList.get(position));
                startActivity(detIntent);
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
                // Increments before the request; on failure getPage restores the previous number,
                // so no page is skipped.
                pages++;
                getPage(pages, tempKeyWord);
            }
        });
        // The first load sends an empty keyword, the same as the initial tempKeyWord.
        getPage(pages, "");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming discards extra pages and reloads the first page for the current search text.
        pages = 1;
        getPage(pages, tempKeyWord);
    }

    /**
     * Builds the request with keys "userid", "page" and "custName"; an empty keyword is sent as an
     * empty string.
     */
    public void getPage(final int pages, final String keyWord) {
        HashMap map = new HashMap<>();
        map.put("userid", Constants.userId);
        map.put("page", pages);
        map.put("custName", keyWord);
        // The progress bar replaces the load-more text until onSuccess or onError runs.
        footviewRl.setVisibility(View.VISIBLE);
        loadMoreTv.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        try {
            ServerAdaptor.getInstance(this).doAction(1, "com.ixlaren.bankapp.client.action.TaskAction$getReTaskList", map, new HttpReponseListener() {
                @Override
                public void onSuccess(ActionResponse returnObject) {
                    // keyWord is the text this request was made for. If the box has changed since,
                    // the reply is stale and dropped; for example, a reply for "x" arriving after
                    // the text became "xy".
                    if (!keyWord.equals(tempKeyWord)) return;
                    try {
                        JSONObject object = new JSONObject((String) returnObject.getData());
                        JSONArray jsonArray = object.optJSONArray("task");
                        Gson gson = new Gson();
                        list = gson.fromJson(jsonArray.toString(),new TypeToken<List<VisitFactoryBean>>() {}.getType());
                        // A fresh search or resume replaces the list, while a load-more page is
                        // appended to it.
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
                    loadMoreTv.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // Restores the page counter so the failed page is requested again on the next
                    // tap; page 1 is never lowered.
                    if (pages > 1) VisitFactoryListActivity.this.pages = pages - 1;
                    showToast(returnObject.getMessage());
                }
            });
        } catch (IxlarenException e) {
            e.printStackTrace();
            loadMoreTv.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            if (pages > 1) VisitFactoryListActivity.this.pages = pages - 1;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String content = s.toString();
        tempKeyWord = content;
        // The search icon is hidden whenever the box has text.
        if (!("").equals(content)) {
            search_icon.setVisibility(View.GONE);
        } else {
            search_icon.setVisibility(View.VISIBLE);
        }
        // Each edit restarts at page 1, so results never mix pages from different keywords.
        pages = 1;
        getPage(pages, content);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

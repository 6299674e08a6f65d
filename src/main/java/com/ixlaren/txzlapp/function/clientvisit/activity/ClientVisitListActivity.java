/*
 * Paged, searchable list of client visit tasks for the current user. getPage posts a page number
 * and name filter to the server; a page-1 reply replaces allList and later pages are appended, and
 * allList is both what the adapter shows and what item taps index into. The field pages is the
 * last page asked for: reset to 1 on resume and on every search edit, advanced by the load more
 * text, stepped back on failure. tempKeyWord holds the latest search text so replies for older
 * text can be discarded.
 */
package com.ixlaren.txzlapp.function.clientvisit.activity;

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
import com.ixlaren.txzlapp.function.clientvisit.adapter.ClientVisitAdapter;
import com.ixlaren.txzlapp.function.clientvisit.bean.ClientVisitBean;
import com.ixlaren.txzlapp.ui.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientVisitListActivity extends BaseActivity implements TextWatcher {
	private ClientVisitAdapter adapter;
	/**
	 * Holds only the last parsed page; allList accumulates all loaded pages.
	 */
	private List<ClientVisitBean> list = new ArrayList<ClientVisitBean>();
	private ArrayList<ClientVisitBean> allList = new ArrayList<ClientVisitBean>();
	private int pages = 1;
	private ListView listView;
	private ImageView search_icon;
	private EditText notice_search;

	private RelativeLayout footviewRl;
	private TextView loadMoreTv;
	private ProgressBar progressBar;

	@Override
	protected void initView() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setTitleText("客户拜访");
		setLeftBtnBack(null);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setMainView(R.layout.personage_frag);
		listView = (ListView) findViewById(R.id.relief_charge_list);
		adapter = new ClientVisitAdapter(this);
		listView.setFocusable(false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ClientVisitListActivity.this, ClientVisitDetActivity.class);
				// Positions index allList, the same list handed to the adapter, and the bean goes
				// under the key that ClientVisitDetActivity reads.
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
		loadMoreTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Example: on page 2 a tap asks for page 3; if that fails, onError sets pages back
				// to 2, so the next tap asks for 3 again.
				pages = pages + 1;
				getPage(pages, tempKeyWord);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 for the current search text.
		pages = 1;
		getPage(pages, tempKeyWord);
	}

	/**
	 * Initialized at construction, before initView and onResume run, so the first request sends an
	 * empty custName.
	 */
	private String tempKeyWord = "";

	/**
	 * 按页和客户名称获取客户拜访任务列表
	 */
	public void getPage(final int pages, final String keyWord) {
		// Request parameters are the user id from Constants, the page number starting at 1 and the
		// name filter.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userid", Constants.userId);
		params.put("page", pages);
		params.put("custName", keyWord);
		// While a request is in flight the footer shows the spinner in place of the load more
		// text; both callbacks swap them back.
		footviewRl.setVisibility(View.VISIBLE);
		loadMoreTv.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		try {
			ServerAdaptor.getInstance(ClientVisitListActivity.this).doAction(1, "com.ixlaren.bankapp.client.action.TaskAction$getTaskListV2", params, new HttpReponseListener() {
				@Override
				public void onSuccess(ActionResponse returnObject) {
					// A reply for an older search text, answered after a later one, is dropped.
					if (!keyWord.equals(tempKeyWord)) return;
					Logger.outPut("returnObject = " + returnObject);
					// The data is a JSON string whose task array is parsed into ClientVisitBean
					// items.
					String data = (String) returnObject.getData();
					try {
						JSONObject jo = new JSONObject(data);
						list = new Gson().fromJson(jo.getJSONArray("task").toString(), new TypeToken<List<ClientVisitBean>>() {
						}.getType());
						if (pages == 1) {
							allList.clear();
						}
						// Every keystroke sends a page-1 request, and each page-1 response clears
						// the list. Replies for older keywords were dropped above, so the list
						// shows the latest keyword's results.
						allList.addAll(list);
						adapter.setDataChanged(allList);
						loadMoreTv.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// The parameter pages shadows the field, which is why the field is written through
				// ClientVisitListActivity.this; the pages > 1 test keeps it at 1 or more.
				@Override
				public void onError(ActionResponse returnObject) {
					// A page that failed to load is asked for again by the next load more.
					if (pages > 1) ClientVisitListActivity.this.pages = pages - 1;
					loadMoreTv.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					showToast(returnObject.getMessage());
				}
			});
		} catch (IxlarenException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 搜索框变化
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String content = s.toString();
		// Set before the request so onSuccess can compare the reply's keyword against it; the
		// search icon shows only while the box is empty.
		tempKeyWord = content;
		if (!"".equals(content)) {
			search_icon.setVisibility(View.GONE);
		} else {
			search_icon.setVisibility(View.VISIBLE);
		}
		pages = 1;
		getPage(pages, content);
	}

	public void afterTextChanged(Editable s) {

	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	protected void initData() {

	}
}

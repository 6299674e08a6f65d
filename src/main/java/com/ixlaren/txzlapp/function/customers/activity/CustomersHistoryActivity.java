/*
 * Shows a searchable, paged list of customer return-visit history fetched from the server. getPage
 * sends the user id, page number and keyword, and each reply fills allList, which feeds the
 * adapter. Tapping a row opens one of two detail screens, chosen by the row's version. Setup,
 * resuming the screen and typing in the search box each ask for page 1; the load-more text asks
 * for the next page. The fields pages and tempKeyWord hold the state these paths share, and
 * tempKeyWord is read again when a reply arrives.
 */
package com.ixlaren.txzlapp.function.customers.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.ixlaren.txzlapp.function.customers.adapter.CustomersHistoryAdapter;
import com.ixlaren.txzlapp.function.customers.bean.CustomersHistoryBean;
import com.ixlaren.txzlapp.ui.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户回访历史
 */
public class CustomersHistoryActivity extends BaseActivity  implements TextWatcher{
	private ListView listView;
	/**
	 * list holds only the page in the latest reply. allList gathers all loaded pages, and the
	 * adapter and the click handler index into it.
	 */
	private List<CustomersHistoryBean> list = new ArrayList<CustomersHistoryBean>();
	private ArrayList<CustomersHistoryBean> allList = new ArrayList<CustomersHistoryBean>();
	private CustomersHistoryAdapter adapter;
	private EditText notice_search;
	private ImageView search_icon;
	private RelativeLayout footviewRl;
	private TextView loadMoreTv;
	/**
	 * The last page number asked for, starting at 1. Load more raises it before sending, and
	 * onError lowers it again if that page fails.
	 */
	private int pages = 1;
	private ProgressBar progressBar;
	/**
	 * A copy of the search box text, set in onTextChanged.
	 */
	private String tempKeyWord = "";

	@Override
	protected void initView() {
		// FLAG_SECURE blocks screenshots of this screen and stops it from being shown on
		// non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		setTitleText("客户回访历史");
		setLeftBtnBack(null);
        setMainView(R.layout.personage_frag);
        listView = (ListView) findViewById(R.id.relief_charge_list);
        adapter = new CustomersHistoryAdapter(this);
        listView.setFocusable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes allList directly. Only a version equal to "new" opens
				// CustomersHistoryDetActivity; a null version or any other value opens
				// CustomersHistoryDetActivity1. Either way the bean is passed as the "bean" extra.
				if(allList.get(position).getVersion() != null && allList.get(position).getVersion().equals("new")){
					Logger.outPut("66666666666666666666");
					Intent intent = new Intent(CustomersHistoryActivity.this,
							CustomersHistoryDetActivity.class);
					intent.putExtra("bean", allList.get(position));
					startActivity(intent);
				}else{
					Logger.outPut("777777777777777777");
					Intent intent = new Intent(CustomersHistoryActivity.this,
							CustomersHistoryDetActivity1.class);
					intent.putExtra("bean", allList.get(position));
					startActivity(intent);
				}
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
				// Example: with pages 1 and 2 loaded, a tap sets pages to 3 and asks for page 3
				// with the current keyword. If that request fails, onError sets pages back to 2.
				pages++;
				getPage(pages,tempKeyWord);
			}
		});
        getPage(pages,"");
	}

	@Override
	protected void initData() {

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Going back to page 1 makes the reply clear allList, so returning to the screen reloads
		// from the start with the current keyword.
		pages = 1;
		getPage(pages,tempKeyWord);
	}
	
	/** 获取数据 */
	public void getPage(final int pages,final String keyWord) {
		// The pages parameter hides the field, and the callback sees the value passed in. So page
		// 1 replaces the list and any later page appends to it. A reply for a keyword the search
		// box no longer holds is dropped.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", Constants.userId);
		map.put("page", pages);
		map.put("custName", keyWord);
		
		// While a request is pending the load-more text is hidden and the spinner shown, so no
		// further page can be requested until a reply puts them back.
		footviewRl.setVisibility(View.VISIBLE);
		loadMoreTv.setVisibility(View.GONE);
		progressBar.setVisibility(ProgressBar.VISIBLE);
		try {
			ServerAdaptor.getInstance(this).doAction(1,"com.ixlaren.bankapp.client.action.RentTaskAction$getRvTaskHistoryListV5", map,
					new HttpReponseListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (!keyWord.equals(tempKeyWord)) return;
							try {
								JSONObject jsonObject = new JSONObject((String) returnObject.getData());
								// Gson parses only the customers array of the reply into beans.
								// list is replaced with it, and allList decides whether the rows
								// replace or add to what is shown.
								list = new Gson().fromJson(jsonObject.optJSONArray("customers").toString(), new TypeToken<List<CustomersHistoryBean>>() {
								}.getType());
								if (pages == 1) {
									allList.clear();
								}
								allList.addAll(list);
								// The adapter gets the whole accumulated list each time, not just
								// the new page.
								adapter.setDataChanged(allList);
								loadMoreTv.setVisibility(View.VISIBLE);
								progressBar.setVisibility(ProgressBar.GONE);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(ActionResponse returnObject) {
							Log.e("debug","returnObject.getMessage() = " + returnObject.getMessage());
							showToast(returnObject.getMessage());
							// The failed page can be asked for again with load more.
							loadMoreTv.setVisibility(View.VISIBLE);
							progressBar.setVisibility(ProgressBar.GONE);
							if (pages > 1) CustomersHistoryActivity.this.pages = pages - 1;
						}
					});
		} catch (IxlarenException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		// Each keystroke starts a new request for page 1. Replies that arrive later for older
		// keywords fail the keyword check in onSuccess and are ignored. The search icon is hidden
		// while the box holds text.
		tempKeyWord = s.toString();
		if(!"".equals(tempKeyWord)){
			search_icon.setVisibility(View.GONE);
		}else{
			search_icon.setVisibility(View.VISIBLE);
		}
		pages = 1;
		getPage(1,tempKeyWord);
	}

	@Override
	public void afterTextChanged(Editable s) {}

}

/*
 * Shows a searchable, paged list of enterprise customers loaded from the server. Typing in the
 * search box, becoming visible and the first lazy load each request page 1, and the footer's
 * load-more text requests the next page. Each reply is parsed into EnterpriseBean objects that
 * either replace or extend allList. The adapter displays allList, and a tapped item opens
 * EnterpriseDetActivity. tempKeyWord is set on every text change and shared with the callbacks, so
 * only replies for the box's current text are shown.
 */
package com.ixlaren.txzlapp.function.management.fragment;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.ixlaren.txzlapp.common.BaseFragment;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.common.http.ActionResponse;
import com.ixlaren.txzlapp.common.http.IxlarenException;
import com.ixlaren.txzlapp.common.http.HttpReponseListener;
import com.ixlaren.txzlapp.common.http.ServerAdaptor;
import com.ixlaren.txzlapp.function.management.activity.EnterpriseDetActivity;
import com.ixlaren.txzlapp.function.management.adapter.EnterpriseAdapter;
import com.ixlaren.txzlapp.function.management.bean.EnterpriseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EnterpriseFragment extends BaseFragment implements TextWatcher {

	private EditText notice_search;
	private ListView listView;
	private EnterpriseAdapter adapter;
	/**
	 * Holds only the latest parsed page; allList is the running total across pages.
	 */
	private List<EnterpriseBean> list = new ArrayList<EnterpriseBean>();
	private ArrayList<EnterpriseBean> allList = new ArrayList<EnterpriseBean>();
	private RelativeLayout footviewRl;
	private TextView loadMoreTv;
	private ProgressBar progressBar;
	private int pages = 1;
	private String tempKeyWord = "";
	private ImageView search_icon;

	@Override
	protected void init() {
		listView = (ListView) findViewById(R.id.relief_charge_list);
		adapter = new EnterpriseAdapter(getActivity());
		listView.setFocusable(false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						EnterpriseDetActivity.class);
				// The position maps into allList because the adapter was given allList.
				intent.putExtra("bean", allList.get(position));
				getActivity().startActivity(intent);
			}
		});

		notice_search = ((EditText) findViewById(R.id.notice_search));
		notice_search.addTextChangedListener(this);
		search_icon = (ImageView) findViewById(R.id.search_icon);

		footviewRl = (RelativeLayout) findViewById(R.id.footviewRl);
		loadMoreTv = (TextView) findViewById(R.id.loadMoreTv);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_footer_progressbar);
		loadMoreTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pages advances before the response arrives and steps back if the request fails.
				pages++;
				getPage(pages, tempKeyWord);
			}
		});

	}

	@Override
	protected void lazyLoad() {
		// The keyword is empty here, so the reply is kept only while tempKeyWord is still empty
		// too.
		getPage(pages, "");
	}

	@Override
	public void visibleToUser() {
		// Reloads from page 1 using whatever text is in the search box.
		pages = 1;
		getPage(pages, tempKeyWord);
	}

	/**
	 * The parameter pages shadows the field and is captured by the callback to choose clear or
	 * append. On error, loadMoreTv shows again and a failed later page is asked for again next time.
	 */
	public void getPage(final int pages, final String keyWord) {
		// The server receives the user id, the page number starting at 1 and the customer-name
		// filter, which is empty for no filter.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid", Constants.userId);
		map.put("page", pages);
		map.put("custName", keyWord);
		footviewRl.setVisibility(View.VISIBLE);
		// Hiding the load-more text while the progress bar shows prevents a second click from
		// requesting another page until this one ends.
		loadMoreTv.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		try {
			ServerAdaptor.getInstance(getActivity()).doAction(
					1,
					"com.ixlaren.bankapp.client.action.CustomerAction$cucoCustomerList",
					map, new HttpReponseListener() {

						@Override
						public void onSuccess(ActionResponse returnObject) {
							hideLoading();
							if (!keyWord.equals(tempKeyWord)) return;
							Gson gson = new Gson();
							// The string form of the response data is parsed as a JSON array of
							// beans, replacing the previous page held in list.
							list = gson.fromJson((returnObject.getData())
									.toString(),
									new TypeToken<List<EnterpriseBean>>() {
									}.getType());
							// Page 1 replaces the shown rows and later pages append. A reply for a
							// keyword no longer in the search box was dropped above.
							if(pages == 1){
								allList.clear();
							}
							allList.addAll(list);
							adapter.setDataChanged(allList);
							loadMoreTv.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);

						}

						@Override
						public void onError(ActionResponse returnObject) {
							hideLoading();
							loadMoreTv.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
							// The pages > 1 test keeps the field from dropping below 1 when page 1
							// fails.
							if (pages > 1) EnterpriseFragment.this.pages = pages - 1;
							showToast(returnObject.getMessage());
						}
					});
		} catch (IxlarenException e) {
			e.printStackTrace();
			loadMoreTv.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			if (pages > 1) EnterpriseFragment.this.pages = pages - 1;
		}

	}

	@Override
	protected int setContentView() {
		return R.layout.personage_frag;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String keyWord = s.toString();
		tempKeyWord = keyWord;
		// The search icon shows only while the box is empty.
		if (!"".equals(keyWord)) {
			search_icon.setVisibility(View.GONE);
		} else {
			search_icon.setVisibility(View.VISIBLE);
		}
		// Every keystroke resets paging and starts a page 1 query. Replies for earlier text that
		// are still in flight are dropped by the keyword check in onSuccess.
		pages = 1;
		getPage(1, keyWord);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}

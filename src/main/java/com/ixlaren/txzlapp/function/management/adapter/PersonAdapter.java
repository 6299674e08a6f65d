/*
 * Feeds a ListView with one row per PersonageBean, showing the name, the flag as the ID type and
 * the ID number. setDataChanged swaps in a new list by reference and redraws. Rows are cached in
 * views by position instead of using the view the ListView passes back. Each position keeps its
 * own inflated row, and getView rebinds it to the current bean every time.
 */
package com.ixlaren.txzlapp.function.management.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.function.management.bean.PersonageBean;

import java.util.ArrayList;
import java.util.List;

public class PersonAdapter extends BaseAdapter {
	private List<PersonageBean> list;
	private Context context;
	/**
	 * Holds one inflated row per position. It never shrinks, so rows stay cached after the list
	 * gets shorter.
	 */
	private List<View> views;

	public PersonAdapter(Context context) {
		super();
		this.context = context;
		list = new ArrayList<PersonageBean>();
		views = new ArrayList<View>();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (list != null) {
			return list.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The incoming convertView is dropped in favour of the cached row for this position, or
		// null if there is none yet.
		convertView = position >= views.size()?null:views.get(position);
		PersonageBean bean = list.get(position);
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.person_list_item, null);
			views.add(position, convertView);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView title1 = (TextView) convertView.findViewById(R.id.title1);
		TextView idcard = (TextView) convertView.findViewById(R.id.info_name);
		title.setText(bean.getCustName());
		title1.setText("证件类型："+bean.getFlag());
		idcard.setText("证件号码：" + bean.getIdcard());
		return convertView;
	}

	public void setDataChanged(List<PersonageBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

}

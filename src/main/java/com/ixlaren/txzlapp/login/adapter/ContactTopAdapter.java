/*
 * Feeds home-screen grid tiles from a list of TopMenuBean, inflating menu_item and filling the
 * icon and name of each tile. setDataChanged swaps in a whole new list and refreshes the grid, and
 * the null checks let that list be null.
 */
package com.ixlaren.txzlapp.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.login.bean.TopMenuBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Home grid adapter: one tile (icon + name) per TopMenuBean, in the menu_item layout without the
 * unread badge.
 */
public class ContactTopAdapter extends BaseAdapter {
	private List<TopMenuBean> list;
	private Context context;

	public ContactTopAdapter(Context context) {
		super();
		this.context = context;
		list = new ArrayList<TopMenuBean>();
	}

	@Override
	public int getCount() {
		// After setDataChanged(null) the grid reports zero tiles instead of failing.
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
		// The grid asks only for positions below getCount, so the list is non-null whenever this
		// runs.
		TopMenuBean bean = list.get(position);
		if (convertView == null) {
			// A row is inflated only when no recycled view is given; its child views are looked up
			// again on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.menu_item, parent, false);
		}
		ImageView menu_icon = (ImageView) convertView.findViewById(R.id.menu_icon);
		TextView menu_name = (TextView) convertView.findViewById(R.id.menu_name);
		TextView msg_count_tv = (TextView) convertView.findViewById(R.id.msg_count_tv);
		menu_icon.setImageResource(bean.getIconRes());
		menu_name.setText(bean.getName());
		// The unread-count view from menu_item is hidden on every bind, so no tile ever shows it,
		// recycled or new.
		msg_count_tv.setVisibility(View.GONE);
		return convertView;
	}

	public void setDataChanged(List<TopMenuBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

}

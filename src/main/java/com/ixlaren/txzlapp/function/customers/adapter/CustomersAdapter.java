package com.ixlaren.txzlapp.function.customers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.function.customers.bean.CustomersBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Return-visit tasks: customer name, type, created date, visit date.
 * Same pattern as CustomersHistoryAdapter: one inflated customers_list_item1 row cached per
 * position.
 */
public class CustomersAdapter extends BaseAdapter {

    private Context context;
    private List<CustomersBean> list;
    private List<View> views;

    public CustomersAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
        this.views = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = position >= views.size() ? null : views.get(position);
        CustomersBean bean = list.get(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.customers_list_item1, null);
            views.add(position, view);
        }
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView prjtCode = (TextView) view.findViewById(R.id.prjtCode);
        TextView infoName = (TextView) view.findViewById(R.id.info_name);
        TextView visitDate = (TextView) view.findViewById(R.id.visitDate);
        title.setText(bean.getCustName());
        prjtCode.setText(bean.getTypeName());
        infoName.setText(bean.getCreateDate());
        visitDate.setText(bean.getVisitDate());
        return view;
    }

    /**
     * Keeps the caller's list by reference.
     */
    public void setDataChanged(List<CustomersBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

}

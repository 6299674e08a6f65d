package com.ixlaren.txzlapp.function.visitfactory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.function.visitfactory.bean.VisitFactoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory-review projects: customer name, project code, project date.
 * Same pattern as PersonAdapter: one inflated person_list_item row cached per position.
 */
public class VisitFactoryAdapter extends BaseAdapter {

    private Context context;
    private List<VisitFactoryBean> list;
    private List<View> views;

    public VisitFactoryAdapter(Context context) {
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
        VisitFactoryBean bean = list.get(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.person_list_item, null);
            views.add(position, view);
        }
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView title1 = (TextView) view.findViewById(R.id.title1);
        TextView infoName = (TextView) view.findViewById(R.id.info_name);
        title.setText(bean.getCustName());
        title1.setText("项目编号：" + bean.getPrjtCode());
        infoName.setText("项目日期：" + bean.getPrjtDate());
        return view;
    }

    /**
     * Keeps the caller's list by reference.
     */
    public void setDataChanged(List<VisitFactoryBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

}

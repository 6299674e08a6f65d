/*
 * Adapter that shows customer history records in a list, one row per CustomersHistoryBean, with
 * four text views filled from the bean's fields. Data enters through setDataChanged, which swaps
 * in the caller's list and asks the list view to redraw. getView keeps one inflated row per
 * position in a parallel cache and reuses it on later calls instead of using convertView, binding
 * fresh text each time.
 */
package com.ixlaren.txzlapp.function.customers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.function.customers.bean.CustomersHistoryBean;

import java.util.ArrayList;
import java.util.List;

public class CustomersHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<CustomersHistoryBean> list;
    /**
     * One inflated row per position, filled lazily by getView; slots stay null until their
     * position is first drawn, and setDataChanged does not clear them, so a cached row is simply
     * rebound to the new bean.
     */
    private List<View> views;

    public CustomersHistoryAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
        this.views = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // A null list passed to setDataChanged makes the adapter report zero rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // item views are cached per position instead of recycling convertView; a position asked
        // for before those below it leaves empty slots for them
        View view = position >= views.size() ? null : views.get(position);

        CustomersHistoryBean bean = list.get(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.customers_list_item1, null);
            // Pads the cache with nulls so set(position) is in range; e.g. with 2 cached rows and
            // position 5, slots 2 to 4 become null and slot 5 gets the new row.
            while (views.size() <= position) {
                views.add(null);
            }
            views.set(position, view);
        }
        TextView info_type_desc = (TextView) view.findViewById(R.id.title);
        TextView prjtCode = (TextView) view.findViewById(R.id.prjtCode);
        TextView info_user_name = (TextView) view.findViewById(R.id.info_name);
        TextView visit_date = (TextView) view.findViewById(R.id.visitDate);

        // Fields go to views by id, not by matching names: the creation date fills info_name and
        // the type name fills prjtCode.
        info_type_desc.setText(bean.getCustName());
        info_user_name.setText(bean.getCreateDate());
        visit_date.setText(bean.getVisitDate());
        prjtCode.setText(bean.getTypeName());

        return view;
    }

    /**
     * @param list 客户历史记录条目集合
     */
    public void setDataChanged(List<CustomersHistoryBean> list) {
        // Keeps the caller's list itself, so later edits to that list show after the next refresh.
        this.list = list;
        notifyDataSetChanged();
    }

}

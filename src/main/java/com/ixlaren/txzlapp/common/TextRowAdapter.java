package com.ixlaren.txzlapp.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlaren.txzlapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of beans shown in person_list_item rows (title, title1, info_name), in the pattern of
 * PersonAdapter: one inflated row cached per position. Subclasses give the three texts of a bean.
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> list;
    private List<View> views;

    public TextRowAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
        this.views = new ArrayList<>();
    }

    /**
     * @return the texts of title, title1 and info_name
     */
    protected abstract String[] rowTexts(T bean);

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
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.person_list_item, null);
            views.add(position, view);
        }
        String[] texts = rowTexts(list.get(position));
        ((TextView) view.findViewById(R.id.title)).setText(texts[0]);
        ((TextView) view.findViewById(R.id.title1)).setText(texts[1]);
        ((TextView) view.findViewById(R.id.info_name)).setText(texts[2]);
        return view;
    }

    /**
     * Keeps the caller's list by reference.
     */
    public void setDataChanged(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}

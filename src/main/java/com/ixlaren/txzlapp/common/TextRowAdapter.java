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
 * A list of beans shown in rows of one layout, in the pattern of PersonAdapter: one inflated row
 * cached per position. Subclasses give a bean's texts, in the order of the row's text views
 * (by default person_list_item's title, title1 and info_name).
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> list;
    private List<View> views;
    private int layoutId;
    private int[] textIds;

    public TextRowAdapter(Context context) {
        this(context, R.layout.person_list_item, R.id.title, R.id.title1, R.id.info_name);
    }

    public TextRowAdapter(Context context, int layoutId, int... textIds) {
        this.context = context;
        this.list = new ArrayList<>();
        this.views = new ArrayList<>();
        this.layoutId = layoutId;
        this.textIds = textIds;
    }

    /**
     * @return the texts of the row's text views, in the order given to the constructor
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
            view = LayoutInflater.from(context).inflate(layoutId, null);
            views.add(position, view);
        }
        String[] texts = rowTexts(list.get(position));
        for (int i = 0; i < textIds.length; i++) {
            ((TextView) view.findViewById(textIds[i])).setText(texts[i]);
        }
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

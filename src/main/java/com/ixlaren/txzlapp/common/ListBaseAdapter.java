/*
 * Holds items in mDataList and leaves the row layout per view type and the binding of each row to
 * subclasses; rows are wrapped in SuperViewHolder so subclasses fetch child views through its
 * cache.
 */
package com.ixlaren.txzlapp.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list; subclasses give the item layout and bind each row.
 */
public abstract class ListBaseAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {
    protected Context mContext;
    /**
     * Starts empty and subclasses fill it; getItemCount and getItem read it directly.
     */
    protected List<T> mDataList = new ArrayList<>();

    public ListBaseAdapter(Context context) {
        mContext = context;
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false applies the parent's layout params without attaching the row,
        // which RecyclerView attaches itself.
        View itemView = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        return new SuperViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        // Only the position is passed on; the subclass reads the item with getItem.
        onBindItemHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public T getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * getItemViewType is not overridden, so viewType is always 0 and one layout serves every row.
     */
    public abstract int getLayoutId(int viewType);

    public abstract void onBindItemHolder(SuperViewHolder holder, int position);
}

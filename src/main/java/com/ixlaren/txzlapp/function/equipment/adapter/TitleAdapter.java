/*
 * Renders a list of Title entries as radio buttons, each checked from its isCheck flag, and
 * reports taps to a listener as a position. The adapter never writes the flags itself. Whatever
 * handles the tap must update the Title list and notify the adapter for the checked state to
 * follow.
 */
package com.ixlaren.txzlapp.function.equipment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.function.equipment.bean.Title;

import java.util.List;

public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.ViewHolder> {
    private Context context;

    private List<Title> titleList;
    private OnItemClickListener listener;

    public TitleAdapter(Context context, List<Title> titleList) {
        this.context = context;
        this.titleList = titleList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Title title = titleList.get(position);

        holder.tv_category.setText(title.getName());
        // Both branches set the state explicitly because a recycled button may still carry the
        // checked state from an earlier row.
        if (title.isCheck()) {
            holder.tv_category.setChecked(true);
        } else {
            holder.tv_category.setChecked(false);
        }

        // The tapped button's own check state is not written back to the Title list here; the next
        // bind overwrites it from isCheck.
        holder.tv_category.setOnClickListener(v -> {
            if (null != listener) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return titleList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RadioButton tv_category;

        public ViewHolder(View view) {
            super(view);
            tv_category = view.findViewById(R.id.tv_category);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}

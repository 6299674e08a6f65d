/*
 * Shows one row per attachment category: the row's name goes in a TextView, and its picture URLs
 * go in a horizontal nested RecyclerView driven by a new PictureAdapter. A tap on a picture starts
 * at PictureAdapter's callback. This adapter adds the row index and the whole category list, then
 * calls its own listener. The status value given at construction is passed unchanged to every
 * nested PictureAdapter.
 */
package com.ixlaren.txzlapp.function.equipment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.function.equipment.bean.EquipmentHistoryBean;

import java.util.List;

public class CategoryPicAdapter extends RecyclerView.Adapter<CategoryPicAdapter.ViewHolder> {

    private Context context;

    /**
     * Backing list for getItemCount and onBindViewHolder. It is held by reference, so changes to
     * it show only after the caller notifies this adapter.
     */
    private List<EquipmentHistoryBean.DataBean.AttListBean> categoryPicList;
    private OnItemClickListener listener;
    /**
     * Not read in this class; it is only handed to each PictureAdapter created in
     * onBindViewHolder.
     */
    private int status;

    public CategoryPicAdapter(Context context,
                              List<EquipmentHistoryBean.DataBean.AttListBean> categoryPicList,
                              int status) {
        this.context = context;
        this.categoryPicList = categoryPicList;
        this.status = status;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_pic,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A fresh PictureAdapter and layout manager are built on every bind, so a recycled row
        // does not keep the previous category's pictures or click handler.
        EquipmentHistoryBean.DataBean.AttListBean bean = categoryPicList.get(position);
        String name = bean.getName();
        holder.tv_name.setText(name);
        List<String> picUrl = bean.getPicUrl();
        PictureAdapter adapter = new PictureAdapter(context, picUrl, status);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        holder.rv_pic.setLayoutManager(layoutManager);
        holder.rv_pic.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The anonymous listener captures this bind's position. For row 2, a tap on its third
        // picture becomes onItemClick(categoryPicList, 2, that row's picUrl list, 2).
        adapter.setListener(new PictureAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int picPosition, List<String> currentPicUrlList) {
                // With no listener set, the tap is dropped here.
                if (listener != null) {
                    listener.onItemClick(categoryPicList, position, currentPicUrlList, picPosition);
                }

            }

            @Override
            public void onItemAdd(int picPosition, List<String> currentPicUrlList) {
                if (listener != null) {
                    listener.onItemAdd(categoryPicList, position, currentPicUrlList, picPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryPicList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        RecyclerView rv_pic;

        public ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            rv_pic = view.findViewById(R.id.rv_pic);
        }
    }


    /**
     * categoryPosition indexes categoryPicList. picPosition indexes currentPicUrlList, which is
     * that row's picUrl list.
     */
    public interface OnItemClickListener {

        /**
         * Called when a tapped picture is a real entry, not the "add" marker; PictureAdapter makes
         * that choice from the view's tag.
         */
        void onItemClick(List<EquipmentHistoryBean.DataBean.AttListBean> categoryPicList,
                         int categoryPosition,
                         List<String> currentPicUrlList,
                         int picPosition);

        /**
         * Called when the tapped entry is the string "add" in that row's picUrl list.
         */
        void onItemAdd(List<EquipmentHistoryBean.DataBean.AttListBean> categoryPicList,
                       int categoryPosition,
                       List<String> currentPicUrlList,
                       int picPosition);

    }


    /**
     * Can be set after rows are bound, since the nested callbacks read this field only when a tap
     * happens.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }


}

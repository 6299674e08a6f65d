/*
 * Binds a list of picture strings into image cells and treats the exact string "add" as a marker
 * for an add-picture tile rather than a URL. Each bind stores "add" or "noAdd" as the ImageView's
 * tag. The click handler reads that tag to choose which listener method to call, passing the bound
 * position and the whole list.
 */
package com.ixlaren.txzlapp.function.equipment.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlaren.txzlapp.R;

import java.util.List;

public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.ViewHolder> {

    private Context context;

    private List<String> picUrlList;
    private OnItemClickListener listener;
    private int status;

    public PictureAdapter(Context context, List<String> picUrlList ,int status) {
        this.context = context;
        this.picUrlList = picUrlList;
        this.status=status;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String picUrl = picUrlList.get(position);
        // TextUtils.equals accepts null, so a null entry goes to the else branch and is handed to
        // Glide as a URL.
        if (TextUtils.equals(picUrl, "add")) {
            Glide.with(context).load(R.drawable.filed_attachment_pic).into(holder.fileDefaultImage);
            // The tag is set on every bind because views are recycled. Without it, a cell reused
            // from the other branch would call the wrong listener method.
            holder.fileDefaultImage.setTag("add");
        } else{
            // The white placeholder shows in the cell until Glide finishes loading the URL.
            Glide.with(context)
                    .load(picUrl)
                    .placeholder(new ColorDrawable(context.getResources().getColor(R.color.white1)))
                    .into(holder.fileDefaultImage);
            holder.fileDefaultImage.setTag("noAdd");
        }

        holder.fileDefaultImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // For the list ["a.jpg", "add"], tapping position 1 calls onItemAdd(1, list), and
                // tapping position 0 calls onItemClick(0, list).
                if (holder.fileDefaultImage.getTag().equals("add")) {
                    listener.onItemAdd(position, picUrlList);
                }
                if (holder.fileDefaultImage.getTag().equals("noAdd")){
                    listener.onItemClick(position,picUrlList);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return picUrlList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView fileDefaultImage;

        public ViewHolder(View view) {
            super(view);
            fileDefaultImage = view.findViewById(R.id.fileDefaultImage);
        }
    }


    public interface OnItemClickListener {

        void onItemAdd(int position, List<String> picUrlList);


        void onItemClick(int position, List<String> picUrlList);
    }


    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }


}

/*
 * Backs an Android grid of BankPhoto attachments, drawing each cell from its type and loading
 * pictures through Glide. The list lives in one field that changeDataNotify replaces with the
 * caller's list. addAttachmentList, addAttachmentBean and remove edit that list in place and
 * refresh the grid. getAttachList hands back the entries without the trailing add entry; FId and
 * FName are plain values kept with the adapter.
 */
package com.ixlaren.txzlapp.function.clientvisit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.function.clientvisit.bean.BankPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * Attachment grid whose last element is the "add" entry when the user may add. The add and list
 * methods rely on that element staying last.
 */
public class PhotoGridAdapter extends BaseAdapter {

    private Context _context;
    /**
     * Starts empty; after changeDataNotify it is the caller's own list object, so edits made here
     * change that list too.
     */
    private List<BankPhoto> list;
    private String FId, FName;

    public PhotoGridAdapter(Context c) {
        this._context = c;
        list = new ArrayList<BankPhoto>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        if (list == null) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call; convertView is never reused.
        BankPhoto info = list.get(position);
        View v = View.inflate(_context, R.layout.base_attachment_grid_item, null);
        ImageView typeIv = (ImageView) v.findViewById(R.id.fileDefaultImage);
        TextView nameTv = (TextView) v.findViewById(R.id.fileNameView);
        nameTv.setText(info.getPhotoname());
        // A null type matches none of the names below and gets the problem icon, while an empty
        // type counts as an image.
        String type = info.getPhototype();
        // Video types get the audio icon and no intent type.
        if ("3gp".equalsIgnoreCase(type) || "mp4".equalsIgnoreCase(type)) {
            typeIv.setBackgroundResource(R.drawable.file_audio_icon);
        } else if ("jpg".equalsIgnoreCase(type) || "jpeg".equalsIgnoreCase(type)
                || "png".equalsIgnoreCase(type) || "bmp".equalsIgnoreCase(type)
                || "".equalsIgnoreCase(type) || "gif".equalsIgnoreCase(type)) {
            info.setIntentType("image/*");
            // The service path is used before the local path; with neither, the problem icon is
            // shown.
            if (!TextUtils.isEmpty(info.getServicePath())) {
                // Pictures are encoded as WEBP at quality 10 and skip the disk cache; the
                // placeholder is a plain colour here but the problem icon for local files.
                RequestOptions options = new RequestOptions().encodeFormat(Bitmap.CompressFormat.WEBP).encodeQuality(10);
                Glide.with(_context).load(info.getServicePath()).apply(options).placeholder(new ColorDrawable(_context.getResources().getColor(R.color.white1)))
                        .error(new ColorDrawable(_context.getResources().getColor(R.color.white1))).diskCacheStrategy(DiskCacheStrategy.NONE).into(typeIv);
            } else if (!TextUtils.isEmpty(info.getPhotopath())) {
                RequestOptions options = new RequestOptions().encodeFormat(Bitmap.CompressFormat.WEBP).encodeQuality(10);
                Glide.with(_context).load(info.getPhotopath()).apply(options).placeholder(R.drawable.file_problem_icon)
                        .error(new ColorDrawable(_context.getResources().getColor(R.color.white1))).diskCacheStrategy(DiskCacheStrategy.NONE).into(typeIv);
            } else {
                typeIv.setBackgroundResource(R.drawable.file_problem_icon);
            }

        } else if ("add".equalsIgnoreCase(type)) {
            typeIv.setBackgroundResource(R.drawable.filed_attachment_pic);
        } else {
            typeIv.setBackgroundResource(R.drawable.file_problem_icon);
        }
        return v;
    }

    public void addAttachmentList(ArrayList<BankPhoto> list) {
        if (this.list == null) {
            return;
        }
        // Expects a non-empty list; its last element is put back after the new items, e.g. [a, b,
        // add] with [x, y] becomes [x, y, add].
        BankPhoto attachmentBean = this.list.get(this.list.size() - 1);
        this.list.clear();
        this.list.addAll(list);
        this.list.add(attachmentBean);
        this.notifyDataSetChanged();

    }

    /**
     * 添加一个附件
     *
     * @param attachmentBean
     */
    public void addAttachmentBean(BankPhoto attachmentBean) {

        if (attachmentBean == null) {
            return;
        }
        // Inserts just before the last element, e.g. [a, add] becomes [a, new, add]; on an empty
        // list the index is -1 and add throws.
        this.list.add(this.list.size() - 1, attachmentBean);
        this.notifyDataSetChanged();

    }

    /**
     * 移除一个附件
     *
     * @param position
     */
    public void remove(int position) {
        // Positions are list indexes, so the trailing entry can be removed too; an index outside
        // the list throws.
        this.list.remove(position);
        this.notifyDataSetChanged();

    }

    /**
     * @return 获取选中的图片
     */
    public List<BankPhoto> getAttachList() {
        // The trailing "add" entry is left out. A read-only grid (Constants.isPer not 0) has none,
        // and all its entries are returned. The sublist returned below is a view backed by the
        // adapter's list.
        if (this.list.isEmpty() || !"add".equalsIgnoreCase(this.list.get(this.list.size() - 1).getPhototype())) {
            return this.list;
        } else if (this.list.size() == 1) {
            return new ArrayList<BankPhoto>();
        } else {
            return this.list.subList(0, this.list.size() - 1);
        }
    }

    public void changeDataNotify(List<BankPhoto> list) {
        // The list is stored without copying; a null list makes getCount and later edits throw.
        this.list = list;
        this.notifyDataSetChanged();
    }

    public String getFId() {
        return FId;
    }

    public void setFId(String fId) {
        FId = fId;
    }

    public String getFName() {
        return FName;
    }

    public void setFName(String fName) {
        FName = fName;
    }

}

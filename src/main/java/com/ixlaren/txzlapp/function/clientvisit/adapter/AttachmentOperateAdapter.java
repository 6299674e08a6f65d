/*
 * Renders each attachment option's text in a padded TextView built in code, and reuses recycled
 * rows. The list starts empty and is replaced whole by dataNotifyChange, which also triggers the
 * redraw.
 */
package com.ixlaren.txzlapp.function.clientvisit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlaren.txzlapp.common.utils.DensityUtil;
import com.ixlaren.txzlapp.function.clientvisit.bean.AttachmentOperateTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of the attachment dialog, one text row per AttachmentOperateTypeBean.
 */
public class AttachmentOperateAdapter extends BaseAdapter {

    private Context context;
    private List<AttachmentOperateTypeBean> list;

    public AttachmentOperateAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AttachmentOperateTypeBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This adapter only ever creates plain TextViews, so a recycled view can be cast directly.
        // A new row is built only when none is passed in.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // The 15 dp padding is converted to pixels for the device's screen density.
            int padding = DensityUtil.dip2px(context, 15);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(16);
        }
        textView.setText(list.get(position).getOperateType());
        return textView;
    }

    public void dataNotifyChange(List<AttachmentOperateTypeBean> list) {
        // The list is stored by reference, not copied, so later edits by the caller appear after
        // the next refresh.
        this.list = list;
        notifyDataSetChanged();
    }
}

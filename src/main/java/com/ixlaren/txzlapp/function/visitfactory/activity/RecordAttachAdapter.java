/*
 * Adapts a list of visit-factory history records to rows inflated from the
 * manager_common_record_attach_item layout, and keeps an AttachUtils for handling attachments.
 */
package com.ixlaren.txzlapp.function.visitfactory.activity;

import android.app.Activity;
import android.content.Context;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.ListBaseAdapter;
import com.ixlaren.txzlapp.common.SuperViewHolder;
import com.ixlaren.txzlapp.common.utils.attach.AttachUtils;
import com.ixlaren.txzlapp.function.visitfactory.bean.VisitFactoryHistoryBean;

public class RecordAttachAdapter extends ListBaseAdapter<VisitFactoryHistoryBean> {

    private AttachUtils attachUtils;

    public RecordAttachAdapter(Context context) {
        super(context);
        // The context is cast to Activity, so building this adapter from any other kind of Context
        // throws ClassCastException.
        attachUtils = new AttachUtils((Activity) context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.manager_common_record_attach_item;
    }



    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {

    }
}

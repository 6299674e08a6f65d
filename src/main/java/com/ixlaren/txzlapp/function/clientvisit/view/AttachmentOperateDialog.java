/*
 * Builds a plain dialog in code: the Builder holds a title, an adapter and an item listener, and
 * create stacks a title TextView above a ListView. operateData supplies option beans of the kind
 * AttachmentOperateAdapter shows. The position the listener receives therefore follows the order
 * in which operateData adds them.
 */
package com.ixlaren.txzlapp.function.clientvisit.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaren.txzlapp.common.utils.DensityUtil;
import com.ixlaren.txzlapp.function.clientvisit.bean.AttachmentOperateTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Title plus a list of options. The item listener is responsible for dismissing the dialog.
 */
public class AttachmentOperateDialog extends Dialog {

    public AttachmentOperateDialog(Context context) {
        super(context);
    }

    /**
     * Options for an existing attachment (type 2): position 0 previews, position 1 deletes.
     */
    public List<AttachmentOperateTypeBean> operateData(int type) {
        List<AttachmentOperateTypeBean> list = new ArrayList<>();
        // Any type other than 2 returns an empty list, so a dialog fed from it shows only its
        // title.
        if (type == 2) {
            AttachmentOperateTypeBean preview = new AttachmentOperateTypeBean();
            preview.setOperateType("预览");
            list.add(preview);
            AttachmentOperateTypeBean delete = new AttachmentOperateTypeBean();
            delete.setOperateType("删除");
            list.add(delete);
        }
        return list;
    }

    public static class Builder {
        private Context context;
        private String title;
        private ListAdapter adapter;
        private AdapterView.OnItemClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItems(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
            this.adapter = adapter;
            this.listener = listener;
            return this;
        }

        public AttachmentOperateDialog create() {
            // Each call builds a new dialog and new views, so one Builder can produce several
            // independent dialogs.
            AttachmentOperateDialog dialog = new AttachmentOperateDialog(context);
            // The window title is removed before setContentView, which must come first for
            // requestWindowFeature to take effect; the TextView below takes its place.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView titleView = new TextView(context);
            // The title gets the same 15 dp padding that AttachmentOperateAdapter gives its rows.
            int padding = DensityUtil.dip2px(context, 15);
            titleView.setPadding(padding, padding, padding, padding);
            titleView.setTextSize(18);
            titleView.setText(title);
            layout.addView(titleView);
            ListView listView = new ListView(context);
            // The adapter and listener are passed on unchanged, so the item listener decides what
            // each click does, including closing the dialog.
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(listener);
            layout.addView(listView);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}

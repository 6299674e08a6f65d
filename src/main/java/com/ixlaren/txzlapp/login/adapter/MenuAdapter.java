/*
 * Binds each MenuBean to a menu_item row: the name as text, the icon loaded through Glide, and a
 * message-count badge that is hidden at zero and capped at "99+".
 */
package com.ixlaren.txzlapp.login.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.ListBaseAdapter;
import com.ixlaren.txzlapp.common.SuperViewHolder;
import com.ixlaren.txzlapp.login.bean.MenuBean;

public class MenuAdapter extends ListBaseAdapter<MenuBean> {

    public MenuAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.menu_item;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        MenuBean bean = getItem(position);
        TextView menu_name = holder.getView(R.id.menu_name);
        menu_name.setText(bean.getMenuName());
        ImageView menu_icon = holder.getView(R.id.menu_icon);
        Glide.with(mContext).load(bean.getIcon()).into(menu_icon);
        TextView msg_count_tv = holder.getView(R.id.msg_count_tv);
        // Badge rule: a count of 0 hides the badge, 1 to 99 shows the number, and anything above
        // 99 shows "99+" (150 gives "99+"). A negative count is not 0, so it is shown as is.
        if (bean.getMsgCount() == 0) {
            msg_count_tv.setVisibility(View.GONE);
        } else {
            msg_count_tv.setVisibility(View.VISIBLE);
            if (bean.getMsgCount() > 99) {
                msg_count_tv.setText("99+");
            } else {
                msg_count_tv.setText(bean.getMsgCount() + "");
            }

        }
    }
}

/*
 * Turns each client-visit bean into the three texts TextRowAdapter shows; the name is shown bare,
 * while the code and date carry Chinese label prefixes.
 */
package com.ixlaren.txzlapp.function.clientvisit.adapter;

import android.content.Context;

import com.ixlaren.txzlapp.common.TextRowAdapter;
import com.ixlaren.txzlapp.function.clientvisit.bean.ClientVisitBean;

/**
 * Client-visit tasks: customer name, customer code, created date.
 */
public class ClientVisitAdapter extends TextRowAdapter<ClientVisitBean> {

    public ClientVisitAdapter(Context context) {
        super(context);
    }

    @Override
    protected String[] rowTexts(ClientVisitBean bean) {
        return new String[]{bean.getCustName(), "客户编号：" + bean.getCustCode(), "创建日期：" + bean.getCreateDate()};
    }
}

/*
 * Gives TextRowAdapter three texts per enterprise: the bare name, then the id number and address
 * behind Chinese label prefixes.
 */
package com.ixlaren.txzlapp.function.management.adapter;

import android.content.Context;

import com.ixlaren.txzlapp.common.TextRowAdapter;
import com.ixlaren.txzlapp.function.management.bean.EnterpriseBean;

/**
 * Enterprise customers: name, id number, address.
 */
public class EnterpriseAdapter extends TextRowAdapter<EnterpriseBean> {

    public EnterpriseAdapter(Context context) {
        super(context);
    }

    @Override
    protected String[] rowTexts(EnterpriseBean bean) {
        return new String[]{bean.getCustName(), "证件号码：" + bean.getIdcard(), "地址：" + bean.getAddress()};
    }
}

package com.ixlaren.txzlapp.function.customers.adapter;

import android.content.Context;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.TextRowAdapter;
import com.ixlaren.txzlapp.function.customers.bean.CustomersBean;

/**
 * Return-visit tasks: customer name, type, created date, visit date, in customers_list_item1 rows
 * as CustomersHistoryAdapter shows them.
 */
public class CustomersAdapter extends TextRowAdapter<CustomersBean> {

    public CustomersAdapter(Context context) {
        super(context, R.layout.customers_list_item1, R.id.title, R.id.prjtCode, R.id.info_name, R.id.visitDate);
    }

    @Override
    protected String[] rowTexts(CustomersBean bean) {
        return new String[]{bean.getCustName(), bean.getTypeName(), bean.getCreateDate(), bean.getVisitDate()};
    }
}

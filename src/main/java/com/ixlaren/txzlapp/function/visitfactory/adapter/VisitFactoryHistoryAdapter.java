/*
 * Maps each history bean to the same three texts and labels as the open factory-review list, so
 * both lists render identically in TextRowAdapter.
 */
package com.ixlaren.txzlapp.function.visitfactory.adapter;

import android.content.Context;

import com.ixlaren.txzlapp.common.TextRowAdapter;
import com.ixlaren.txzlapp.function.visitfactory.bean.VisitFactoryHistoryBean;

/**
 * Factory-review history: customer name, project code, project date.
 */
public class VisitFactoryHistoryAdapter extends TextRowAdapter<VisitFactoryHistoryBean> {

    public VisitFactoryHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected String[] rowTexts(VisitFactoryHistoryBean bean) {
        return new String[]{bean.getCustName(), "项目编号：" + bean.getPrjtCode(), "项目日期：" + bean.getPrjtDate()};
    }
}

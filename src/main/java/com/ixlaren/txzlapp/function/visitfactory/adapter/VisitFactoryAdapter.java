/*
 * Builds three row texts per project for TextRowAdapter: the bare customer name, then the project
 * code and project date with Chinese labels.
 */
package com.ixlaren.txzlapp.function.visitfactory.adapter;

import android.content.Context;

import com.ixlaren.txzlapp.common.TextRowAdapter;
import com.ixlaren.txzlapp.function.visitfactory.bean.VisitFactoryBean;

/**
 * Factory-review projects: customer name, project code, project date.
 */
public class VisitFactoryAdapter extends TextRowAdapter<VisitFactoryBean> {

    public VisitFactoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected String[] rowTexts(VisitFactoryBean bean) {
        return new String[]{bean.getCustName(), "项目编号：" + bean.getPrjtCode(), "项目日期：" + bean.getPrjtDate()};
    }
}

/*
 * Feeds history beans to TextRowAdapter as three texts, using the same labels and order as the
 * open handover list, so both lists look alike.
 */
package com.ixlaren.txzlapp.function.equipment.adapter;

import android.content.Context;

import com.ixlaren.txzlapp.common.TextRowAdapter;
import com.ixlaren.txzlapp.function.equipment.bean.EquipmentHistoryBean;

/**
 * Equipment handover history: customer name, rent code, created date.
 */
public class EquipmentHistoryAdapter extends TextRowAdapter<EquipmentHistoryBean> {

    public EquipmentHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected String[] rowTexts(EquipmentHistoryBean bean) {
        return new String[]{bean.getCustName(), "租赁编号：" + bean.getRentCode(), "创建日期：" + bean.getCreateDate()};
    }
}

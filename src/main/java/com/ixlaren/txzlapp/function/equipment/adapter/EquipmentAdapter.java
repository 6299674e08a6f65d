/*
 * Maps each equipment handover bean to three row texts for TextRowAdapter: the bare customer name,
 * then the rent code and created date behind Chinese labels.
 */
package com.ixlaren.txzlapp.function.equipment.adapter;

import android.content.Context;

import com.ixlaren.txzlapp.common.TextRowAdapter;
import com.ixlaren.txzlapp.function.equipment.bean.EquipmentBean;

/**
 * Equipment handover tasks: customer name, rent code, created date.
 */
public class EquipmentAdapter extends TextRowAdapter<EquipmentBean> {

    public EquipmentAdapter(Context context) {
        super(context);
    }

    @Override
    protected String[] rowTexts(EquipmentBean bean) {
        return new String[]{bean.getCustName(), "租赁编号：" + bean.getRentCode(), "创建日期：" + bean.getCreateDate()};
    }
}

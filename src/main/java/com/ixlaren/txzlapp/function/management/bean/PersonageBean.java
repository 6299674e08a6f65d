/*
 * Read-only holder for a personal customer's name, id-type label and id number; being
 * Serializable, it can be passed whole, for example in an Intent extra.
 */
package com.ixlaren.txzlapp.function.management.bean;

import java.io.Serializable;

/**
 * Personal customer from CustomerAction$cupeCustomerListV2; flag is the id-type label.
 */
public class PersonageBean implements Serializable {

    private String custName;
    private String flag;
    private String idcard;

    public String getCustName() {
        return custName;
    }

    public String getFlag() {
        return flag;
    }

    public String getIdcard() {
        return idcard;
    }
}

package com.ixlaren.txzlapp.function.customers.bean;

import java.io.Serializable;

/**
 * Return-visit task from RentTaskAction$getRvTaskListV4. fuvbId is the task key; typeName "逾期"
 * marks an overdue task.
 */
public class CustomersBean implements Serializable {

    private String fuvbId;
    private String typeName;
    private String custName;
    private String createDate;
    private String visitDate;
    private String taskId;

    public String getFuvbId() {
        return fuvbId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getCustName() {
        return custName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getVisitDate() {
        return visitDate;
    }
}

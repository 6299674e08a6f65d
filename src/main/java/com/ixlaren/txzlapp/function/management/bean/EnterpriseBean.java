/*
 * Read-only holder for an enterprise customer's name, id number, licence fields, address and start
 * and end dates. It has getters only, and because it is Serializable the whole object can be
 * passed between components, for example in an Intent extra.
 */
package com.ixlaren.txzlapp.function.management.bean;

import java.io.Serializable;

/**
 * Enterprise customer from CustomerAction$cucoCustomerList.
 */
public class EnterpriseBean implements Serializable {

    private String custName;
    private String idcard;
    private String accountLicense;
    private String licenseKey;
    private String address;
    private String businessLicense;
    private String startDate;
    private String endDate;

    public String getCustName() {
        return custName;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getAccountLicense() {
        return accountLicense;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getAddress() {
        return address;
    }

    public String getBusinessLicense() {
        return businessLicense;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}

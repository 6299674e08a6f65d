/*
 * Carries the same eleven project, customer and licence strings and attachment-map list as the
 * visit bean, as a Parcelable that can be passed between Android components. Unlike that bean it
 * has a public no-argument constructor, so callers can create an empty instance and fill it
 * through setters before sending it. writeToParcel and the Parcel constructor, reached via
 * CREATOR, must handle the fields in the same sequence.
 */
package com.ixlaren.txzlapp.function.visitfactory.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VisitFactoryHistoryBean implements Parcelable {

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
     * whose slots are all null.
     */
    public static final Creator<VisitFactoryHistoryBean> CREATOR = new Creator<VisitFactoryHistoryBean>() {
        @Override
        public VisitFactoryHistoryBean createFromParcel(Parcel source) {
            return new VisitFactoryHistoryBean(source);
        }

        @Override
        public VisitFactoryHistoryBean[] newArray(int size) {
            return new VisitFactoryHistoryBean[size];
        }
    };
    private String prjtId;
    private String businessLicense;
    private String licenseKey;
    private String address;
    private String prjtName;
    private String prjtDate;
    private String prjtCode;
    private String idcard;
    private String custId;
    private String custName;
    private String accountLicense;
    /**
     * Stays null on an instance made with the no-argument constructor until setAttList is called;
     * writing that null is allowed, and the receiving side rebuilds it as an empty list.
     */
    private List<Map> attList;

    public List<Map> getAttList() {
        return attList;
    }

    public void setAttList(List<Map> attList) {
        this.attList = attList;
    }

    public String getPrjtId() {
        return prjtId;
    }

    public void setPrjtId(String prjtId) {
        this.prjtId = prjtId;
    }

    public String getBusinessLicense() {
        return businessLicense;
    }

    public void setBusinessLicense(String businessLicense) {
        this.businessLicense = businessLicense;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPrjtName() {
        return prjtName;
    }

    public void setPrjtName(String prjtName) {
        this.prjtName = prjtName;
    }

    public String getPrjtDate() {
        return prjtDate;
    }

    public void setPrjtDate(String prjtDate) {
        this.prjtDate = prjtDate;
    }

    public String getPrjtCode() {
        return prjtCode;
    }

    public void setPrjtCode(String prjtCode) {
        this.prjtCode = prjtCode;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getAccountLicense() {
        return accountLicense;
    }

    public void setAccountLicense(String accountLicense) {
        this.accountLicense = accountLicense;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings are written one after another with no tags, so position alone identifies
        // each one; keep this sequence in step with the Parcel constructor below.
        dest.writeString(prjtId);
        dest.writeString(businessLicense);
        dest.writeString(licenseKey);
        dest.writeString(address);
        dest.writeString(prjtName);
        dest.writeString(prjtDate);
        dest.writeString(prjtCode);
        dest.writeString(idcard);
        dest.writeString(custId);
        dest.writeString(custName);
        dest.writeString(accountLicense);
        // Each map is written with all its entries; a key or value of a type Parcel cannot write
        // makes this call throw.
        dest.writeList(attList);
    }

    /**
     * Leaves every field null, including the attachment list.
     */
    public VisitFactoryHistoryBean() {
    }

    /**
     * Reads the eleven strings in write order and then the list; a parcel written with a different
     * field order would silently put values into the wrong fields.
     */
    protected VisitFactoryHistoryBean(Parcel in) {
        prjtId = in.readString();
        businessLicense = in.readString();
        licenseKey = in.readString();
        address = in.readString();
        prjtName = in.readString();
        prjtDate = in.readString();
        prjtCode = in.readString();
        idcard = in.readString();
        custId = in.readString();
        custName = in.readString();
        accountLicense = in.readString();
        // readList appends into an existing list, so one is created first; a list written as null
        // arrives here as an empty list.
        attList = new ArrayList<>();
        in.readList(attList, Map.class.getClassLoader());
    }
}

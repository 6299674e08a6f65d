/*
 * Holds one visit record's project, customer and licence text fields plus a list of attachment
 * maps, and lets it pass between Android components as a Parcelable. writeToParcel writes the
 * eleven strings and then the list, and the Parcel constructor, reached through CREATOR, reads
 * them back in exactly that order. Apart from the parcel logic, each field is a plain getter and
 * setter pair with no checks.
 */
package com.ixlaren.txzlapp.function.visitfactory.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VisitFactoryBean implements Parcelable {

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
     * Each element is a raw Map; when parcelled, every key and value must be a type that
     * Parcel.writeValue supports, otherwise writing throws a RuntimeException.
     */
    private List<Map> attList;

    public List<Map> getAttList() {
        return attList;
    }

    public void setAttList(List<Map> attList) {
        this.attList = attList;
    }

    /**
     * Reads fields by position, so its order must mirror writeToParcel field for field; adding or
     * moving a field on only one side shifts every later value into the wrong field. Outside this
     * package and its subclasses, instances are built only through CREATOR.
     */
    protected VisitFactoryBean(Parcel in) {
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
        // readList fills an existing list in place, so one is created first; if the sender wrote a
        // null list, nothing is added and the field ends up empty rather than null.
        attList = new ArrayList<>();
        in.readList(attList, Map.class.getClassLoader());
    }

    /**
     * The framework uses this to rebuild single instances and typed arrays when a VisitFactoryBean
     * is read back from a Parcel.
     */
    public static final Creator<VisitFactoryBean> CREATOR = new Creator<VisitFactoryBean>() {
        @Override
        public VisitFactoryBean createFromParcel(Parcel in) {
            return new VisitFactoryBean(in);
        }

        @Override
        public VisitFactoryBean[] newArray(int size) {
            return new VisitFactoryBean[size];
        }
    };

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

    /**
     * Zero means the parcel carries no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
        // Must stay after the strings to match the constructor's read order; each map is written
        // with its entries.
        dest.writeList(attList);
    }
}

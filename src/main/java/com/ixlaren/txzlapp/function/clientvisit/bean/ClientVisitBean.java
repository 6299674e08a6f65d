/*
 * Parcelable record for one client visit: licence and identity numbers, customer id, name and
 * code, creation date, and a list of attachment maps. writeToParcel and the protected Parcel
 * constructor form a pair and must handle the fields in the same order. CREATOR is how Android
 * rebuilds an instance on the receiving side.
 */
package com.ixlaren.txzlapp.function.clientvisit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClientVisitBean implements Parcelable {

    private String businessLicense;
    private String licenseKey;
    private String address;
    private String idcard;
    private String custId;
    private String custName;
    private String custCode;
    private String createDate;
    private String accountLicense;
    /**
     * Raw maps, one per attachment. They travel through Parcel.writeList, so their keys and values
     * must be types a Parcel can write.
     */
    private List<Map> attList;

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

    public String getCustCode() {
        return custCode;
    }

    public void setCustCode(String custCode) {
        this.custCode = custCode;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getAccountLicense() {
        return accountLicense;
    }

    public void setAccountLicense(String accountLicense) {
        this.accountLicense = accountLicense;
    }

    public List<Map> getAttList() {
        return attList;
    }

    public void setAttList(List<Map> attList) {
        this.attList = attList;
    }

    @Override
    public String toString() {
        return "ClientVisitBean{" +
            "businessLicense='" + businessLicense + '\'' +
            ", licenseKey='" + licenseKey + '\'' +
            ", address='" + address + '\'' +
            ", idcard='" + idcard + '\'' +
            ", custId='" + custId + '\'' +
            ", custName='" + custName + '\'' +
            ", custCode='" + custCode + '\'' +
            ", createDate='" + createDate + '\'' +
            ", accountLicense='" + accountLicense + '\'' +
            ", attList=" + attList +
            '}';
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is nine strings and then the list. The Parcel constructor reads in the same order,
     * so a new field must go at the same position in both methods, or every later value is read
     * into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.businessLicense);
        dest.writeString(this.licenseKey);
        dest.writeString(this.address);
        dest.writeString(this.idcard);
        dest.writeString(this.custId);
        dest.writeString(this.custName);
        dest.writeString(this.custCode);
        dest.writeString(this.createDate);
        dest.writeString(this.accountLicense);
        dest.writeList(this.attList);
    }

    protected ClientVisitBean(Parcel in) {
        this.businessLicense = in.readString();
        this.licenseKey = in.readString();
        this.address = in.readString();
        this.idcard = in.readString();
        this.custId = in.readString();
        this.custName = in.readString();
        this.custCode = in.readString();
        this.createDate = in.readString();
        this.accountLicense = in.readString();
        // A fresh ArrayList is filled by readList, so attList is a list object after unparceling
        // rather than null.
        this.attList = new ArrayList<Map>();
        in.readList(this.attList, Map.class.getClassLoader());
    }

    /**
     * Android finds this field by the exact name CREATOR through reflection. Without it the class
     * cannot be read from a Parcel.
     */
    public static final Parcelable.Creator<ClientVisitBean> CREATOR = new Parcelable.Creator<ClientVisitBean>() {
        @Override
        public ClientVisitBean createFromParcel(Parcel source) {
            return new ClientVisitBean(source);
        }

        @Override
        public ClientVisitBean[] newArray(int size) {
            // Returns an array of nulls that the framework fills in.
            return new ClientVisitBean[size];
        }
    };
}

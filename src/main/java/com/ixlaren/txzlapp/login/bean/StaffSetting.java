/*
 * Holds a staff-level setting record: four integer values, a company code and a name. It passes
 * them between Android components through a Parcel. writeToParcel and the protected Parcel
 * constructor share one fixed field sequence: backNum, companyCode, name, readyNum, recyle,
 * verification. CREATOR uses that constructor to rebuild instances.
 */
package com.ixlaren.txzlapp.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StaffSetting implements Parcelable {
    private int backNum;
    private int companyCode;
    /**
     * Empty by default, so a new instance returns non-null from getName. setName or a parcel
     * carrying null can still leave null here.
     */
    private String name = "";
    private int readyNum;
    private int recyle;
    private int verification;

    public StaffSetting() {
    }

    public int getBackNum() {
        return backNum;
    }

    public void setBackNum(int backNum) {
        this.backNum = backNum;
    }

    public int getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(int companyCode) {
        this.companyCode = companyCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getReadyNum() {
        return readyNum;
    }

    public void setReadyNum(int readyNum) {
        this.readyNum = readyNum;
    }

    public int getRecyle() {
        return recyle;
    }

    public void setRecyle(int recyle) {
        this.recyle = recyle;
    }

    public int getVerification() {
        return verification;
    }

    public void setVerification(int verification) {
        this.verification = verification;
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors are written, so no special contents are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Two ints, then the name string, then three ints. The constructor reads the same six
        // values in the same places. Moving name after readyNum in only one method would make the
        // string read hit int data.
        dest.writeInt(this.backNum);
        dest.writeInt(this.companyCode);
        dest.writeString(this.name);
        dest.writeInt(this.readyNum);
        dest.writeInt(this.recyle);
        dest.writeInt(this.verification);
    }

    protected StaffSetting(Parcel in) {
        this.backNum = in.readInt();
        this.companyCode = in.readInt();
        this.name = in.readString();
        this.readyNum = in.readInt();
        this.recyle = in.readInt();
        this.verification = in.readInt();
    }

    /**
     * Android looks this field up by the name CREATOR. createFromParcel delegates to the protected
     * constructor, and newArray makes a typed array with null slots.
     */
    public static final Parcelable.Creator<StaffSetting> CREATOR = new Parcelable.Creator<StaffSetting>() {
        @Override
        public StaffSetting createFromParcel(Parcel source) {
            return new StaffSetting(source);
        }

        @Override
        public StaffSetting[] newArray(int size) {
            return new StaffSetting[size];
        }
    };
}

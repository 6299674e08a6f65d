/*
 * Holds a company-level set of integer counters, a company code, a verification value and a name,
 * and carries them between Android components inside a Parcel. writeToParcel flattens the eight
 * fields in a fixed sequence. The protected Parcel constructor, reached through CREATOR, reads
 * them back in that same sequence. The two lists must be changed together, or every later field is
 * read from the wrong position.
 */
package com.ixlaren.txzlapp.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ComSetting implements Parcelable {
    private int backNum ;
    private int checkNum;
    private int companyCode;
    private int inNum;
    /**
     * Starts as an empty string, so a default-built instance returns non-null from getName.
     * setName and the Parcel constructor can still store null, because readString gives back null
     * when null was written.
     */
    private String name = "";
    private int peopleNumber;
    private int readyNum;
    private int verification;

    public ComSetting() {
    }

    public int getBackNum() {
        return backNum;
    }

    public void setBackNum(int backNum) {
        this.backNum = backNum;
    }

    public int getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(int checkNum) {
        this.checkNum = checkNum;
    }

    public int getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(int companyCode) {
        this.companyCode = companyCode;
    }

    public int getInNum() {
        return inNum;
    }

    public void setInNum(int inNum) {
        this.inNum = inNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPeopleNumber() {
        return peopleNumber;
    }

    public void setPeopleNumber(int peopleNumber) {
        this.peopleNumber = peopleNumber;
    }

    public int getReadyNum() {
        return readyNum;
    }

    public void setReadyNum(int readyNum) {
        this.readyNum = readyNum;
    }

    public int getVerification() {
        return verification;
    }

    public void setVerification(int verification) {
        this.verification = verification;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are placed in the parcel, so no special flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes four ints, then the name, then three ints, matching the Parcel constructor
        // exactly. If readString were moved ahead of the fourth readInt, the name would be read
        // from int data and every field after it would shift.
        dest.writeInt(this.backNum);
        dest.writeInt(this.checkNum);
        dest.writeInt(this.companyCode);
        dest.writeInt(this.inNum);
        dest.writeString(this.name);
        dest.writeInt(this.peopleNumber);
        dest.writeInt(this.readyNum);
        dest.writeInt(this.verification);
    }

    protected ComSetting(Parcel in) {
        this.backNum = in.readInt();
        this.checkNum = in.readInt();
        this.companyCode = in.readInt();
        this.inNum = in.readInt();
        this.name = in.readString();
        this.peopleNumber = in.readInt();
        this.readyNum = in.readInt();
        this.verification = in.readInt();
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild instances from a
     * Parcel. newArray lets Parcel code build a typed array of the requested size.
     */
    public static final Parcelable.Creator<ComSetting> CREATOR = new Parcelable.Creator<ComSetting>() {
        @Override
        public ComSetting createFromParcel(Parcel source) {
            return new ComSetting(source);
        }

        @Override
        public ComSetting[] newArray(int size) {
            return new ComSetting[size];
        }
    };
}

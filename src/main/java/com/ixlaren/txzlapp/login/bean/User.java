/*
 * Holds one user's login data, display name, several string flags and six feature entries, all as
 * strings. It passes them between Android components through a Parcel. writeToParcel emits the
 * thirteen strings in one order, and the protected Parcel constructor reads them back in that same
 * order. That order differs from the order the fields are declared in. None of the fields has an
 * initializer, so a default-built User returns null from every getter until a setter or the parcel
 * fills it in.
 */
package com.ixlaren.txzlapp.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {
    /**  标记*/
    private  String  isPer;
    /**视频时间 */
    private  String  videoTime;
    /** 密码*/
    private  String  password;
    /**   用户名*/
    private  String  loginname;
    /**  是否已读*/
    private  String  isRead;
    /** 姓名*/
    private  String  fullname;
    @Override
    public int describeContents() {
        // Zero: no file descriptors are written, so no special contents are reported.
        return 0;
    }

    /**
     * These six fields are declared after describeContents but parceled last, right after isPer,
     * in the order they are listed here.
     */
    private String customerManagement;   // 客户管理
    private String customerVisit;        // 拜访客户
    private String visitFactory;         // 拜访工厂
    private String machineHand;          // 机械
    private String customerReturn;       // 客户回访
    private String reportManagement;   // 报表管理

    /**
     * These accessors copy references without any checks, so null or empty strings pass through
     * unchanged.
     */
    public String getCustomerManagement() {
        return customerManagement;
    }

    public void setCustomerManagement(String customerManagement) {
        this.customerManagement = customerManagement;
    }

    public String getCustomerVisit() {
        return customerVisit;
    }

    public void setCustomerVisit(String customerVisit) {
        this.customerVisit = customerVisit;
    }

    public String getVisitFactory() {
        return visitFactory;
    }

    public void setVisitFactory(String visitFactory) {
        this.visitFactory = visitFactory;
    }

    public String getMachineHand() {
        return machineHand;
    }

    public void setMachineHand(String machineHand) {
        this.machineHand = machineHand;
    }

    public String getCustomerReturn() {
        return customerReturn;
    }

    public void setCustomerReturn(String customerReturn) {
        this.customerReturn = customerReturn;
    }

    public String getReportManagement() {
        return reportManagement;
    }

    public void setReportManagement(String reportManagement) {
        this.reportManagement = reportManagement;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    /**
     * Reads userid, which is declared lower in the class. Java allows a field to be used before
     * its textual declaration inside methods.
     */
    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getIsPer() {
        return isPer;
    }

    public void setIsPer(String isPer) {
        this.isPer = isPer;
    }

    /**   用户 id*/
    private  String  userid ;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order starts with password and loginname, not with isPer, which is declared
        // first. Only this method and the Parcel constructor define the layout, so they must stay
        // identical.
        dest.writeString(this.password);
        dest.writeString(this.loginname);
        dest.writeString(this.isRead);
        dest.writeString(this.fullname);
        dest.writeString(this.videoTime);
        // userid is the sixth string and isPer the seventh. The constructor reads them at the same
        // two positions.
        dest.writeString(this.userid);
        dest.writeString(this.isPer);
        // The six feature strings follow as entries eight through thirteen. A new field appended
        // after reportManagement in both methods leaves all existing positions unchanged.
        dest.writeString(this.customerManagement);
        dest.writeString(this.customerVisit);
        dest.writeString(this.visitFactory);
        dest.writeString(this.machineHand);
        dest.writeString(this.customerReturn);
        dest.writeString(this.reportManagement);
    }




    /**
     * Leaves all thirteen fields null. Callers must set the ones they later read.
     */
    public User() {
    }

    /**
     * Each readString returns whatever was written at that position, including null. Reading one
     * string out of turn would give each field its neighbour's value with no error.
     */
    protected User(Parcel in) {
        this.password = in.readString();
        this.loginname = in.readString();
        this.isRead = in.readString();
        this.fullname = in.readString();
        this.videoTime = in.readString();
        this.userid = in.readString();
        this.isPer = in.readString();
        this.customerManagement=in.readString();
        this.customerVisit = in.readString();
        this.visitFactory=in.readString();
        this.machineHand = in.readString();
        this.customerReturn=in.readString();
        this.reportManagement = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR. createFromParcel calls the
     * protected constructor, and newArray returns a typed array with null slots.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}

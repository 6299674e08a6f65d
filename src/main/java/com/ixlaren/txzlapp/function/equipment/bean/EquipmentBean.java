/*
 * Holds a rental record with its equipment entries and carries it between Android components as a
 * Parcelable. The only constructor reads a Parcel. writeToParcel writes the same fields in the
 * same order: six strings, the typed DataBean list, then attList. The nested DataBean does the
 * same for one piece of equipment and its BankPhoto attachments. A field added to either class
 * must go at the same position in both the Parcel constructor and writeToParcel, or every later
 * field is read from the wrong bytes.
 */
package com.ixlaren.txzlapp.function.equipment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlaren.txzlapp.function.clientvisit.bean.BankPhoto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EquipmentBean implements Parcelable {

    /**
     * Held as a String here, so it is written and read with writeString rather than as a number.
     */
    private String total;
    private String rentCode;
    private String rentName;
    private String custName;
    private String rentId;
    private String createDate;
    private List<DataBean> data;
    /**
     * Raw Map elements, so the compiler cannot check their key or value types.
     */
    private List<Map> attList;

    /**
     * Reads in the exact order writeToParcel wrote. Swapping rentCode and rentName on either side
     * would silently exchange their values with no error.
     */
    protected EquipmentBean(Parcel in) {
        total = in.readString();
        rentCode = in.readString();
        rentName = in.readString();
        custName = in.readString();
        rentId = in.readString();
        createDate = in.readString();
        // createTypedArrayList builds each element through DataBean.CREATOR, matching
        // writeTypedList in writeToParcel.
        data = in.createTypedArrayList(DataBean.CREATOR);
        // readList appends into the list it is given, so a new empty list has to exist first.
        attList = new ArrayList<>();
        in.readList(attList, Map.class.getClassLoader());
    }


    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getRentCode() {
        return rentCode;
    }

    public void setRentCode(String rentCode) {
        this.rentCode = rentCode;
    }

    public String getRentName() {
        return rentName;
    }

    public void setRentName(String rentName) {
        this.rentName = rentName;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getRentId() {
        return rentId;
    }

    public void setRentId(String rentId) {
        this.rentId = rentId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public List<Map> getAttList() {
        return attList;
    }

    public void setAttList(List<Map> attList) {
        this.attList = attList;
    }

    /**
     * The order of these writes is the parcel layout that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(total);
        dest.writeString(rentCode);
        dest.writeString(rentName);
        dest.writeString(custName);
        dest.writeString(rentId);
        dest.writeString(createDate);
        dest.writeTypedList(data);
        dest.writeList(attList);
    }

    /**
     * Zero, since no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild single instances and arrays of this type from a Parcel.
     */
    public static final Creator<EquipmentBean> CREATOR = new Creator<EquipmentBean>() {
        @Override
        public EquipmentBean createFromParcel(Parcel in) {
            return new EquipmentBean(in);
        }

        @Override
        public EquipmentBean[] newArray(int size) {
            return new EquipmentBean[size];
        }
    };

    @Override
    public String toString() {
        return "EquipmentBean{" +
                "total='" + total + '\'' +
                ", rentCode='" + rentCode + '\'' +
                ", rentName='" + rentName + '\'' +
                ", custName='" + custName + '\'' +
                ", rentId='" + rentId + '\'' +
                ", createDate='" + createDate + '\'' +
                ", data=" + data +
                ", attList=" + attList +
                '}';
    }

    /**
     * One piece of equipment in the data list, with its attached photos, parcelled the same way as
     * the outer class.
     */
    public static class DataBean implements Parcelable {

        @Override
        public String toString() {
            return "DataBean{" +
                    "eqmtName='" + eqmtName + '\'' +
                    ", deviceNum='" + deviceNum + '\'' +
                    ", eqmtModel='" + eqmtModel + '\'' +
                    ", brand='" + brand + '\'' +
                    ", reepId='" + reepId + '\'' +
                    ", attachs=" + attachs +
                    '}';
        }

        private String eqmtName;
        private String deviceNum;
        private String eqmtModel;
        private String brand;
        private String reepId;
        /**
         * Starts empty for objects made with the no-argument constructor. The Parcel constructor
         * replaces it with a freshly filled list.
         */
        private List<BankPhoto> attachs = new ArrayList<>();

        /**
         * The only way to build a DataBean without a Parcel; it leaves every string field null.
         */
        public DataBean() {
        }

        protected DataBean(Parcel in) {
            eqmtName = in.readString();
            deviceNum = in.readString();
            eqmtModel = in.readString();
            brand = in.readString();
            reepId = in.readString();
            attachs = new ArrayList<>();
            // Elements are read back with BankPhoto's class loader, pairing with the writeList
            // call in writeToParcel.
            in.readList(attachs, BankPhoto.class.getClassLoader());
        }

        public String getEqmtName() {
            return eqmtName;
        }

        public void setEqmtName(String eqmtName) {
            this.eqmtName = eqmtName;
        }

        public String getDeviceNum() {
            return deviceNum;
        }

        public void setDeviceNum(String deviceNum) {
            this.deviceNum = deviceNum;
        }

        public String getEqmtModel() {
            return eqmtModel;
        }

        public void setEqmtModel(String eqmtModel) {
            this.eqmtModel = eqmtModel;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getReepId() {
            return reepId;
        }

        public void setReepId(String reepId) {
            this.reepId = reepId;
        }

        public List<BankPhoto> getAttachs() {
            return attachs;
        }

        public void setAttachs(List<BankPhoto> attachs) {
            this.attachs = attachs;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(eqmtName);
            dest.writeString(deviceNum);
            dest.writeString(eqmtModel);
            dest.writeString(brand);
            dest.writeString(reepId);
            // writeList stores each element together with its type, unlike writeTypedList, so the
            // reading side uses readList.
            dest.writeList(attachs);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}

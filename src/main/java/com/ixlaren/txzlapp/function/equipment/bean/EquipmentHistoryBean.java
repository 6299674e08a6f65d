/*
 * Holds a rental history record: an int total, five rental strings, an int taskId, an int status,
 * and a list of equipment entries, each carrying named groups of picture URLs. All three classes
 * are Parcelable. In each one, the Parcel constructor reads fields in exactly the order
 * writeToParcel writes them. Each AttListBean group is what CategoryPicAdapter shows as a row, and
 * that group's picUrl list goes to a PictureAdapter. attachs is not part of the parcel layout, so
 * a copy rebuilt from a Parcel holds an empty attachs list.
 */
package com.ixlaren.txzlapp.function.equipment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlaren.txzlapp.function.clientvisit.bean.BankPhoto;

import java.util.ArrayList;
import java.util.List;

public class EquipmentHistoryBean implements Parcelable {

    /**
     * Layout read here: int total, five strings, int taskId, int status, then the typed DataBean
     * list. Reading status before taskId would swap the two values without any error.
     */
    protected EquipmentHistoryBean(Parcel in) {
        total = in.readInt();
        rentCode = in.readString();
        rentName = in.readString();
        custName = in.readString();
        rentId = in.readString();
        createDate = in.readString();
        taskId = in.readInt();
        status = in.readInt();
        // Built through DataBean.CREATOR to match writeTypedList in writeToParcel.
        data = in.createTypedArrayList(DataBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeString(rentCode);
        dest.writeString(rentName);
        dest.writeString(custName);
        dest.writeString(rentId);
        dest.writeString(createDate);
        dest.writeInt(taskId);
        dest.writeInt(status);
        dest.writeTypedList(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Kept as an int here, so it travels with writeInt and readInt.
     */
    private int total;
    private String rentCode;
    private String rentName;
    private String custName;
    private String rentId;
    private String createDate;
    private int taskId;
    private int status;
    private List<DataBean> data;

    /**
     * Outside the parcel layout. After unparceling it is the empty list from this initializer,
     * because field initializers run before the Parcel constructor's body.
     */
    private List<BankPhoto> attachs = new ArrayList<>();

    public List<BankPhoto> getAttachs() {
        return attachs;
    }

    public void setAttachs(List<BankPhoto> attachs) {
        this.attachs = attachs;
    }

    @Override
    public String toString() {
        return "EquipmentHistoryBean{" +
                "total=" + total +
                ", rentCode='" + rentCode + '\'' +
                ", rentName='" + rentName + '\'' +
                ", custName='" + custName + '\'' +
                ", rentId='" + rentId + '\'' +
                ", createDate='" + createDate + '\'' +
                ", data=" + data +
                '}';
    }


    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Lets Android rebuild single instances and arrays of this type from a Parcel.
     */
    public static final Parcelable.Creator<EquipmentHistoryBean> CREATOR = new Parcelable.Creator<EquipmentHistoryBean>() {
        @Override
        public EquipmentHistoryBean createFromParcel(Parcel in) {
            return new EquipmentHistoryBean(in);
        }

        @Override
        public EquipmentHistoryBean[] newArray(int size) {
            return new EquipmentHistoryBean[size];
        }
    };

    /**
     * One piece of equipment with its named picture groups; it has only the Parcel constructor.
     */
    public static class DataBean implements Parcelable {

        private String eqmtName;
        private String deviceNum;
        private String eqmtModel;
        private String brand;
        private String reepId;
        /**
         * The Parcel constructor fills it with a new list; setAttList replaces the reference,
         * including with null.
         */
        private List<AttListBean> attList;

        @Override
        public String toString() {
            return "DataBean{" +
                    "eqmtName='" + eqmtName + '\'' +
                    ", deviceNum='" + deviceNum + '\'' +
                    ", eqmtModel='" + eqmtModel + '\'' +
                    ", brand='" + brand + '\'' +
                    ", reepId='" + reepId + '\'' +
                    ", attList=" + attList +
                    '}';
        }

        protected DataBean(Parcel in) {
            eqmtName = in.readString();
            deviceNum = in.readString();
            eqmtModel = in.readString();
            brand = in.readString();
            reepId = in.readString();
            // readList appends, so a fresh list is created first. Elements are rebuilt with
            // AttListBean's class loader to match writeList.
            attList = new ArrayList<>();
            in.readList(attList, AttListBean.class.getClassLoader());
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

        public List<AttListBean> getAttList() {
            return attList;
        }

        public void setAttList(List<AttListBean> attList) {
            this.attList = attList;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(eqmtName);
            dest.writeString(deviceNum);
            dest.writeString(eqmtModel);
            dest.writeString(brand);
            dest.writeString(reepId);
            // writeList stores each AttListBean with its type, so the reading side uses readList
            // rather than a typed-list call.
            dest.writeList(attList);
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

        /**
         * One named group of pictures. Inside PictureAdapter, an entry equal to "add" in picUrl is
         * shown as an add tile instead of being loaded as a URL.
         */
        public static class AttListBean implements Parcelable {

            private String name;

            /**
             * Starts empty for beans built with the no-argument constructor, so getPicUrl returns
             * null for them only after setPicUrl(null).
             */
            private List<String> picUrl = new ArrayList<>();
            private String fId;

            public AttListBean(){
            }

            /**
             * Public, unlike the other Parcel constructors. The read order name, picUrl, fId must
             * match writeToParcel.
             */
            public AttListBean(Parcel in){
                name=in.readString();
                // createStringArrayList returns null when the written list was null, so a null
                // picUrl comes back as null.
                picUrl=in.createStringArrayList();
                fId=in.readString();
            }


            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public List<String> getPicUrl() {
                return picUrl;
            }

            public void setPicUrl(List<String> picUrl) {
                this.picUrl = picUrl;
            }

            public String getFId() {
                return fId;
            }

            public void setFId(String fId) {
                this.fId = fId;
            }

            public static final Creator<AttListBean> CREATOR = new Creator<AttListBean>() {
                @Override
                public AttListBean createFromParcel(Parcel in) {
                    return new AttListBean(in);
                }

                @Override
                public AttListBean[] newArray(int size) {
                    return new AttListBean[size];
                }
            };


            /**
             * Writes name, picUrl, fId, the order the Parcel constructor reads them.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name);
                dest.writeStringList(picUrl);
                dest.writeString(fId);
            }

            @Override
            public int describeContents() {
                return 0;
            }
        }
    }
}

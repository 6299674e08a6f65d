/*
 * Parcelable record of one customer history entry with the same ten strings, question list and
 * attachment maps as CustomersHistoryBean, while its nested QListBean also carries an int num.
 * Because of that extra int, parcels written by one class cannot be read by the other.
 * writeToParcel and the Parcel constructor must keep fields in the same order, since a Parcel is
 * read strictly by position, and CREATOR is what Android calls to rebuild instances and arrays.
 */
package com.ixlaren.txzlapp.function.customers.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomersHistoryBean1 implements Parcelable {

    private String fuvbId;
    private String exceptionType;
    private String typeName;
    private String visitDate;
    private String custName;
    private String taskId;
    private String explanation;
    private String createDate;
    private String statusBpm;
    private String version;
    /**
     * Questions of this entry; each element is parceled through this class's own QListBean,
     * including its num field.
     */
    private List<QListBean> qList;
    /**
     * Raw maps parceled with writeList, so every map value must be a type Parcel can write
     * directly.
     */
    private List<Map> attList;


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getStatusBpm() {
        return statusBpm;
    }

    public void setStatusBpm(String statusBpm) {
        this.statusBpm = statusBpm;
    }

    public List<QListBean> getqList() {
        return qList;
    }

    public void setqList(List<QListBean> qList) {
        this.qList = qList;
    }

    public List<Map> getAttList() {
        return attList;
    }

    public void setAttList(List<Map> attList) {
        this.attList = attList;
    }

    public String getFuvbId() {
        return fuvbId;
    }

    public void setFuvbId(String fuvbId) {
        this.fuvbId = fuvbId;
    }

    public String getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public CustomersHistoryBean1() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order defines the stream layout and must match the Parcel constructor line for
        // line; reordering either side alone shifts every later value into the wrong field.
        dest.writeString(this.fuvbId);
        dest.writeString(this.exceptionType);
        dest.writeString(this.typeName);
        dest.writeString(this.visitDate);
        dest.writeString(this.custName);
        dest.writeString(this.taskId);
        dest.writeString(this.explanation);
        dest.writeString(this.createDate);
        dest.writeString(this.statusBpm);
        dest.writeString(this.version);
        // A null qList goes out as a negative length, and createTypedArrayList turns that back
        // into null.
        dest.writeTypedList(this.qList);
        // Read back by readList into a new list, so attList is never null after unparceling.
        dest.writeList(this.attList);
    }

    protected CustomersHistoryBean1(Parcel in) {
        this.fuvbId = in.readString();
        this.exceptionType = in.readString();
        this.typeName = in.readString();
        this.visitDate = in.readString();
        this.custName = in.readString();
        this.taskId = in.readString();
        this.explanation = in.readString();
        this.createDate = in.readString();
        this.statusBpm = in.readString();
        this.version = in.readString();
        this.qList = in.createTypedArrayList(QListBean.CREATOR);
        this.attList = new ArrayList<Map>();
        // The class loader passed here resolves class-typed values stored inside the maps.
        in.readList(this.attList, Map.class.getClassLoader());
    }

    /**
     * Android finds this static field by name when unparceling; newArray lets typed arrays of this
     * class be created from a Parcel.
     */
    public static final Creator<CustomersHistoryBean1> CREATOR = new Creator<CustomersHistoryBean1>() {
        @Override
        public CustomersHistoryBean1 createFromParcel(Parcel source) {
            return new CustomersHistoryBean1(source);
        }

        @Override
        public CustomersHistoryBean1[] newArray(int size) {
            return new CustomersHistoryBean1[size];
        }
    };

    /**
     * One questionnaire question with option, description, default value, answer, exception types
     * and a numeric num; option, answer and exceptionType start non-null only for beans built in
     * code, since unparceling overwrites them with the written values.
     */
    public static class QListBean implements Parcelable {

        private String questionTitle;
        private String  option = "";
        private String desribe;
        private String questionId;
        private String sort;
        private String questionnaireId;
        private String defaultValue;
        private String answer = "";
        /**
         * Plain int that defaults to 0 for beans built in code, carried through the parcel with
         * writeInt and readInt.
         */
        private int num;
        private List<String> exceptionType = new ArrayList<>();

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getQuestionnaireId() {
            return questionnaireId;
        }

        public void setQuestionnaireId(String questionnaireId) {
            this.questionnaireId = questionnaireId;
        }

        public List<String> getExceptionType() {
            return exceptionType;
        }

        public void setExceptionType(List<String> exceptionType) {
            this.exceptionType = exceptionType;
        }

        public String getQuestionId() {
            return questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getDesribe() {
            return desribe;
        }

        public void setDesribe(String desribe) {
            this.desribe = desribe;
        }

        public String getQuestionTitle() {
            return questionTitle;
        }

        public void setQuestionTitle(String questionTitle) {
            this.questionTitle = questionTitle;
        }

        public String getOption() {
            return option;
        }

        public void setOption(String option) {
            this.option = option;
        }

        public QListBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.questionTitle);
            dest.writeString(this.option);
            dest.writeString(this.desribe);
            dest.writeString(this.questionId);
            dest.writeString(this.sort);
            dest.writeString(this.questionnaireId);
            dest.writeString(this.defaultValue);
            // num sits between defaultValue and answer in the stream, and the constructor reads it
            // at the same point; moving it on one side only would misalign answer and the
            // exception list.
            dest.writeInt(this.num);
            dest.writeString(this.answer);
            dest.writeStringList(this.exceptionType);
        }

        protected QListBean(Parcel in) {
            this.questionTitle = in.readString();
            this.option = in.readString();
            this.desribe = in.readString();
            this.questionId = in.readString();
            this.sort = in.readString();
            this.questionnaireId = in.readString();
            this.defaultValue = in.readString();
            // Must stay between the defaultValue and answer reads to match the write order in
            // writeToParcel.
            this.num = in.readInt();
            this.answer = in.readString();
            // Rebuilds the strings written by writeStringList as a new ArrayList.
            this.exceptionType = in.createStringArrayList();
        }

        public static final Creator<QListBean> CREATOR = new Creator<QListBean>() {
            @Override
            public QListBean createFromParcel(Parcel source) {
                return new QListBean(source);
            }

            @Override
            public QListBean[] newArray(int size) {
                return new QListBean[size];
            }
        };
    }


}

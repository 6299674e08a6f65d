/*
 * Holds one company's configuration record: many integer switches and counts, three timestamps
 * kept as long values, and six text fields. It moves these between Android components through a
 * Parcel. writeToParcel writes all thirty-six fields in one fixed sequence, and the protected
 * Parcel constructor, used by CREATOR, reads them back in exactly that sequence. The write and
 * read lists must mirror each other field for field, in both position and width: int with int,
 * long with long, String with String. The getters and setters only copy values and do no checking,
 * so a negative count or a null string is stored as given.
 */
package com.ixlaren.txzlapp.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Company implements Parcelable {
    private int articleModel;
    private int backOpen;
    private int companyCode;
    /**
     * Kept as a long and passed with writeLong and readLong. Moving it onto the int methods would
     * misalign everything after it in the parcel.
     */
    private long createTime;
    /**
     * The String fields start as empty strings, so a freshly built instance never returns null
     * from their getters. A setter or a parcel that carried null can still put null here.
     */
    private String createUser = "";
    private String createUserId= "";
    private int grayscale;
    private String id = "";
    private int identifier;
    private int inventoryWarning;
    private int isCheckAudit;
    private int isInAudit;
    private int isInventory;
    private int isRecyleAudit;
    private int isSelectProject;
    /**
     * A long like createTime and updateTime, so it needs the long-width parcel calls at its
     * position.
     */
    private long lastLoginDate;
    private int makeIndex;
    private String mobile = "";
    private String name = "";
    private int pageType;
    private int peopleNumber;
    private int price;
    /**
     * Declared right after price, and parceled in that same place, between price and project, in
     * both directions.
     */
    private int movePrice;
    private int project;
    private int purchaseMultiple;
    private int purchaseSample;
    private int quota;
    private int recyle;
    private int scrap;
    private int status;
    private long updateTime;
    private String userName = "";
    private int verification;
    private int waringNumber;
    private int waringOpen;
    private int goodsLevel;

    /**
     * Leaves every int and long at zero and every string at its empty default until the setters
     * are called.
     */
    public Company(){

    }

    public int getMovePrice() {
        return movePrice;
    }

    public void setMovePrice(int movePrice) {
        this.movePrice = movePrice;
    }

    public int getArticleModel() {
        return articleModel;
    }

    public void setArticleModel(int articleModel) {
        this.articleModel = articleModel;
    }

    public int getBackOpen() {
        return backOpen;
    }

    public void setBackOpen(int backOpen) {
        this.backOpen = backOpen;
    }

    public int getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(int companyCode) {
        this.companyCode = companyCode;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public int getGrayscale() {
        return grayscale;
    }

    public void setGrayscale(int grayscale) {
        this.grayscale = grayscale;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public int getInventoryWarning() {
        return inventoryWarning;
    }

    public void setInventoryWarning(int inventoryWarning) {
        this.inventoryWarning = inventoryWarning;
    }

    public int getIsCheckAudit() {
        return isCheckAudit;
    }

    public void setIsCheckAudit(int isCheckAudit) {
        this.isCheckAudit = isCheckAudit;
    }

    public int getIsInAudit() {
        return isInAudit;
    }

    public void setIsInAudit(int isInAudit) {
        this.isInAudit = isInAudit;
    }

    public int getIsInventory() {
        return isInventory;
    }

    public void setIsInventory(int isInventory) {
        this.isInventory = isInventory;
    }

    public int getIsRecyleAudit() {
        return isRecyleAudit;
    }

    public void setIsRecyleAudit(int isRecyleAudit) {
        this.isRecyleAudit = isRecyleAudit;
    }

    public int getIsSelectProject() {
        return isSelectProject;
    }

    public void setIsSelectProject(int isSelectProject) {
        this.isSelectProject = isSelectProject;
    }

    public long getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(long lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public int getMakeIndex() {
        return makeIndex;
    }

    public void setMakeIndex(int makeIndex) {
        this.makeIndex = makeIndex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getPeopleNumber() {
        return peopleNumber;
    }

    public void setPeopleNumber(int peopleNumber) {
        this.peopleNumber = peopleNumber;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getProject() {
        return project;
    }

    public void setProject(int project) {
        this.project = project;
    }

    public int getPurchaseMultiple() {
        return purchaseMultiple;
    }

    public void setPurchaseMultiple(int purchaseMultiple) {
        this.purchaseMultiple = purchaseMultiple;
    }

    public int getPurchaseSample() {
        return purchaseSample;
    }

    public void setPurchaseSample(int purchaseSample) {
        this.purchaseSample = purchaseSample;
    }

    public int getQuota() {
        return quota;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }

    public int getRecyle() {
        return recyle;
    }

    public void setRecyle(int recyle) {
        this.recyle = recyle;
    }

    public int getScrap() {
        return scrap;
    }

    public void setScrap(int scrap) {
        this.scrap = scrap;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getVerification() {
        return verification;
    }

    public void setVerification(int verification) {
        this.verification = verification;
    }

    public int getWaringNumber() {
        return waringNumber;
    }

    public void setWaringNumber(int waringNumber) {
        this.waringNumber = waringNumber;
    }

    public int getWaringOpen() {
        return waringOpen;
    }

    public void setWaringOpen(int waringOpen) {
        this.waringOpen = waringOpen;
    }

    public int getGoodsLevel() {
        return goodsLevel;
    }

    public void setGoodsLevel(int goodsLevel) {
        this.goodsLevel = goodsLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence starts here. Each entry must sit at the same index as its matching
        // read in the Parcel constructor, for example articleModel first and goodsLevel last.
        dest.writeInt(this.articleModel);
        dest.writeInt(this.backOpen);
        dest.writeInt(this.companyCode);
        // First long in the stream, after three ints. The reader calls readLong at this exact
        // spot.
        dest.writeLong(this.createTime);
        // createUser and createUserId are written back to back. Swapping them here but not in the
        // constructor would exchange their values after a round trip, with no error raised.
        dest.writeString(this.createUser);
        dest.writeString(this.createUserId);
        dest.writeInt(this.grayscale);
        dest.writeString(this.id);
        dest.writeInt(this.identifier);
        dest.writeInt(this.inventoryWarning);
        dest.writeInt(this.isCheckAudit);
        dest.writeInt(this.isInAudit);
        dest.writeInt(this.isInventory);
        dest.writeInt(this.isRecyleAudit);
        dest.writeInt(this.isSelectProject);
        // Second long, written after isSelectProject. Its readLong must also follow readInt for
        // isSelectProject.
        dest.writeLong(this.lastLoginDate);
        dest.writeInt(this.makeIndex);
        dest.writeString(this.mobile);
        dest.writeString(this.name);
        dest.writeInt(this.pageType);
        dest.writeInt(this.peopleNumber);
        dest.writeInt(this.price);
        // movePrice comes right after price. A new field should be added at one chosen point in
        // both methods, not in one alone.
        dest.writeInt(this.movePrice);
        dest.writeInt(this.project);
        dest.writeInt(this.purchaseMultiple);
        dest.writeInt(this.purchaseSample);
        dest.writeInt(this.quota);
        dest.writeInt(this.recyle);
        dest.writeInt(this.scrap);
        dest.writeInt(this.status);
        // Third long, followed by the userName string.
        dest.writeLong(this.updateTime);
        dest.writeString(this.userName);
        dest.writeInt(this.verification);
        dest.writeInt(this.waringNumber);
        dest.writeInt(this.waringOpen);
        // goodsLevel closes the stream. Appending new fields after it in both methods leaves
        // earlier positions unchanged.
        dest.writeInt(this.goodsLevel);
    }

    /**
     * Reads fields in the order writeToParcel produced them. Only a Parcel written by that method
     * matches this layout; a shorter or reordered one gives wrong values.
     */
    protected Company(Parcel in) {
        this.articleModel = in.readInt();
        this.backOpen = in.readInt();
        this.companyCode = in.readInt();
        // readLong here pairs with writeLong for createTime. A readInt here would consume half the
        // long and skew every later read.
        this.createTime = in.readLong();
        this.createUser = in.readString();
        this.createUserId = in.readString();
        this.grayscale = in.readInt();
        this.id = in.readString();
        this.identifier = in.readInt();
        this.inventoryWarning = in.readInt();
        this.isCheckAudit = in.readInt();
        this.isInAudit = in.readInt();
        this.isInventory = in.readInt();
        this.isRecyleAudit = in.readInt();
        this.isSelectProject = in.readInt();
        this.lastLoginDate = in.readLong();
        this.makeIndex = in.readInt();
        // mobile and name are read as the seventh and eighth strings in the stream, mirroring the
        // write order.
        this.mobile = in.readString();
        this.name = in.readString();
        this.pageType = in.readInt();
        this.peopleNumber = in.readInt();
        this.price = in.readInt();
        this.movePrice = in.readInt();
        this.project = in.readInt();
        this.purchaseMultiple = in.readInt();
        this.purchaseSample = in.readInt();
        this.quota = in.readInt();
        this.recyle = in.readInt();
        this.scrap = in.readInt();
        this.status = in.readInt();
        // updateTime pairs with the third writeLong, just before userName.
        this.updateTime = in.readLong();
        this.userName = in.readString();
        this.verification = in.readInt();
        this.waringNumber = in.readInt();
        this.waringOpen = in.readInt();
        // The final read, matching the last writeInt for goodsLevel.
        this.goodsLevel = in.readInt();
    }

    /**
     * Android finds this public static field by the name CREATOR. createFromParcel hands the
     * Parcel to the protected constructor above.
     */
    public static final Parcelable.Creator<Company> CREATOR = new Parcelable.Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel source) {
            return new Company(source);
        }

        @Override
        public Company[] newArray(int size) {
            // Returns an array of the given size with every slot null, for Parcel code that needs
            // a typed array.
            return new Company[size];
        }
    };
}

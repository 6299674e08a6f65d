/*
 * Serializable record for one photo or attachment: its category levels, uploader, time,
 * coordinates, task, and local and server paths. The two path constructors take the file name and
 * extension from a server path. setPhototype also chooses the MIME type used to open the file. The
 * constructors assign phototype directly rather than through setPhototype, so intentType stays
 * null until setPhototype or setIntentType is called.
 */
package com.ixlaren.txzlapp.function.clientvisit.bean;

import java.io.Serializable;

public class BankPhoto implements Serializable {

    /**
     * Fixed at 1L: changing it makes streams written with the old value fail to deserialize into
     * this class.
     */
    private static final long serialVersionUID = 1L;

    private String address;

    private String photolv1;

    private String photolv2;

    private String fileId;

    private String photolv2name;

    private String photolv3;

    private String photolv4;

    /**
     * 文件名称
     **/
    private String photoname;
    /**
     * 文件类
     **/
    private String phototype;

    /**
     * Written by setPhototype from the extension, or directly by setIntentType. An extension that
     * setPhototype does not list leaves the previous value in place.
     */
    private String intentType;

    /**
     * 拍摄人
     **/
    private String photoman;
    /**
     * 拍摄时间
     **/
    private String phototime;
    /**
     * 经度(保留字段)
     **/
    private String photojd;
    /**
     * 纬度(保留字段)
     **/
    private String photowd;
    /**
     * 备注
     **/
    private String annotation;
    /**
     * 任务编号
     **/
    private String taskId;

    /* 本地文件路径 */
    private String photopath;

    /* 服务器文件路径 */
    private String servicePath;

    private String attachId;

    private String haveSubmit; // 是否提交

    public BankPhoto() {
    }

    /**
     * photoname is the text after the last '/', and phototype the text after the last '.'.
     * Example: "up/2/a.jpg" gives "a.jpg" and "jpg". With no '/', lastIndexOf returns -1 and +1
     * makes it 0, so the whole string is kept. A path with no '.' likewise gets the whole path as
     * its type. A null servicePath throws NullPointerException.
     */
    public BankPhoto(String photolv3, String servicePath) {
        this.photolv3 = photolv3;
        this.servicePath = servicePath;
        photoname = servicePath.substring(servicePath.lastIndexOf("/") + 1);
        phototype = servicePath.substring(servicePath.lastIndexOf(".") + 1);

    }

    /**
     * Same derivation of photoname and phototype as the two-argument constructor, plus the fileId.
     * intentType is again left unset.
     */
    public BankPhoto(String photolv3, String servicePath, String fileId) {
        this.photolv3 = photolv3;
        this.servicePath = servicePath;
        this.fileId = fileId;
        photoname = servicePath.substring(servicePath.lastIndexOf("/") + 1);
        phototype = servicePath.substring(servicePath.lastIndexOf(".") + 1);

    }


    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }


    public String getPhotolv1() {
        return photolv1;
    }

    public void setPhotolv1(String photolv1) {
        this.photolv1 = photolv1;
    }

    public String getPhotolv2() {
        return photolv2;
    }

    public void setPhotolv2(String photolv2) {
        this.photolv2 = photolv2;
    }

    public String getPhotolv2name() {
        return photolv2name;
    }

    public void setPhotolv2name(String photolv2name) {
        this.photolv2name = photolv2name;
    }

    public String getPhotolv3() {
        return photolv3;
    }

    public void setPhotolv3(String photolv3) {
        this.photolv3 = photolv3;
    }

    public String getPhotoname() {
        return photoname;
    }

    public void setPhotoname(String photoname) {
        this.photoname = photoname;
    }

    public String getPhototype() {
        return phototype;
    }

    /**
     * 根据文件扩展名设置打开文件用的 MIME 类型
     */
    public void setPhototype(String phototype) {
        this.phototype = phototype;
        if ("apk".equalsIgnoreCase(phototype)) {
            setIntentType("application/vnd.android.package-archive");
        } else if ("wav".equalsIgnoreCase(phototype) || "ogg"
                .equalsIgnoreCase(phototype) || "mp3".equalsIgnoreCase
                (phototype) || "m4a".equalsIgnoreCase(phototype)
                || "ogg".equalsIgnoreCase(phototype)) {
            // Only the bare top-level type "audio" is set here, with no subtype, unlike the
            // "audio/amr" given for amr files further down.
            setIntentType("audio");
        } else if ("3gp".equalsIgnoreCase(phototype) || "mp4"
                .equalsIgnoreCase
                        (phototype)) {
            // "video" is likewise a bare top-level type, used for both 3gp and mp4.
            setIntentType("video");
        } else if ("rar".equalsIgnoreCase(phototype)) {
            setIntentType("application/x-rar-compressed");
        } else if ("zip".equalsIgnoreCase(phototype)) {
            setIntentType("application/zip");
        } else if ("html".equalsIgnoreCase(phototype) || "htm"
                .equalsIgnoreCase(phototype)) {
            setIntentType("text/html");
        } else if ("pdf".equalsIgnoreCase(phototype)) {
            setIntentType("application/pdf");
        } else if ("jpg".equalsIgnoreCase
                (phototype) ||
                "jpeg".equalsIgnoreCase
                        (phototype) ||
                "png".equalsIgnoreCase
                        (phototype) ||
                "bmp".equalsIgnoreCase
                        (phototype) ||
                "gif".equalsIgnoreCase
                        (phototype)
        ) {
            // The wildcard subtype covers all five listed image extensions with one value.
            setIntentType("image/*");
        } else if ("ppt".equalsIgnoreCase
                (phototype) ||
                "pptx".equalsIgnoreCase
                        (phototype)) {
            // The newer pptx extension gets the same type as ppt, as xlsx and docx do with xls and
            // doc below.
            setIntentType("application/vnd.ms-powerpoint");
        } else if ("xls".equalsIgnoreCase
                (phototype) ||
                "xlsx".equalsIgnoreCase
                        (phototype)) {
            setIntentType("application/vnd.ms-excel");
        }else if ("doc".equalsIgnoreCase
                (phototype) ||
                "docx".equalsIgnoreCase
                        (phototype)) {
            setIntentType("application/msword");
        }else if ("text".equalsIgnoreCase
                (phototype) ||
                "txt".equalsIgnoreCase
                        (phototype)) {
            setIntentType("text/plain");
        }else if ("amr".equalsIgnoreCase
                (phototype)) {
            setIntentType("audio/amr");
        }
    }

    public String getPhotoman() {
        return photoman;
    }

    public void setPhotoman(String photoman) {
        this.photoman = photoman;
    }

    public String getPhototime() {
        return phototime;
    }

    public void setPhototime(String phototime) {
        this.phototime = phototime;
    }


    public String getPhotojd() {
        return photojd;
    }


    public void setPhotojd(String photojd) {
        this.photojd = photojd;
    }


    public String getPhotowd() {
        return photowd;
    }


    public void setPhotowd(String photowd) {
        this.photowd = photowd;
    }


    public String getAnnotation() {
        return annotation;
    }


    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }


    public String getTaskId() {
        return taskId;
    }


    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }


    public String getPhotopath() {
        return photopath;
    }


    public void setPhotopath(String photopath) {
        this.photopath = photopath;
    }


    public String getAddress() {
        return address;
    }


    public void setAddress(String address) {
        this.address = address;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }


    public String getPhotolv4() {
        return photolv4;
    }

    public void setPhotolv4(String photolv4) {
        this.photolv4 = photolv4;
    }

    public String getIntentType() {
        return intentType;
    }

    public void setIntentType(String intentType) {
        this.intentType = intentType;
    }

    public String getHaveSubmit() {
        return haveSubmit;
    }

    public void setHaveSubmit(String haveSubmit) {
        this.haveSubmit = haveSubmit;
    }

    public String getServicePath() {
        return servicePath;
    }

    public void setServicePath(String servicePath) {
        this.servicePath = servicePath;
    }

    @Override
    public String toString() {
        // Every field is included, nulls printed as "null", so a single log line shows the full
        // state of the object.
        return "BankPhoto{" +
            "address='" + address + '\'' +
            ", photolv1='" + photolv1 + '\'' +
            ", photolv2='" + photolv2 + '\'' +
            ", fileId='" + fileId + '\'' +
            ", photolv2name='" + photolv2name + '\'' +
            ", photolv3='" + photolv3 + '\'' +
            ", photolv4='" + photolv4 + '\'' +
            ", photoname='" + photoname + '\'' +
            ", phototype='" + phototype + '\'' +
            ", intentType='" + intentType + '\'' +
            ", photoman='" + photoman + '\'' +
            ", phototime='" + phototime + '\'' +
            ", photojd='" + photojd + '\'' +
            ", photowd='" + photowd + '\'' +
            ", annotation='" + annotation + '\'' +
            ", taskId='" + taskId + '\'' +
            ", photopath='" + photopath + '\'' +
            ", servicePath='" + servicePath + '\'' +
            ", attachId='" + attachId + '\'' +
            ", haveSubmit='" + haveSubmit + '\'' +
            '}';
    }
}

package com.ixlaren.txzlapp.function.clientvisit.bean;

/**
 * One option of the attachment dialog; operateType is the text shown and compared.
 */
public class AttachmentOperateTypeBean {

    private String operateType;

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }
}

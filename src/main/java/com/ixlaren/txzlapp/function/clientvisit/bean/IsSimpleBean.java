package com.ixlaren.txzlapp.function.clientvisit.bean;

/**
 * Label (flag) and value (code) pair from the server, e.g. an exception type with a numeric code.
 */
public class IsSimpleBean {

    private String flag;
    private String code;

    public String getFlag() {
        return flag;
    }

    public String getCode() {
        return code;
    }
}

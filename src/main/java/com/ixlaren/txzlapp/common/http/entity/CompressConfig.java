package com.ixlaren.txzlapp.common.http.entity;

/**
 * Reply of ttask/getConfig: code 0 = success, data = AES text of {"android":"<ratio>"}.
 */
public class CompressConfig {
    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CompressConfig{" +
                "code=" + code +
                ", data='" + data + '\'' +
                '}';
    }
}

package com.ixlaren.txzlapp.common.http.entity;

/**
 * Reply of ttask/saveInfo, e.g. {"code":0,"message":"ok"}. It is only logged.
 */
public class UserInfo {
    private int code;
    private String message;

    @Override
    public String toString() {
        return "UserInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}

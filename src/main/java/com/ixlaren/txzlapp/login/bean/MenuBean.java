package com.ixlaren.txzlapp.login.bean;

/**
 * Menu entry shown by MenuAdapter. icon is a drawable id (Glide loads it).
 */
public class MenuBean {
    private String menuName;
    private int icon;
    private int msgCount;

    public String getMenuName() {
        return menuName;
    }

    public int getIcon() {
        return icon;
    }

    public int getMsgCount() {
        return msgCount;
    }
}

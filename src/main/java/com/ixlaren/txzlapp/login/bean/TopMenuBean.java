package com.ixlaren.txzlapp.login.bean;

/**
 * One tile of the home grid: id (0-5, used by the click switch), name and icon drawable.
 */
public class TopMenuBean {
    private int id;
    private String name;
    private int iconRes;

    public TopMenuBean(int id, String name, int iconRes) {
        this.id = id;
        this.name = name;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }
}

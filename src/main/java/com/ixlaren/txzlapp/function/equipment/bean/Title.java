package com.ixlaren.txzlapp.function.equipment.bean;

/**
 * One tab of the device tab row; check marks the selected tab.
 */
public class Title {

    private String name;
    private boolean check;

    public Title(String name, boolean check) {
        this.name = name;
        this.check = check;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}

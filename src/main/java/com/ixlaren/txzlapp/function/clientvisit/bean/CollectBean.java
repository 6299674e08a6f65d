/*
 * Serializable holder for an id, a class name and an order value, all kept as strings and exposed
 * through plain getters and setters.
 */
package com.ixlaren.txzlapp.function.clientvisit.bean;

import java.io.Serializable;

public class CollectBean implements Serializable {

    private String fId;
    private String fClassName;
    private String order;

    public String getFId() {
        return fId;
    }

    public void setFId(String fId) {
        this.fId = fId;
    }

    public String getFClassName() {
        return fClassName;
    }

    public void setFClassName(String fClassName) {
        this.fClassName = fClassName;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}

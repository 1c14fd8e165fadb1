/*
 * Serializable holder for one phone contact's name and number, plus a flag for whether the contact
 * is already a customer.
 */
package com.priletra.priletra_android.bean;

import java.io.Serializable;

/**
 * 手机通讯录联系人
 */
public class Contact implements Serializable {

    private String name;
    private String phone;
    /**
     * 是否已是我的客户
     */
    private boolean added;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }
}

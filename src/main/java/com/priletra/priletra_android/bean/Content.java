/*
 * Holds two strings, et_num and et_phone, behind getters and setters; each stays null until its
 * setter runs.
 */
package com.priletra.priletra_android.bean;

public class Content {

    private String et_num;
    private String et_phone;


    public String getEt_num() {
        return et_num;
    }

    public void setEt_num(String et_num) {
        this.et_num = et_num;
    }

    public String getEt_phone() {
        return et_phone;
    }

    public void setEt_phone(String et_phone) {
        this.et_phone = et_phone;
    }

}

/*
 * Loading callbacks where only onLoadSuccess must be overridden and the rest default to doing
 * nothing.
 */
package com.priletra.priletra_android.impl;

import com.priletra.priletra_android.bean.Contact;

import java.util.List;

public  abstract  class OnLoadListener {

    public void onLoadStart(){}

    public void onLoading(int prograess){}

    /**
     * Receives the loaded contacts.
     */
    public abstract void onLoadSuccess(List<Contact> contacts);

    public void onLoadFail(String errorMsg){}

    public void onLoadFinish(){}
}

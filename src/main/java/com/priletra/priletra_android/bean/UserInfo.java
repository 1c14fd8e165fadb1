package com.priletra.priletra_android.bean;

/**
 * 用户实体
 */
public class UserInfo extends BaseBean {

}

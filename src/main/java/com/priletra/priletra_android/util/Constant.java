/*
 * Two string constants that name a login store and its phone key.
 */
package com.priletra.priletra_android.util;

public class Constant {
    public static final String LOGIN_SHARED_NAME = "login_shared_name";
    public static final String LOGIN_SHARED_PHONE_KEY = "login_shared_phone_key";
}

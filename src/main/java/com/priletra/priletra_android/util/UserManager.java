/*
 * Keeps the login flag, user info, token and supplier id in CookieUtils under fixed keys and reads
 * them back. The flag is stored as the enum name. User info is stored as fastjson JSON and rebuilt
 * by parse. Every write except setLoginFlag goes through cache, which ignores empty text, so an
 * empty value leaves the previous one stored.
 */
package com.priletra.priletra_android.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.priletra.priletra_android.bean.UserInfo;
import com.priletra.priletra_android.util.http.CookieUtils;

public class UserManager {
    public static final String LOGOUT = "logout";
    public static final String KEY_USER_INFO = "UserInfo";
    public static final String KEY_TOKEN = "Token";
    public static final String KEY_SUPPLIER_ID = "SupplierID";
    private static final String KEY_LOGIN_FLAG = "LoginFlag";

    private static UserManager instance;
    private UserManager() {
    }
    public static UserManager getInstance() {
        return instance == null ? new UserManager() : instance;
    }

    public enum LoginFlag {
        TRUE, FALSE
    }

    ;

    public boolean isLogin(Context context) {
        String flag = CookieUtils.get(KEY_LOGIN_FLAG, context);
        // "TRUE" and "true" both count as logged in. A missing or empty flag, or FALSE, gives
        // false.
        return !TextUtils.isEmpty(flag) && LoginFlag.TRUE.name().equalsIgnoreCase(flag);
    }

    public void setLoginFlag(LoginFlag loginFlag, Context context) {
        // Stores "TRUE" or "FALSE", the names isLogin compares against.
        CookieUtils.set(KEY_LOGIN_FLAG, loginFlag.name(), context);
    }

    public void cacheUserInfo(String userInfo, Context context) {
        cache(KEY_USER_INFO, userInfo, context);
    }

    public void cacheUserInfo(UserInfo userInfo, Context context) {
        // Serialized with fastjson so that parseUserInfo can rebuild it with parse.
        cache(KEY_USER_INFO, JSON.toJSONString(userInfo), context);
    }

    public void cache(String key, String text, Context context) {
        // Null or empty text writes nothing, so this cannot be used to clear a key.
        if (!TextUtils.isEmpty(text)) {
            CookieUtils.set(key, text, context);
        }
    }

    public String getUserInfo(Context context) {
        return CookieUtils.get(KEY_USER_INFO, context);
    }

    public UserInfo parseUserInfo(Context context) {
        return parse(CookieUtils.get(KEY_USER_INFO, context), UserInfo.class);
    }

    public void cacheToken(String token, Context context) {
        cache(KEY_TOKEN, token, context);
    }

    public String getToken(Context context) {
        return CookieUtils.get(KEY_TOKEN, context);
    }

    public void cacheSupplierID(String supplierID, Context context) {
        cache(KEY_SUPPLIER_ID, supplierID, context);
    }

    public String getSupplierID(Context context) {
        return CookieUtils.get(KEY_SUPPLIER_ID, context);
    }

    public <T> T parse(String json, Class<T> c) {
        T t = null;
        // Empty or null JSON skips parsing and returns null.
        if (!TextUtils.isEmpty(json)) {
            try {
                t = JSON.parseObject(json, c);
            } catch (Exception e) {
                // Parse failures are printed and null is returned, so callers must handle null.
                e.printStackTrace();
            }
        }
        return t;
    }
}

package com.priletra.priletra_android.util.http;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;
import com.priletra.priletra_android.util.L;

import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Process-wide holder for a single CookieStore, created lazily from the first Context handed to
 * init.
 */
public class CookieUtils {

    private static final Lock lock = new ReentrantLock();

    /**
     * Volatile so the unlocked null check in init sees a store that another thread has just
     * published.
     */
    private static volatile CookieStore cookieStore = null;
    /**
     * Cookie有效期   15天
     */
    public static long EXPIRE_TIME = 15 * 24 * 60 * 60 * 1000;

    /**
     * cookie初始化
     *
     * @param context 应用上下文
     */
    private static void init(Context context) {
        // Double-checked creation. The outer check skips the lock once a store exists, and the
        // inner check stops two threads that both passed it from each building one. Contexts
        // passed after the first are ignored.
        if (cookieStore == null) {
            lock.lock();
            if (cookieStore == null) {
                cookieStore = new PersistentCookieStore(context);
            }
            lock.unlock();
        }
    }

    /**
     * 获取cookieStore
     *
     * @param context 应用上下文
     * @return CookieStore
     */
    public static CookieStore getCookieStore(Context context) {
        init(context);
        return cookieStore;
    }

    /**
     * 清楚所有的Cookie
     */
    public static void clear() {
        if (cookieStore != null) {
            cookieStore.clear();
        }
    }

    /**
     * 保存cookie
     *
     * @param name  Cookie name
     * @param value Cookie value
     */
    public static void set(String name, String value) {
        // This overload hands a null Context on to init, so it needs a store that already exists.
        if (cookieStore == null) {
            throw new RuntimeException("CookieStore 没有被初始化！");
        }
        set(name, value, null);
    }

    /**
     * 保存cookie
     *
     * @param name    Cookie name
     * @param value   Cookie value
     * @param context 应用上下文
     */
    public static void set(String name, String value, Context context) {
        // EXPIRE_TIME is computed in int arithmetic: 15*24*60*60*1000 = 1,296,000,000 ms, which is
        // just under Integer.MAX_VALUE. Lengthening it past about 24 days would overflow before
        // widening to long.
        Date expireDate = new Date(System.currentTimeMillis() + EXPIRE_TIME);
        set(name, value, expireDate, context);
    }

    /**
     * 保存cookie
     *
     * @param name    Cookie name
     * @param value   Cookie value
     * @param date    过期时间
     * @param context 应用上下文
     */
    public static void set(String name, String value, Date date, Context context) {
        init(context);
        BasicClientCookie cookie = new BasicClientCookie(name, value);
        cookie.setExpiryDate(date);
        cookieStore.addCookie(cookie);
    }

    /**
     * 获取Cookie
     *
     * @param name    Cookie name
     * @param context 应用上下文
     * @return Cookie value
     */
    public static String get(String name, Context context) {
        init(context);
        for (Cookie cookie : cookieStore.getCookies()) {
            // Names match case-insensitively, and the first match in store order wins.
            if (cookie.getName().equalsIgnoreCase(name)) {
                return cookie.getValue();
            }
        }
        return null;
    }

    /**
     * 获取Cookie
     *
     * @param name Cookie name
     * @return Cookie
     */
    public static Cookie get(String name) {
        // Unlike get(name, context), this overload never creates the store; it throws if nothing
        // has initialised it.
        if (cookieStore == null) {
            throw new RuntimeException("CookieStore 没有被初始化！");
        }
        for (Cookie cookie : cookieStore.getCookies()) {
            if (cookie.getName().equalsIgnoreCase(name)) {
                return cookie;
            }
        }
        return null;
    }


    /**
     * 刷新Cookie 过期时间
     * @param name Cookie name
     */
    public static void refreshExpire(String name) {
        Cookie cookie = get(name);
        if (cookie != null) {
            // Only the name and old value are carried over, with a fresh 15-day expiry. Other
            // attributes of the stored cookie, such as domain and path, are not copied.
            BasicClientCookie basicClientCookie = new BasicClientCookie(name, cookie.getValue());
            basicClientCookie.setExpiryDate(new Date(System.currentTimeMillis() + EXPIRE_TIME));
            L.d("TAG","刷新老token::***");
            cookieStore.addCookie(basicClientCookie);
        }
    }
}

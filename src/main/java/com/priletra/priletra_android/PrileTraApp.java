/*
 * Application subclass that runs once at process start: it stores the application Context
 * statically, picks the API host for the environment reported by HostManager, and initialises the
 * image loader with default settings. It also holds static caches shared across the app, such as
 * the phone contacts, their display texts and an original page URL. getContext returns null until
 * onCreate has run.
 */
package com.priletra.priletra_android;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.priletra.priletra_android.bean.Contact;
import com.priletra.priletra_android.util.http.HostManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局Context、通讯录缓存，初始化接口域名和图片加载
 */
public class PrileTraApp extends Application {

    private static Context context;

    /**
     * 手机通讯录联系人
     */
    public static List<Contact> contacts = new ArrayList<>();

    /**
     * 联系人列表显示的文字（姓名 + 电话）
     */
    public static List<String> contactTexts = new ArrayList<>();

    /**
     * 网页的原始链接
     */
    public static String OriginalUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // 按当前环境设置接口域名
        HostManager.setApiHost(getApiHost(HostManager.getEnvironment()).getAPIHost());
        // 初始化图片加载
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * 用读到的手机联系人替换通讯录缓存
     */
    public static void setContacts(List<Contact> list) {
        // Replaces rather than appends, and rebuilds both lists in the same order, so index i in
        // contactTexts describes contacts.get(i).
        contacts.clear();
        contactTexts.clear();
        contacts.addAll(list);
        for (Contact con : list) {
            // The text is name, four spaces, then phone; a null name or phone shows as the word
            // null.
            contactTexts.add(con.getName() + "    " + con.getPhone());
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 环境对应的接口域名
     */
    private static HostManager.APIHost getApiHost(String environment) {
        // Calling equals on the constant means a null environment does not throw; null and unknown
        // values fall back to DEVELOPMENT.
        if (HostManager.ENVI_ONLINE.equals(environment)) {
            return HostManager.APIHost.ONLINE;
        } else if (HostManager.ENVI_TEST.equals(environment)) {
            return HostManager.APIHost.TEST;
        }
        return HostManager.APIHost.DEVELOPMENT;
    }
}

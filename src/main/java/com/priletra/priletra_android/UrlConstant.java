/*
 * Holds web address constants and decides whether a URL is a tab root page by matching the end of
 * its path.
 */
package com.priletra.priletra_android;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 网页相关的地址常量
 */
public class UrlConstant {

    /**
     * 交易桌面
     */
    private static final String PATH_DESK = "/DrpApp/Corp/desk";

    /**
     * 消息列表
     */
    private static final String PATH_MSG_LIST = "/QuoMsg/SysMsg/mlist";

    /**
     * 分享没有图片时使用的默认图片
     */
    public static final String SHARE_IMAGE_DEFAULT = "http://app.shop.example/Public/images/logo.png";

    /**
     * 是否为主页面（各tab的根页面）
     */
    public static boolean isMainPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        // Query string and fragment do not affect the match, but a trailing slash after desk or
        // mlist makes it fail.
        return path.endsWith(PATH_DESK) || path.endsWith(PATH_MSG_LIST);
    }
}

/*
 * Shared helpers for API subclasses: they turn a relative path into a full address under the API
 * host and the "/DrpApp" prefix, then pass the request to the shared HttpUtil instance as a GET or
 * POST, with the response arriving through the given handler.
 */
package com.priletra.priletra_android.api;

import android.content.Context;
import android.webkit.URLUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.priletra.priletra_android.util.RequestParamsSorted;
import com.priletra.priletra_android.util.http.HostManager;
import com.priletra.priletra_android.util.http.HttpUtil;

/**
 * <p>包含接口调用过程中通用内容，如通用域名</p>
 */

public class BaseAPI {

    protected static final String BASEPATH = "/DrpApp";

    protected static void get(Context context, String url, RequestParamsSorted params,
                              AsyncHttpResponseHandler responseHandler) {
        // Only a value that is not an http URL gets the prefix, so "/login" becomes host +
        // "/DrpApp/login"; a path needs its own leading slash, since the prefix has none at its
        // end.
        if (!URLUtil.isHttpUrl(url)) {
            url = HostManager.getApiHost() + BASEPATH + url;
        }
        HttpUtil.getInstance().get(context, url, params, responseHandler);
    }

    protected static void post(Context context, String url, RequestParams params,
                               AsyncHttpResponseHandler responseHandler) {
        // The same rewrite as in get, so both methods resolve paths the same way.
        if (!URLUtil.isHttpUrl(url)) {
            url = HostManager.getApiHost() + BASEPATH + url;
        }
        HttpUtil.getInstance().post(context, url, params, responseHandler);
    }
}

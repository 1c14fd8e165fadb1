/*
 * Keeps one shared AsyncHttpClient, created on first use with a 20-second timeout, and sends GET
 * and POST requests through it after adding signing fields. Each request gets a `ctime` timestamp,
 * then a `sign` built as an MD5 of the parameters' string form plus a fixed key suffix, then the
 * user's cached token. Because of this order the signature covers the caller's parameters and
 * `ctime`, but not `sign` or `token`. The cancel methods pass straight through to the client,
 * either for one context or for all requests.
 */
package com.priletra.priletra_android.util.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.priletra.priletra_android.util.CryptoUtil;
import com.priletra.priletra_android.util.L;
import com.priletra.priletra_android.util.RequestParamsSorted;
import com.priletra.priletra_android.util.UserManager;

public class HttpUtil {

    private static volatile HttpUtil httpUtil;

    public static HttpUtil getInstance(){
        // Reading the volatile field once into a local avoids a second volatile read on the common
        // path, where the instance already exists.
        HttpUtil singleton = httpUtil;
        if (singleton == null) {
            synchronized (HttpUtil.class) {
                // Re-reading inside the lock means that two threads which both saw null still
                // create only one instance.
                singleton = httpUtil;
                if (singleton == null) {
                    singleton = new HttpUtil();
                    httpUtil = singleton;
                }
            }
        }
        return singleton;
    }


    private AsyncHttpClient httpClient;

    private HttpUtil(){
        if (httpClient == null){
            httpClient = new AsyncHttpClient();
        }
        // 20*1000 milliseconds is a 20-second timeout, applied to the whole shared client.
        httpClient.setTimeout(20*1000);
    }

    public AsyncHttpClient getHttpClient(){
        return httpClient;
    }

    public void get(Context context, String url, RequestParamsSorted paramsSort, AsyncHttpResponseHandler response){
        log("GET请求："+url);
        // A null argument is replaced so the signing fields always have somewhere to go.
        if (paramsSort == null){
            paramsSort = new RequestParamsSorted();
        }
        // `ctime` is added before `sign` is computed, so the timestamp is part of the signed
        // string; moving this line after the hash would leave it out.
        paramsSort.put("ctime",System.currentTimeMillis());
        String sign = CryptoUtil.md5(paramsSort.toString() + "&key=YOUR_SIGN_KEY");
        paramsSort.put("sign",sign);

        String token = UserManager.getInstance().getToken(context) ;
        // Only whether a token exists is logged; its value is masked.
        log("缓存Token::" + (token == null ? null : "***"));
        // `token` is added after signing, so it is not covered by `sign`.
        paramsSort.put("token", token);
        log("请求参数：" + paramsSort.toString());
        httpClient.get(context, url, paramsSort, response);
    }

    public void post(Context context,String url, RequestParams params, AsyncHttpResponseHandler response){
        log("POST请求：" +url);
        if (params == null){
            // A null argument becomes a RequestParamsSorted. A caller-supplied RequestParams is
            // signed over whatever order its own toString() gives.
            params = new RequestParamsSorted();
        }
        params.put("ctime",System.currentTimeMillis());
        String sign = CryptoUtil.md5(params.toString() + "&key=YOUR_SIGN_KEY");
        params.put("sign",sign);

        String token = UserManager.getInstance().getToken(context) ;
        log("缓存Token::" + (token == null ? null : "***"));
        params.put("token", token);
        log("请求参数：" + params.toString());
        httpClient.post(context, url, params, response);
    }


    public void cancelRequest(Context context){
        // Passing true also interrupts requests that are already running for this context, not
        // just queued ones.
        httpClient.cancelRequests(context, true);
    }

    public void cancelAllRequest(){
        httpClient.cancelAllRequests(true);
    }

    private static void log(String msg){
        L.v(HttpUtil.class, msg);
    }
}

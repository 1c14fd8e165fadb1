/*
 * Turns loopj's text callbacks into two simpler callbacks, onSuccess(String) and onFailure(String,
 * String), logging each response first. HTTP-level failures go straight to onFailure with the
 * throwable's message. On HTTP success the body is parsed as JSON and its "rsp" field decides the
 * outcome. "2" means the login has expired: cookies are cleared, every activity is finished, the
 * login screen opens, and neither callback runs. Any other value except "1" goes to onFailure.
 * "1", or a body that is not JSON, goes to onSuccess with the raw text.
 */
package com.priletra.priletra_android.util.http;

import android.app.Activity;
import android.content.Intent;

import com.loopj.android.http.TextHttpResponseHandler;
import com.priletra.priletra_android.ActivityManager;
import com.priletra.priletra_android.ui.LoginActivity;
import com.priletra.priletra_android.util.L;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseHandler extends TextHttpResponseHandler{


    /**
     * 请求成功的回调函数
     * @param data 服务器返回的数据
     */
    public abstract void onSuccess(String data);

    /**
     * 请求失败的回调函数
     * @param data 服务器返回的数据
     * @param errorMessage 异常描述
     */
    public abstract void onFailure(String data, String errorMessage);

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        printResponse(statusCode, headers, responseString, throwable);
        // The error text passed on is the throwable's message, which can be null for some
        // exceptions.
        onFailure(responseString, throwable.getMessage());
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String data) {

		printResponse(statusCode, headers, data, null);
        try{
            // A body that is not JSON throws here and skips all the rsp checks, so it reaches
            // onSuccess(data) unchanged.
            JSONObject obj = new JSONObject(data);
            if(obj != null){
            	String rsp = obj.optString("rsp");
            	// For example, {"rsp":"2"} takes this branch. A missing "rsp" gives "" from
            	// optString, which falls to the failure branch below.
            	if(ErrorCode.TOKEN_EXPIRE.getCode().equals(rsp)){
            		// The current activity is captured before finishAllActivity so it can still
            		// serve as the Context that starts LoginActivity.
            		Activity cur = ActivityManager.getInstance().getCurrentActivity();
            		CookieUtils.clear();
            		ActivityManager.getInstance().finishAllActivity();
            		if(cur != null) cur.startActivity(new Intent(cur, LoginActivity.class));
            		// Returning here calls neither abstract callback, so the caller gets no result
            		// for this request.
            		return;
            	} else if(!ErrorCode.SUCCESS.getCode().equals(obj.optString("rsp"))){
            		// For example, {"rsp":"0","data":{"msg":"x"}} calls onFailure(body, "x"). If
            		// "data" exists but has no "msg", the message is "".
            		JSONObject dataJO = obj.optJSONObject("data");
                    if (dataJO != null) {
                        String msg = dataJO.optString("msg");
                        onFailure(data, msg);
                        return;
                    }
            		// With no "data" object, the failure uses FAILURE's default network-error
            		// text.
            		onFailure(data, ErrorCode.FAILURE.getMsg());
            		return;
            	}
            } else {
                onFailure(data, ErrorCode.FAILURE.getMsg());
                return;
            }
        }catch (JSONException e){
        	//如果服务端不是返回json 而是一个字符串    那么直接返回该字符串
            e.printStackTrace();
        }
        // Reached only when rsp is "1" or when the body could not be parsed as JSON.
        onSuccess(data);
    }

    private void printResponse(int statusCode, Header[] headers, String data, Throwable throwable){
        if(throwable == null){
            log("------http请求成功------");
        }else{
            log("------http请求失败------");
            log("异常描述："+throwable.getMessage());
        }
        // The request URI may be unset, so it is logged only when present.
        if(getRequestURI() != null) {
            log("请求地址：" + getRequestURI().toString());
        }
        log("响应状态码：" + statusCode);
        // 头信息
        StringBuffer headerSb = new StringBuffer();
        if(headers != null){
            for (Header head : headers){
                // Headers are flattened into one line of name=value pairs, each followed by ";".
                headerSb.append(head.getName()).append("=").append(head.getValue()).append(";");
            }
        }
        log("响应头：" + headerSb);
        log("响应数据：" + data);
    }

    private void log(String msg){
        L.d(ResponseHandler.class, msg);
    }

    /**
     * Codes are strings because they are compared with the JSON "rsp" value through equals. Only
     * FAILURE's message is shown to users.
     */
    private enum ErrorCode{
        FAILURE("0", "网络异常，请稍后重试"),//网络请求失败
        SUCCESS("1", ""),//请求成功
        TOKEN_EXPIRE("2", "登陆信息已过期, 请重新登录");//token过期
        private String code;
        private String msg;

        private ErrorCode(String code, String msg){
            this.code = code; this.msg = msg;
        }

        public String getCode(){
            return code;
        }

        public String getMsg(){
            return msg;
        }
    }
}

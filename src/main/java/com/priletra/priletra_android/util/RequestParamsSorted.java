/*
 * RequestParams whose text form lists the plain string parameters sorted by name as raw key=value
 * pairs joined by &.
 */
package com.priletra.priletra_android.util;

import com.loopj.android.http.RequestParams;

import java.util.Map;
import java.util.TreeMap;

/**
 * 按参数名升序输出的请求参数，toString() 即签名所用的 k=v&k=v（不做URL编码）
 */
public class RequestParamsSorted extends RequestParams {

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // A TreeMap sorts names by natural String order, so b=2 and a=1 give a=1&b=2; only
        // urlParams are included.
        for (Map.Entry<String, String> entry : new TreeMap<>(urlParams).entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return result.toString();
    }
}

/*
 * Thin wrappers over android.util.Log that take the tag from a class's simple name or a given
 * string, and log a null message as the text null.
 */
package com.priletra.priletra_android.util;

import android.util.Log;

/**
 * 日志
 */
public class L {

    public static void v(Class<?> clazz, String msg) {
        Log.v(clazz.getSimpleName(), String.valueOf(msg));
    }

    public static void d(Class<?> clazz, String msg) {
        Log.d(clazz.getSimpleName(), String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}

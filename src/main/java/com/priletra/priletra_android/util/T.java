/*
 * Static helpers that show a toast at once and return it. The Object overloads convert with
 * toString, the String overloads pick the short or long duration, and all of them end in showMsg.
 */
package com.priletra.priletra_android.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示各种提示消息 可用来显示网络提示信息
 */
public class T {

    public static Toast showMsgS(Context context, Object msg) {
        if (msg == null) {
            // A null literal resolves to the more specific String overload, so this passes null to
            // showMsgS(Context, String) rather than recursing.
            return showMsgS(context, null);
        }
        return showMsgS(context, msg.toString());
    }

    public static Toast showMsgL(Context context, Object msg) {
        if (msg == null) {
            return showMsgL(context, null);
        }
        return showMsgL(context, msg.toString());
    }

    public static Toast showMsgS(Context context, String msg) {
        return showMsg(context, msg, Toast.LENGTH_SHORT);
    }

    public static Toast showMsgL(Context context, String msg) {
        return showMsg(context, msg, Toast.LENGTH_LONG);
    }


    /**
     * @param duration
     *            Toast.LENGTH_LONG 或 Toast.LENGTH_SHORT
     */
    public static Toast showMsg(Context context, String msg, int duration) {
        // Must be called on a thread with a Looper, normally the main thread.
        Toast t = Toast.makeText(context, msg, duration);
        t.show();
        return t;
    }
}

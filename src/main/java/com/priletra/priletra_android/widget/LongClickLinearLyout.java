/*
 * LinearLayout subclass whose three constructors pass straight to LinearLayout, so it lays out and
 * handles touches exactly as LinearLayout does.
 */
package com.priletra.priletra_android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 登录页布局
 */
public class LongClickLinearLyout extends LinearLayout {

    public LongClickLinearLyout(Context context) {
        super(context);
    }

    public LongClickLinearLyout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongClickLinearLyout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

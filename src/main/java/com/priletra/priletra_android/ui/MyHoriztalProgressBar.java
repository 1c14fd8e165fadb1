/*
 * Horizontal ProgressBar that draws the current progress as a whole percentage, in black text
 * centred over the bar, after the bar itself is drawn.
 */
package com.priletra.priletra_android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.priletra.priletra_android.util.CommonUtil;

/**
 * 水平进度条，中间显示百分比
 */
public class MyHoriztalProgressBar extends ProgressBar {

    private Paint paint;

    public MyHoriztalProgressBar(Context context) {
        this(context, null);
    }

    public MyHoriztalProgressBar(Context context, AttributeSet attrs) {
        // Passing the horizontal style attribute makes the bar horizontal even when the layout
        // gives no style.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(CommonUtil.dip2px(context, 12));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 当前百分比文字
     */
    private String getPercentText() {
        int max = getMax();
        // Integer division truncates: progress 2 of max 3 shows 66%, and a max of 0 shows 0%
        // instead of dividing by zero.
        int percent = max > 0 ? getProgress() * 100 / max : 0;
        return percent + "%";
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // ascent is negative, so subtracting the mean of descent and ascent moves the baseline
        // down until the text is vertically centred.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(getPercentText(), getWidth() / 2f, y, paint);
    }
}

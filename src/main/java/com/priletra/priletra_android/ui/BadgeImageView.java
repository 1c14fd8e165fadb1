/*
 * ImageView that can draw a red dot in its top right corner. The show and hide methods set a flag
 * and invalidate, and onDraw paints the dot over the image while the flag is set.
 */
package com.priletra.priletra_android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 右上角可显示红点的图片
 */
public class BadgeImageView extends ImageView {

    private boolean badgeShown;
    private Paint paint;

    public BadgeImageView(Context context) {
        this(context, null);
    }

    public BadgeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
    }

    /**
     * 显示红点
     */
    public void showCirclePointBadge() {
        badgeShown = true;
        invalidate();
    }

    /**
     * 隐藏红点
     */
    public void hiddenBadge() {
        badgeShown = false;
        invalidate();
    }

    public boolean isBadgeShown() {
        return badgeShown;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeShown) {
            // The radius is an eighth of the shorter side, and the circle touches the top and
            // right edges; a 96 by 64 px view gets radius 8 and centre (88, 8).
            float radius = Math.min(getWidth(), getHeight()) / 8f;
            canvas.drawCircle(getWidth() - radius, radius, radius, paint);
        }
    }
}

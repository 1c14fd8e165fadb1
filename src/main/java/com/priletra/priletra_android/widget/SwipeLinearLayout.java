/*
 * Horizontal row that reveals a second child, laid out past its right edge, by scrolling its own
 * content left as the user drags. A gesture is left undecided until it moves past the touch slop;
 * its direction is then judged once and reported to the optional listener. A horizontal gesture is
 * intercepted from the children, follows the finger, and on release snaps open or closed. Children
 * after the second are neither measured nor laid out.
 */
package com.priletra.priletra_android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 可左滑的行：第一个子View占满宽度，第二个子View（按钮）放在右侧屏幕外，左滑时滑出
 */
public class SwipeLinearLayout extends LinearLayout {

    /**
     * These values are also what the public scrollAuto takes: 0 opens, and any other value closes.
     */
    private static final int STATE_OPEN = 0;
    private static final int STATE_CLOSE = 1;

    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * Scroll offset at ACTION_DOWN, so a drag that begins on an open row continues from the open
     * position.
     */
    private int downScrollX;
    /**
     * 本次手势的方向是否已判断
     */
    private boolean judged;
    /**
     * 本次手势是否为水平滑动
     */
    private boolean horizontal;
    private OnSwipeListener onSwipeListener;

    public SwipeLinearLayout(Context context) {
        this(context, null);
    }

    public SwipeLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // The platform's minimum movement in pixels before a touch counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row always takes the full width offered by the parent, whatever the spec mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // 第一个子View与本View同宽，第二个按自身宽度
            int childWidthSpec = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The tallest child's height is limited by the parent's spec; children of 48 and 60 px
        // under AT_MOST 56 give 56.
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // 高度确定后，高度为 match_parent 的子View 按最终高度重新测量
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children sit side by side from x 0, so the second starts at this view's width and stays
        // off screen until the content scrolls.
        int left = 0;
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    /**
     * 右侧按钮的宽度
     */
    private int getRightWidth() {
        // The second child's width is both the largest scroll and the open position; with one
        // child it is 0, so the row cannot slide.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN is also recorded here, because when a child consumes it this view's
                // onTouchEvent never receives it.
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Until the gesture is judged horizontal this returns false and the child keeps
                // it; once true, the child gets ACTION_CANCEL and later events come to
                // onTouchEvent here.
                judgeDirection(ev);
                // 水平滑动时拦截，由本View处理
                return horizontal;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                judgeDirection(ev);
                if (horizontal) {
                    if (getParent() != null) {
                        // Stops ancestors, such as a vertical list, from taking the gesture back
                        // once horizontal sliding has begun.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    cancelLongPress();
                    // The scroll follows the finger from its value at ACTION_DOWN; moving 30 px
                    // left from a closed row gives x 30.
                    int x = downScrollX + (int) (downX - ev.getX());
                    // Clamped between closed (0) and fully open (the second child's width); with a
                    // 120 px button, -10 becomes 0 and 150 becomes 120.
                    scrollTo(Math.max(0, Math.min(x, getRightWidth())), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Saved before the reset, so the flags start clean for the next gesture while the
                // decision below still uses this gesture's result.
                boolean wasHorizontal = horizontal;
                judged = false;
                horizontal = false;
                // With a 120 px button, releasing at scroll 61 opens and at 60 closes, because the
                // test is strictly greater than 60.
                if (wasHorizontal) {
                    // 滑出超过一半则展开，否则收起
                    scrollAuto(getScrollX() > getRightWidth() / 2 ? STATE_OPEN : STATE_CLOSE);
                    // 水平滑动不算点击
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // Passing a copy marked ACTION_CANCEL lets View clear its pressed state and
                    // pending long press without firing a click.
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        // 其余交给 View 处理（点击、长按）
        super.onTouchEvent(ev);
        // Returning true for every event, ACTION_DOWN included, keeps this view receiving the rest
        // of the gesture even when it is not clickable.
        return true;
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downScrollX = getScrollX();
        // Both flags are cleared so that each gesture is judged afresh.
        judged = false;
        horizontal = false;
    }

    /**
     * 判断本次手势的方向，每次手势只通知一次
     */
    private void judgeDirection(MotionEvent ev) {
        if (judged) {
            return;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // While both movements are under the slop the gesture stays undecided, and later MOVE
        // events try again.
        if (dx < touchSlop && dy < touchSlop) {
            return;
        }
        judged = true;
        // A tie counts as vertical: dx 20 and dy 20 give false.
        horizontal = dx > dy;
        if (onSwipeListener != null) {
            // Reached at most once per gesture, and passes this row so that one listener can serve
            // several rows.
            onSwipeListener.onDirectionJudged(this, horizontal);
        }
    }

    /**
     * 自动滑动
     *
     * @param state 0：展开  1：收起
     */
    public void scrollAuto(int state) {
        if (state == STATE_OPEN) {
            // Jumps at once with no animation; before measurement the button width is 0, so
            // opening then has no effect.
            scrollTo(getRightWidth(), 0);
        } else {
            scrollTo(0, 0);
        }
    }

    public interface OnSwipeListener {
        /**
         * 手势方向判断出来时回调
         *
         * @param thisSll      当前滑动的View
         * @param isHorizontal 是否水平滑动
         */
        void onDirectionJudged(SwipeLinearLayout thisSll, boolean isHorizontal);
    }
}

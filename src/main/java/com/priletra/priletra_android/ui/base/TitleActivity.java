/*
 * Base activity that fixes the page layout to a title bar and lets subclasses add their own
 * content layout into its root LinearLayout. initView looks up the bar, the title, left and right
 * text views and the root. When getContentResId returns a positive id, initView also inflates that
 * layout. The setters fill in text or an icon, make the view visible and register the activity as
 * its click listener, so clicks reach the final onClick, which sends left and right presses to
 * overridable hooks. Getters return the looked-up views, which stay null until initView has run.
 */
package com.priletra.priletra_android.ui.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priletra.priletra_android.R;

/**
 * 带有标题栏的Activity的基类
 */
public abstract class TitleActivity extends BaseActivity {

    /**
     * 该级别的所有控件以及父控件
     */
    // 根视图
    private LinearLayout mRootView;
    // 内容视图
    private View mContentView;
    // 标签栏
    private RelativeLayout mTitleBar;
    // 标题
    protected TextView mTitleTv;
    // 左按钮
    protected TextView mLeftTv;
    // 右按钮
    protected TextView mRightTv;

    /**
     * 使用带标题栏的布局
     */
    protected final int getLayoutResId() {
        // Final, so every subclass shares this title layout; page-specific views come only through
        // getContentResId.
        return R.layout.layout_page_title;
    }

    /**
     * 获取内容区域的id,如没有则返回<=0
     */
    protected abstract int getContentResId();

    protected void initView(Bundle savedInstanceState) {
        // 初始化控件
        mTitleBar = findView(R.id.title_bar);
        mTitleTv = findView(R.id.title_title_tv);
        mLeftTv = findView(R.id.title_left_tv);
        mRightTv = findView(R.id.title_right_tv);
        mRootView = findView(R.id.title_root);
        // Content is optional: zero or a negative id leaves the root with only the title layout's
        // views, and getContentView then returns null.
        int contentResId = getContentResId();
        if (contentResId > 0) {
            // Passing the root with attachToRoot false gives the inflated view LinearLayout params
            // from its XML without attaching it; addView then appends it as the root's last child.
            mContentView = getLayoutInflater().inflate(contentResId, mRootView,
                    false);
            mRootView.addView(mContentView);
        }

    }

    @Override
    public final void onClick(View v) {
        // Only the left and right views are matched here; the title view also registers this
        // listener in setTitleText, so its clicks go to super.onClick along with every other id.
        if (v.getId() == R.id.title_left_tv) {
            onLeftClick(v);
        } else if (v.getId() == R.id.title_right_tv) {
            onRightClick(v);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Default back behaviour: the left button closes the activity; subclasses override this
     * instead of the final onClick.
     */
    protected void onLeftClick(View leftTv) {
        finish();
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    protected void onRightClick(View rigthTv) {
    }

    /**
     * 设置左边的图片
     * 
     * @param drawable
     *            图片
     * @param scale
     *            图片大小的比例
     */
    public void setLeftIcon(int drawable, double scale) {
        // 处理图片
        Drawable drawables = getResources().getDrawable(drawable);
        if (drawables != null) {
            // setCompoundDrawables draws with the bounds already set, so they must be set first;
            // e.g. a 48-pixel minimum width at scale 0.8 gives 38.4, cut to 38 by the int cast.
            drawables.setBounds(0,
                    0,
                    (int) (drawables.getMinimumWidth() * scale),
                    (int) (drawables.getMinimumHeight() * scale));
            drawables.setAlpha(255);
            // Drawable goes in the start (left) slot, clearing the other compound drawable slots.
            mLeftTv.setCompoundDrawables(drawables, null, null, null);
            mLeftTv.setVisibility(View.VISIBLE);
            mLeftTv.setOnClickListener(this);
        }
    }

    public void setLeftIcon(int drawable) {
        // Scale 1 keeps the drawable's minimum size, while the right icon defaults to 0.8.
        setLeftIcon(drawable, 1);
    }

    /**
     * 设置右边的图片
     * 
     * @param drawableId
     *            图片
     */
    public void setRightIcon(int drawableId) {
        setRightIcon(drawableId, 0.8);
    }

    /**
     * 设置右边的图片
     * 
     * @param drawableId
     *            图片
     * @param scale
     *            图片大小的比例
     */
    public void setRightIcon(int drawableId, double scale) {
        // 处理图片
        Drawable drawable = getResources().getDrawable(drawableId);
        if (drawable != null) {
            drawable.setBounds(0, 0,
                    (int) (drawable.getMinimumWidth() * scale),
                    (int) (drawable.getMinimumHeight() * scale));
            drawable.setAlpha(255);
            // Drawable goes in the end (right) slot, clearing the other compound drawable slots.
            mRightTv.setCompoundDrawables(null, null, drawable, null);
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setOnClickListener(this);
        }
    }

    /**
     * 设置标题文本
     * 
     * @param stringId
     */
    public void setTitleText(int stringId) {
        setTitleText(getString(stringId));
    }

    /**
     * 设置标题文本
     * 
     * @param text
     */
    public void setTitleText(String text) {
        mTitleTv.setText(text);
        mTitleTv.setVisibility(View.VISIBLE);
        mTitleTv.setOnClickListener(this);
    }

    /**
     * 设置左边的文本
     * 
     * @param stringId
     */
    public void setLeftText(int stringId) {
        setLeftText(getString(stringId));
    }

    /**
     * 设置左边的文本
     * 
     * @param text
     */
    public void setLeftText(String text) {
        mLeftTv.setText(text);
        mLeftTv.setVisibility(View.VISIBLE);
        mLeftTv.setOnClickListener(this);
    }

    /**
     * 设置右边的文本
     * 
     * @param stringId
     */
    public void setRigthText(int stringId) {
        setRigthText(getString(stringId));
    }

    /**
     * 设置右边的文本
     * 
     * @param text
     */
    public void setRigthText(String text) {
        mRightTv.setText(text);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setOnClickListener(this);
    }

    /**
     * 获取根布局控件
     */
    public final LinearLayout getRootView() {
        return mRootView;
    }

    /**
     * 获取内容视图
     */
    public final View getContentView() {
        return mContentView;
    }

    /**
     * 获取标题栏
     */
    public final RelativeLayout getTitleBar() {
        return mTitleBar;
    }

    /**
     * 获取标题控件
     */
    public final TextView getTitleTv() {
        return mTitleTv;
    }

    /**
     * 左按钮
     */
    public final TextView getLeftTv() {
        return mLeftTv;
    }

    /**
     * 右按钮
     */
    public final TextView getRightTv() {
        return mRightTv;
    }
}

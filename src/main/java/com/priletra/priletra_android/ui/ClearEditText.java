/*
 * EditText that shows a clear icon at its right edge while it holds text, and empties the field
 * when a touch is released over that icon. The icon is the right compound drawable from the
 * layout, or a platform close icon if none is set, sized to 20 dp. A text watcher adds or removes
 * it after every change.
 */
package com.priletra.priletra_android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.priletra.priletra_android.util.CommonUtil;

/**
 * 带清除按钮的输入框：有文字时右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends EditText {

    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 is the right drawable in left, top, right, bottom order; it is read before the
        // watcher can remove it.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        int size = CommonUtil.dip2px(getContext(), 20);
        // setCompoundDrawables draws with the bounds as given, so they must be set before the icon
        // is first shown.
        clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setClearIconVisible(!TextUtils.isEmpty(s));
            }
        });
        // Sets the initial state, because the watcher only reacts to later changes.
        setClearIconVisible(!TextUtils.isEmpty(getText()));
    }

    /**
     * 显示或隐藏清除图标
     */
    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the other three drawables and replaces only the right one.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The icon sits between the text area and the right padding; for a 300 px field with total
        // right padding 60 and plain right padding 10, x must be between 240 and 290.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // 抬起位置在清除图标上则清空
            boolean touchable = event.getX() > getWidth() - getTotalPaddingRight()
                    && event.getX() < getWidth() - getPaddingRight();
            if (touchable) {
                setText("");
            }
        }
        // The event still goes to EditText, so focus and cursor handling continue after clearing.
        return super.onTouchEvent(event);
    }
}

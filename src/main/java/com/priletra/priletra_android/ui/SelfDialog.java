/*
 * Dialog that builds its own layout in code: a bold centred title, a message, and a row of two
 * equally wide buttons, grey negative and blue positive. Callers configure it through the nested
 * Builder, whose create method makes a new dialog and fills its views directly through the private
 * fields. The title is hidden when empty and a button is hidden when it has no text. A button with
 * a listener calls it with the dialog and its BUTTON_ constant and leaves dismissing to the
 * listener; a button without a listener just dismisses.
 */
package com.priletra.priletra_android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priletra.priletra_android.util.CommonUtil;

/**
 * 自定义提示对话框：标题、内容、确定/取消按钮
 */
public class SelfDialog extends Dialog {

    private TextView titleTv;
    private TextView messageTv;
    private TextView negativeTv;
    private TextView positiveTv;

    public SelfDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, which comes at the end of this
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = CommonUtil.dip2px(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // The bottom padding is half of the others, and the buttons add their own 10 dp padding
        // beneath their text.
        root.setPadding(padding, padding, padding, padding / 2);

        titleTv = new TextView(context);
        titleTv.setTextSize(18);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        titleTv.setGravity(Gravity.CENTER);
        root.addView(titleTv);

        messageTv = new TextView(context);
        messageTv.setTextSize(15);
        messageTv.setTextColor(Color.DKGRAY);
        messageTv.setPadding(0, padding, 0, padding);
        root.addView(messageTv);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The negative button is added first, so it sits on the left and the positive one on the
        // right.
        negativeTv = createButton(context, Color.GRAY);
        positiveTv = createButton(context, Color.parseColor("#1E88E5"));
        buttons.addView(negativeTv);
        buttons.addView(positiveTv);
        root.addView(buttons);

        setContentView(root);
    }

    private static TextView createButton(Context context, int color) {
        TextView button = new TextView(context);
        int padding = CommonUtil.dip2px(context, 10);
        button.setPadding(padding, padding, padding, padding);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(16);
        button.setTextColor(color);
        // Width 0 with weight 1 makes the visible buttons share the row equally; when one is
        // hidden, the other takes the whole width.
        button.setLayoutParams(new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * Collects texts and listeners without checking them; anything left unset stays null until
     * create reads it.
     */
    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnCancelListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public SelfDialog create() {
            // Each call builds a new dialog, so one Builder can create several dialogs with the
            // same settings.
            final SelfDialog dialog = new SelfDialog(context);
            dialog.titleTv.setText(title);
            // A null or empty title hides the title view, while the message view stays visible
            // even when the message is empty.
            dialog.titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            dialog.messageTv.setText(message);
            setButton(dialog, dialog.positiveTv, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, dialog.negativeTv, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // A null listener clears any cancel listener the dialog had.
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }

        /**
         * 设置按钮，未设置文字的按钮不显示
         */
        private void setButton(final SelfDialog dialog, TextView button, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides the button; an empty string still shows an empty button that can be
            // clicked.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener the dialog stays open unless the listener dismisses it.
                    if (listener != null) {
                        // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can tell
                        // the two buttons apart.
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}

/*
 * List adapter that shows each string of the given array as one padded TextView row, reusing a
 * recycled row when the list supplies one.
 */
package com.priletra.priletra_android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priletra.priletra_android.util.CommonUtil;

/**
 * 版本说明列表，每行一段文字
 */
public class VersionSuggestAdapter extends BaseAdapter {

    private Context mContext;
    private String[] contents;

    public VersionSuggestAdapter(Context mContext, String[] contents) {
        this.mContext = mContext;
        this.contents = contents;
    }

    @Override
    public int getCount() {
        // A null array gives an empty list instead of an exception.
        return contents == null ? 0 : contents.length;
    }

    @Override
    public Object getItem(int position) {
        return contents[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            textView = new TextView(mContext);
            int padding = CommonUtil.dip2px(mContext, 10);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(15);
        } else {
            // A reused row already has the padding and text size set when it was created, so only
            // its text is replaced below.
            textView = (TextView) convertView;
        }
        textView.setText(contents[position]);
        return textView;
    }
}

/*
 * Callback for short and long clicks on an item at a position.
 */
package com.priletra.priletra_android.impl;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
    void onItemLongClick(View view, int position);
}

/*
 * Callback that receives the badge view which was drag-dismissed.
 */
package com.priletra.priletra_android.impl;

import cn.bingoogolapple.badgeview.BGABadgeable;

public interface DragDismissDelegate {
    void onDismiss(BGABadgeable bcv);
}

package com.priletra.priletra_android.impl;

public interface DragDismissDelegate {
    void onDismiss(Badgeable bcv);
}

package com.priletra.priletra_android.helper;

/**
 * Interface for the touch helper to call to notify the adapter of changes.
 */
public interface ItemTouchHelperAdapter {

    /**
     * The items have been moved from one position to another.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * The items has been dismissed with a swipe.
     */
    void onItemDismiss(int position);

}

package com.priletra.priletra_android.helper;

/**
 * Interface for ViewHolder that send completion back to through ItemTouchHelper
 */
public interface ItemTouchHelperViewHolder {

    /**
     * An item has been selected by the touch helper.
     */
    void onItemSelected();

    /**
     * The item was released and has completed any animations.
     */
    void onItemClear();
}

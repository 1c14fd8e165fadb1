package com.priletra.priletra_android.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Interface for informing that a row in the RecyclerView list has been "grabbed" by the user and
 * is being dragged.
 */
public interface OnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}

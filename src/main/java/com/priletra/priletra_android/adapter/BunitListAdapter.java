/*
 * Shows a reorderable list of Bunit rows, each held in a SwipeLinearLayout that slides open to
 * reveal a delete button. onBindViewHolder fills each row, sends deletions through
 * UserAPI.postDelBunit and removes the entry only after the server reports success. A touch-down
 * on a row asks the OnStartDragListener to start a drag, and onItemMove and onItemDismiss then
 * change the list the caller passed in. Every row reports its swipe direction to
 * onDirectionJudged, which closes the other rows.
 */
package com.priletra.priletra_android.adapter;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priletra.priletra_android.R;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.bean.BunitListBean;
import com.priletra.priletra_android.helper.ItemTouchHelperAdapter;
import com.priletra.priletra_android.helper.OnStartDragListener;
import com.priletra.priletra_android.util.T;
import com.priletra.priletra_android.util.http.ResponseHandler;
import com.priletra.priletra_android.widget.SwipeLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BunitListAdapter extends RecyclerView.Adapter<BunitListAdapter.MyViewHolder> implements ItemTouchHelperAdapter, SwipeLinearLayout.OnSwipeListener {
    Context context;
    /**
     * This is the caller's own list, not a copy; swaps, removals and getBlist all work on that
     * same instance.
     */
    List<BunitListBean.DataBean.BunitsBean> blistBeen;
    /**
     * Each row view bound in onBindViewHolder is appended here so that onDirectionJudged can reach
     * every row that has been shown; entries are only ever added.
     */
    List<SwipeLinearLayout> swipeLinearLayouts = new ArrayList<>();
    /**
     * Shows or hides each row's go-arrow at bind time. setKeep does not notify, so the caller must
     * refresh for the change to appear.
     */
    boolean isKeep;
    private final OnStartDragListener mDragStartListener;
    private EditText edit;

    public boolean isKeep() {
        return isKeep;
    }

    public void setKeep(boolean keep) {
        isKeep = keep;
    }

    public BunitListAdapter(Context context, List<BunitListBean.DataBean.BunitsBean> blistBeen, OnStartDragListener dragStartListener) {
        this.context = context;
        this.blistBeen = blistBeen;
        mDragStartListener = dragStartListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bunitlist, parent, false));
        return holder;

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A recycled row view may still be scrolled open from its previous item; resetting it to
        // 0,0 shows the new item closed.
        holder.item_bunitlist_lin.scrollTo(0, 0);
        swipeLinearLayouts.add(holder.item_bunitlist_lin);
        final MyViewHolder finalHolder = holder;
        holder.item_bunitlist_tv_left.setText(blistBeen.get(position).name);
        if (isKeep) {
            holder.item_bunitlist_img_go.setVisibility(View.VISIBLE);
        } else {
            holder.item_bunitlist_img_go.setVisibility(View.GONE);
        }
        holder.item_bunitlist_setdel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int position = finalHolder.getAdapterPosition(); // 拖动排序后行的位置会变，点击时再取
                finalHolder.item_bunitlist_lin.scrollAuto(1);
                // Deletion goes to the server first: the entry is removed and the list redrawn
                // only in onSuccess, so a failed request leaves the row in place.
                UserAPI.postDelBunit(context, blistBeen.get(position).id,
                        new ResponseHandler() {

                            @Override
                            public void onSuccess(String responseString) {
                                blistBeen.remove(position);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(String responseString, String exceptionString) {
                                T.showMsgS(context, exceptionString);
                            }
                        });
            }
        });

        holder.item_bunitlist_lin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch-down anywhere on the row starts a drag right away, with no long press
                // needed.
                if (MotionEventCompat.getActionMasked(motionEvent) ==
                        MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                // Returning false leaves the touch unconsumed, so swiping and the delete button
                // still work on the same row.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return blistBeen.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        View ll_left;
        TextView item_bunitlist_setdel;
        SwipeLinearLayout item_bunitlist_lin;
        TextView item_bunitlist_tv_left;
        ImageView item_bunitlist_img_go;
        View right;

        public MyViewHolder(View itemView) {
            super(itemView);
            item_bunitlist_tv_left = (TextView) itemView.findViewById(R.id.item_bunitlist_tv_left);
            item_bunitlist_setdel = (TextView) itemView.findViewById(R.id.item_bunitlist_setdel);
            item_bunitlist_img_go = (ImageView) itemView.findViewById(R.id.item_bunitlist_img_go);
            item_bunitlist_lin = (SwipeLinearLayout) itemView.findViewById(R.id.item_bunitlist_lin);
            ll_left = itemView.findViewById(R.id.item_bunitlist_ll_left);
            right = itemView.findViewById(R.id.item_bunitlist_right);
            // Each new row reports its swipe direction to this adapter, which is how
            // onDirectionJudged learns of it.
            item_bunitlist_lin.setOnSwipeListener(BunitListAdapter.this);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition)

    {
        // A swap matches a move only for neighbouring positions, for example 4 and 5, so a drag
        // over several rows has to arrive as one call per step.
        Collections.swap(blistBeen, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the entry locally only; no UserAPI request is sent, unlike the delete button.
        blistBeen.remove(position);
        notifyItemRemoved(position);
    }

    public List<BunitListBean.DataBean.BunitsBean> getBlist()

    {
        return blistBeen;
    }

    /**
     * 根据手指滑动的方向，其他Item自动收缩，以方便处理滑动冲突。
     */
    @Override
    public void onDirectionJudged(SwipeLinearLayout thisSll, boolean isHorizontal) {
        // Vertical motion closes every row, the touched one included. Horizontal motion closes all
        // rows except thisSll, so only the row being swiped stays open.
        if (!isHorizontal) {
            for (SwipeLinearLayout sll : swipeLinearLayouts) {
                if (sll != null)
                    sll.scrollAuto(1);
            }
        } else {
            for (SwipeLinearLayout sll : swipeLinearLayouts) {
                if (sll != null && !sll.equals(thisSll))
                    sll.scrollAuto(1);
            }
        }
    }
}

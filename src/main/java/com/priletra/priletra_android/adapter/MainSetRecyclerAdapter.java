/*
 * Binds one group's child beans as rows with a checkbox and a title, where a checked box means
 * show is 1 and an unchecked one means 0. A click writes show back, then scans every child and
 * tells the OnCheckedChangeListener whether all of them are shown, which the parent adapter uses
 * to drive the group checkbox. A touch-down on a row starts a drag through the shared
 * OnStartDragListener, and moves and removals change the list given to the constructor, which is
 * the group bean's own child list. A static map records the checked state seen at each bound
 * position.
 */
package com.priletra.priletra_android.adapter;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priletra.priletra_android.R;
import com.priletra.priletra_android.bean.MainBean;
import com.priletra.priletra_android.helper.ItemTouchHelperAdapter;
import com.priletra.priletra_android.helper.OnStartDragListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

class MainSetRecyclerAdapter extends RecyclerView.Adapter<MainSetRecyclerAdapter.MyViewHolder> implements ItemTouchHelperAdapter {

    Context mContext;
    List<MainBean.DataBean.MlistBean.ChildBean> mChildBeanList;
    private final OnStartDragListener mDragStartListener;
    private int[] idarray;
    /**
     * Static, so it is shared by every instance, and each constructor replaces it with an empty
     * map; keys are adapter positions.
     */
    private static HashMap<Integer, Boolean> isSelected;

    public void setListener(OnCheckedChangeListener mListener) {
        this.listener = mListener;
    }

    private OnCheckedChangeListener listener;

    public MainSetRecyclerAdapter(Context context, List<MainBean.DataBean.MlistBean.ChildBean> childBeanList, OnStartDragListener dragListener) {
        this.mContext = context;
        this.mChildBeanList = childBeanList;
        this.mDragStartListener=dragListener;
        isSelected = new HashMap<>();

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recycler, parent, false));
        return holder;
    }

    
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Any show value other than 1, not just 0, leaves the box unchecked.
        if (mChildBeanList.get(position).show==1) {
            holder.radioButton.setChecked(true);
        } else {
            {
                holder.radioButton.setChecked(false);
            }
        }
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition(); // 拖动排序后行的位置会变，点击时再取
                // The CheckBox has already toggled itself, so isChecked is the state the user just
                // chose.
                if (((CheckBox) v).isChecked()) {
                    mChildBeanList.get(position).show = 1;
                } else {
                    mChildBeanList.get(position).show = 0;
                }
                // Stops at the first hidden child and reports false; true is reported only when no
                // child has show 0. The listener is used without a check, so it must be set first,
                // which MainSetAdapter does on every bind.
                for (int i = 0; i < mChildBeanList.size(); i++) {
                    if (mChildBeanList.get(i).show == 0) {
                        listener.onCheckedAll(false);
                        return;
                    }
                }
                listener.onCheckedAll(true);
            }
        });
        holder.tv_title.setText(mChildBeanList.get(position).title);

        holder.linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch reach the checkbox and other row views after the
                // drag request.
                if (MotionEventCompat.getActionMasked(event)      ==      MotionEvent.ACTION_DOWN)          {
                    mDragStartListener.onStartDrag(holder);
                }return false;
            }
        });


        //记录当前位置的选中状态
        getIsSelected().put(position, holder.radioButton.isChecked());


    }

    @Override
    public int getItemCount() {
        return mChildBeanList.size();
    }
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps inside the list passed in, so the group bean's child order changes directly.
        Collections.swap(mChildBeanList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }
    @Override
    public void onItemDismiss(int position) {
        // Removes from the group bean's own child list.
        mChildBeanList.remove(position);
        notifyItemRemoved(position);
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        CheckBox radioButton;
        LinearLayout linearLayout;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.item_recycler_tv);
            radioButton = (CheckBox) itemView.findViewById(R.id.item_recycler_radio);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.item_recycler_lin);
        }
    }

    /**
     * Called with true when every child has show other than 0, and false as soon as one has show
     * 0.
     */
    interface OnCheckedChangeListener {
        void onCheckedAll(boolean isAll);

    }

    /**
     * Static accessors for the map shared by every instance.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        MainSetRecyclerAdapter.isSelected = isSelected;
    }

}

/*
 * Shows a reorderable list of groups, each row with a title, a select-all checkbox and a nested
 * RecyclerView of that group's children driven by MainSetRecyclerAdapter. Nested adapters are
 * cached per group bean, so a recycled row or a moved group gets the same child adapter back.
 * Check state flows both ways: the group checkbox writes show to every child and refreshes the
 * nested list, and the child adapter reports back through OnCheckedChangeListener whether all
 * children are shown. Moves and dismissals arrive through the ItemTouchHelperAdapter callbacks and
 * are applied to both mlistBeanList and its copy list, which getList returns in the current order.
 */
package com.priletra.priletra_android.adapter;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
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
import com.priletra.priletra_android.helper.SimpleItemTouchHelperCallback;
import com.priletra.priletra_android.impl.ItemClickListener;
import com.priletra.priletra_android.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MainSetAdapter extends RecyclerView.Adapter<MainSetAdapter.MyViewHolder> implements ItemTouchHelperAdapter {
    private Context context;
    List<MainBean.DataBean.MlistBean> mlistBeanList;
    /**
     * Static, so it is shared by every instance, and each constructor replaces it with an empty
     * map; the key is the group bean object itself, so the cache stays valid when rows move.
     */
    private static HashMap<MainBean.DataBean.MlistBean, MainSetRecyclerAdapter> adapters; // 按模块（而不是会变的位置）缓存
    private ItemClickListener itemClickListener;

    private final OnStartDragListener mDragStartListener;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Separate ArrayList holding the same beans as mlistBeanList; onItemMove and onItemDismiss
     * keep both in the same order.
     */
    List<MainBean.DataBean.MlistBean> list;
    /**
     * Initial state given to each group checkbox before the scan at the end of binding corrects
     * it; it is not changed in this class.
     */
    boolean checedall=true;
    public MainSetAdapter(Context context, List<MainBean.DataBean.MlistBean> mlistBeanList, OnStartDragListener dragListener) {
        this.context = context;
        // The caller's list is kept by reference, so swaps and removals here change the caller's
        // list too.
        this.mlistBeanList = mlistBeanList;
        mDragStartListener=dragListener;
        adapters = new HashMap<>();

        list=new ArrayList<>();
        // Copied so that list is a distinct list object from the caller's.
        list.addAll(mlistBeanList);

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mainset, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.textView.setText(mlistBeanList.get(position).head.title);
        //设置 RecyclerView 的高度
        ViewGroup.LayoutParams layoutParams = holder.item_recycler.getLayoutParams();
        // Groups with a null child list only get their title set; everything below is skipped for
        // them.
        if (mlistBeanList.get(position).child != null) {
            // Sized to fit every child row at 45dp each, e.g. 3 children give the pixel value of
            // 135dp for the nested list.
            layoutParams.height = mlistBeanList.get(position).child.size()
                    * CommonUtil.dip2px(context, 45);
            holder.item_recycler.setHasFixedSize(true);
            holder.item_recycler.setLayoutManager(new LinearLayoutManager(context));
            // The child adapter is made once per group and reused on later binds, so its listener
            // and item order survive recycling.
            if (adapters.get(mlistBeanList.get(position)) == null) {
                MainSetRecyclerAdapter mainSetRecyclerAdapter = new MainSetRecyclerAdapter(context, mlistBeanList.get(position).child,mDragStartListener);
                adapters.put(mlistBeanList.get(position), mainSetRecyclerAdapter);
            }
            holder.item_recycler.setAdapter(adapters.get(mlistBeanList.get(position)));
            // A new callback per bind wraps this group's child adapter, so drags inside the nested
            // list reorder only this group's children.
            ItemTouchHelper.Callback callback =
                    new SimpleItemTouchHelperCallback(adapters.get(mlistBeanList.get(position)));
            if (holder.itemTouchHelper != null) {
                holder.itemTouchHelper.attachToRecyclerView(null); // 复用的行：先摘下上次绑定时挂上的
            }
            // The field keeps only the most recently made helper; the holder's own reference is
            // the one detached on the next bind of this row.
            mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(holder.item_recycler);
            holder.itemTouchHelper = mItemTouchHelper;
            // Replaced on every bind so the child adapter reports to the holder that currently
            // shows its group.
            adapters.get(mlistBeanList.get(position)).setListener(new MainSetRecyclerAdapter.OnCheckedChangeListener() {
                @Override
                public void onCheckedAll(boolean isAll) {
                    holder.radio.setChecked(isAll);
                }

            });


            holder.item_mainset.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch-down anywhere on the group row asks the drag listener to start
                    // dragging it; returning false lets the event continue to the row's views.
                    if (MotionEventCompat.getActionMasked(event)      ==      MotionEvent.ACTION_DOWN)          {
                        mDragStartListener.onStartDrag(holder);
                    }return false;
                }
            });

            // Starts checked, then the loop below unchecks it if any child is hidden; e.g.
            // children with show 1, 0, 1 leave it unchecked.
            holder.radio.setChecked(checedall);
            holder.radio.setTag(Integer.valueOf(position));
            holder.radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = holder.getAdapterPosition(); // 拖动排序后行的位置会变，点击时再取
                    // The CheckBox has already toggled itself when onClick runs, so isChecked
                    // gives the new state.
                    if (((CheckBox) v).isChecked()) {
                        // 设置全选：子RecyclerView数据全部改为1，（1......显示，0.......不显示）
                        for(int i=0;i<mlistBeanList.get(position).child.size();i++){
                            mlistBeanList.get(position).child.get(i).show = 1;
                        }
                    } else {
                        // 设置全不选:子RecyclerView数据全部改为0
                        for(int i=0;i<mlistBeanList.get(position).child.size();i++){
                            mlistBeanList.get(position).child.get(i).show = 0;
                        }
                    }
                    // Redraws the nested rows so their checkboxes match the new show values.
                    adapters.get(mlistBeanList.get(position)).notifyDataSetChanged();
                }
            });
            for (MainBean.DataBean.MlistBean.ChildBean mChild : mlistBeanList.get(position).child) {
                if (mChild.show == 0) {
                    holder.radio.setChecked(false);
                    break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mlistBeanList.size();
    }
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Dragging row 0 onto row 1 swaps entries 0 and 1 in both lists, keeping them in the same
        // order.
        Collections.swap(mlistBeanList, fromPosition, toPosition); // 绑定读这个列表
        Collections.swap(list, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }
    @Override
    public void onItemDismiss(int position) {
        // The same index is removed from both lists so they stay aligned.
        mlistBeanList.remove(position);
        list.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Returns the copy in its current order after any moves and removals.
     */
    public List<MainBean.DataBean.MlistBean> getList(){
        return list;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        CheckBox radio;
        RecyclerView item_recycler;
        LinearLayout item_mainset;
        /**
         * Helper attached to this row's nested list, kept so a rebind can detach it before
         * attaching a new one.
         */
        ItemTouchHelper itemTouchHelper;

        public MyViewHolder(View itemView) {
            super(itemView);
            radio = (CheckBox) itemView.findViewById(R.id.item_mainset_radio);
            textView = (TextView) itemView.findViewById(R.id.item_mainset_tv_title);
            item_mainset=(LinearLayout)itemView.findViewById(R.id.item_mainset);
            item_recycler = (RecyclerView) itemView.findViewById(R.id.item_recycler);

        }
    }

}

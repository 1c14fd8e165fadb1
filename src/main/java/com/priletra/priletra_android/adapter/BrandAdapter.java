/*
 * Shows a reorderable list of brand rows, each held in a SwipeLinearLayout that slides open to
 * reveal rename and delete buttons. onBindViewHolder fills each row and wires its clicks. Rename
 * opens a dialog whose text is posted through UserAPI.postEditBrand, and delete goes through
 * UserAPI.postDelBrand; in both, the local list and the display change only in the success
 * callback. A touch-down on a row asks the OnStartDragListener to start a drag, and the drag then
 * calls back into onItemMove or onItemDismiss to change the shared list. Every row reports its
 * swipe direction to onDirectionJudged, which closes the other rows.
 */
package com.priletra.priletra_android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.priletra.priletra_android.bean.BrandBean;
import com.priletra.priletra_android.helper.ItemTouchHelperAdapter;
import com.priletra.priletra_android.helper.OnStartDragListener;
import com.priletra.priletra_android.util.T;
import com.priletra.priletra_android.util.http.ResponseHandler;
import com.priletra.priletra_android.widget.SwipeLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.MyViewHolder> implements ItemTouchHelperAdapter,SwipeLinearLayout.OnSwipeListener {
    Context                                                                            context;
    /**
     * This is the caller's own list, not a copy, so renames, deletes, swaps and dismissals made
     * here show up in the caller's list too, and getBrandList hands back the same instance.
     */
    List<BrandBean.DataBean.BlistBean> brandList;
    /**
     * Each row view passed to onBindViewHolder is appended here so that onDirectionJudged can
     * reach every row that has been shown; entries are only ever added.
     */
    List<SwipeLinearLayout> swipeLinearLayouts = new ArrayList<>();
    /**
     * Decides only whether each row shows its go-arrow image. It is read at bind time and setKeep
     * does not notify, so a change reaches rows when they are next bound, for example after the
     * caller refreshes the adapter.
     */
    boolean isKeep;
    private final OnStartDragListener mDragStartListener;
    /**
     * Holds the text field of the most recently opened rename dialog; the confirm handler reads it
     * when the button is pressed.
     */
    private EditText edit;
    public boolean isKeep() {
        return isKeep;
    }
    public void setKeep(boolean keep) {
        isKeep = keep;
    }
    public BrandAdapter(Context context, List<BrandBean.DataBean.BlistBean> brandList, OnStartDragListener dragStartListener) {
        this.context = context;
        this.brandList = brandList;
        mDragStartListener = dragStartListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_brand,
                parent, false));
        return holder;

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A recycled row view may still be scrolled sideways from the item it showed before;
        // scrolling back to 0,0 makes the new item appear closed.
        holder.item_manager_lin.scrollTo(0,0);
        swipeLinearLayouts.add(holder.item_manager_lin);
        final MyViewHolder finalHolder = holder;
        holder.item_manager_tv_left.setText(brandList.get(position).name);
        if (isKeep) {
            holder.item_manager_img_go.setVisibility(View.VISIBLE);
        } else {
            holder.item_manager_img_go.setVisibility(View.GONE);
        }
        holder.item_manager_setamend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int position = finalHolder.getAdapterPosition(); // 拖动排序后行的位置会变，点击时再取
                // Closes the tapped row with the same scrollAuto(1) call that onDirectionJudged
                // uses on other rows, before the dialog opens.
                finalHolder.item_manager_lin.scrollAuto(1);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                LayoutInflater inflater = LayoutInflater.from(context);
                // With cancelling off, neither back nor a tap outside closes the dialog, so it
                // ends only through one of its two buttons.
                builder.setCancelable(false);
                View v = inflater.inflate(R.layout.dialog_edit, null);
                edit = (EditText) v.findViewById(R.id.edittext);
                // The current name is set as a hint, not as text, so the field starts empty, and
                // an empty entry means the name stays as it is.
                edit.setHint(brandList.get(position).name);
                builder.setView(v);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        String editString = edit.getText().toString();
                        if (editString.isEmpty()) {
                            return; // 没输入新名称：名称不变
                        }
                        // Posts the new name with the id of the row found at click time; position
                        // here is the adapter position read in this click, not the bind-time
                        // parameter.
                        UserAPI.postEditBrand(context, editString,
                                brandList.get(position).id
                                , new ResponseHandler() {

                                    @Override
                                    public void onSuccess(String responseString) {
                                        brandList.get(position).name = editString; // 服务器改成了才改本地
                                        dialogInterface.dismiss();
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(String responseString, String exceptionString) {
                                        T.showMsgS(context, exceptionString);
                                    }
                                });
                    }
                });

                builder.create().show();
            }
        });

        holder.item_manmager_setdel.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                final int position = finalHolder.getAdapterPosition(); // 拖动排序后行的位置会变，点击时再取
                finalHolder.item_manager_lin.scrollAuto(1);
                // Deletion goes to the server first: the entry leaves brandList only in onSuccess,
                // so a failed request leaves both the list and the row unchanged.
                UserAPI.postDelBrand(context, brandList.get(position).id,
                        new ResponseHandler() {

                            @Override
                            public void onSuccess(String responseString) {
                                brandList.remove(position);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(String responseString, String exceptionString) {
                                T.showMsgS(context, exceptionString);
                            }
                        });
            }
        });

        holder.item_manager_lin.setOnTouchListener(new View.OnTouchListener()

        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch-down anywhere on the row starts a drag at once, with no long press
                // needed.
                if (MotionEventCompat.getActionMasked(motionEvent) ==
                        MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                // Returning false leaves the event unconsumed, so the SwipeLinearLayout and its
                // buttons still receive the touch for swiping and clicking.
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        return brandList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        View       ll_left;
        TextView   item_manager_setamend;
        TextView   item_manmager_setdel;
        SwipeLinearLayout item_manager_lin;
        TextView   item_manager_tv_left;
        ImageView  item_manager_img_go;
        View right;

        public MyViewHolder(View itemView) {
            super(itemView);
            item_manager_tv_left = (TextView) itemView.findViewById(R.id.item_brand_tv_left);
            item_manager_setamend = (TextView) itemView.findViewById(R.id.item_brand_setamend);
            item_manmager_setdel = (TextView) itemView.findViewById(R.id.item_brand_setdel);
            item_manager_img_go = (ImageView) itemView.findViewById(R.id.item_brand_img_go);
            item_manager_lin = (SwipeLinearLayout) itemView.findViewById(R.id.item_brand_lin);
            ll_left = itemView.findViewById(R.id.item_brand_ll_left);
            right=itemView.findViewById(R.id.item_brand_right);
            // Registers the adapter as the swipe listener of each new row, so every row's
            // direction decision reaches onDirectionJudged.
            item_manager_lin.setOnSwipeListener(BrandAdapter.this);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition)

    {
        // A swap equals a move only when the two positions are neighbours, for example 2 and 3, so
        // a drag across several rows must arrive as one call per step for the list and the
        // notifyItemMoved animation to agree.
        Collections.swap(brandList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Drops the entry locally only; unlike the delete button, this sends no request through
        // UserAPI.
        brandList.remove(position);
        notifyItemRemoved(position);
    }

    public List<BrandBean.DataBean.BlistBean> getBrandList()

    {
        return brandList;
    }

    /**
     * 根据手指滑动的方向，其他Item自动收缩，以方便处理滑动冲突。
     */
    @Override
    public void onDirectionJudged(SwipeLinearLayout thisSll, boolean isHorizontal) {
        // Vertical motion closes every row, the touched one included. Horizontal motion closes all
        // rows except thisSll, so the row being swiped is the only one left free to open.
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

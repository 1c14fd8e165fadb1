/*
 * Feeds a RecyclerView of bank account rows from a caller-supplied list that it reorders, removes
 * from and edits in place, so getBankList hands back the live order after drags. Each bound row
 * gets a toggle button and a touch listener. The button flips the row's state string locally,
 * posts it through UserAPI.postSwitchAj and flips it back on failure. The touch listener starts a
 * drag on touch-down. Every row's SwipeLinearLayout reports to onDirectionJudged, which calls
 * scrollAuto(1) on the bound rows it has collected.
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
import com.priletra.priletra_android.bean.LineDownBean;
import com.priletra.priletra_android.helper.ItemTouchHelperAdapter;
import com.priletra.priletra_android.helper.OnStartDragListener;
import com.priletra.priletra_android.util.T;
import com.priletra.priletra_android.util.http.ResponseHandler;
import com.priletra.priletra_android.widget.SwipeLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineDownListAdapter extends RecyclerView.Adapter<LineDownListAdapter.MyViewHolder> implements ItemTouchHelperAdapter ,SwipeLinearLayout.OnSwipeListener{

    Context context;
    List<LineDownBean.DataBean.BankListBean> bankList;
    private final OnStartDragListener mDragStartListener;
    private EditText edit;
    boolean isKeep;
    /**
     * Gets the swipe layout of each row as it is bound, appended on every bind, so
     * onDirectionJudged can reach rows other than the one being touched.
     */
    List<SwipeLinearLayout> swipeLinearLayouts=new ArrayList<SwipeLinearLayout>();
    public boolean isKeep() {
        return isKeep;
    }

    public void setKeep(boolean keep) {
        isKeep = keep;
    }

    public LineDownListAdapter(Context context, List<LineDownBean.DataBean.BankListBean> bankList, OnStartDragListener dragStartListener) {
        this.context = context;
        // Keeps the caller's list object itself, so moves, removals and state toggles appear in
        // the caller's list and in what getBankList returns.
        this.bankList = bankList;
        this.mDragStartListener=dragStartListener;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_linedown, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A recycled holder may keep the scroll offset left by an earlier row; scrollTo(0,0) puts
        // its content back at the origin before the new data is shown.
        holder.item_linedown_lin.scrollTo(0,0);
        swipeLinearLayouts.add(holder.item_linedown_lin);
        MyViewHolder finalHolder = holder;
        holder.item_linedown_tv_bank.setText(bankList.get(position).bank);
        holder.item_linedown_tv_cardno.setText(bankList.get(position).cardno);
        holder.item_linedown_tv_owner.setText(bankList.get(position).owner);
        // State "0" shows the state tag, the login_tv background and the first label; any other
        // value, not only "1", takes the else branch with del_red and the second label.
        if(bankList.get(position).state.equals("0")){
            holder.item_linedown_state.setVisibility(View.VISIBLE);
            holder.item_linedown_setdel.setBackgroundResource(R.color.login_tv);
            holder.item_linedown_setdel.setText("恢复");
        }else{
            holder.item_linedown_state.setVisibility(View.GONE);
            holder.item_linedown_setdel.setBackgroundResource(R.color.del_red);
            holder.item_linedown_setdel.setText("作废");
        }
        holder.item_linedown_setdel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int position = finalHolder.getAdapterPosition(); // 拖动排序后行的位置会变，点击时再取
                finalHolder.item_linedown_lin.scrollAuto(1);
                // The state is flipped before the request so the new value can be posted: "0"
                // becomes "1", and anything else becomes "0".
                if(bankList.get(position).state.equals("0")){
                    bankList.get(position).state = "1";
                }else{
                    bankList.get(position).state = "0";
                }

                UserAPI.postSwitchAj(context, bankList.get(position).id, bankList.get(position).state, new ResponseHandler() {//网络请求
                    @Override
                    public void onSuccess(String responseString) {
                        // Redraws every row so the label, colour and state tag follow the new
                        // state.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String responseString, String exceptionString) {
                        // Applies the same flip a second time, which restores the value held
                        // before the click, e.g. "1" again after the click had turned "1" into
                        // "0".
                        bankList.get(position).state = bankList.get(position).state.equals("0") ? "1" : "0"; // 没切换成功，改回来
                        T.showMsgS(context, exceptionString);
                    }
                });
            }
        });


        holder.item_linedown_lin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getActionMasked strips the pointer index bits so a plain touch-down is
                // recognised; returning false leaves the event unconsumed, so the layout's own
                // touch handling still runs.
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    // The drag starts on any touch-down anywhere in the row, with no long press
                    // needed.
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return bankList.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Collections.swap exchanges the two entries, which equals a one-step move: dragging row 0
        // onto row 1 turns [A, B, C] into [B, A, C]; notifyItemMoved then animates it without a
        // rebind.
        Collections.swap(bankList,fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // The entry leaves the shared list first, so getItemCount already reports the smaller size
        // when notifyItemRemoved is handled.
        bankList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * 获取排序规则
     */
    public List<LineDownBean.DataBean.BankListBean> getBankList(){
        return bankList;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public MyViewHolder(View itemView) {
            super(itemView);
            item_linedown_tv_owner = (TextView) itemView.findViewById(R.id.item_linedown_tv_owner);
            item_linedown_tv_bank = (TextView) itemView.findViewById(R.id.item_linedown_tv_bank);
            item_linedown_tv_cardno = (TextView) itemView.findViewById(R.id.item_linedown_tv_cardno);
            item_linedown_state = (TextView) itemView.findViewById(R.id.item_linedown_state);
            item_linedown_setdel = (TextView) itemView.findViewById(R.id.item_linedown_setdel);
            item_linedown_img_go = (ImageView) itemView.findViewById(R.id.item_linedown_img_go);
            item_linedown_lin = (SwipeLinearLayout) itemView.findViewById(R.id.item_linedown_lin);
            ll_left = itemView.findViewById(R.id.item_linedown_ll_left);
            right = itemView.findViewById(R.id.item_linedown_right);
            // Every row reports its swipe direction to this one adapter, which is what lets one
            // row's gesture act on the others.
            item_linedown_lin.setOnSwipeListener(LineDownListAdapter.this);
        }

        TextView item_linedown_tv_owner;
        TextView item_linedown_tv_bank;
        TextView item_linedown_tv_cardno;
        TextView item_linedown_state;
        TextView item_linedown_setdel;
        ImageView item_linedown_img_go;
        SwipeLinearLayout item_linedown_lin;
        View ll_left,right;
    }

    @Override
    public void onDirectionJudged(SwipeLinearLayout thisSll, boolean isHorizontal) {
        // A vertical gesture calls scrollAuto(1) on every collected layout, the touched one
        // included, and then returns.
        if (!isHorizontal) {
            for (SwipeLinearLayout sll : swipeLinearLayouts) {
                if (sll!=null){
                    sll.scrollAuto(1);
                }
            }
            return;

        }


        for (SwipeLinearLayout sll : swipeLinearLayouts) {
            // For a horizontal gesture the touched layout is the one skipped.
            if (sll!=null &&!sll.equals(thisSll)){
                sll.scrollAuto(1);
            }
        }

    }

}

/*
 * Shows the user's bank cards in a vertical RecyclerView and lets the user reorder the list and
 * add cards. initData fetches the list and builds the adapter and a drag helper from it. The right
 * title button switches between sort mode and save. Sort mode attaches the helper and hides the
 * add row; save detaches it and posts the new order to the server. A card returned from
 * AddBankActivity is inserted into bankList, which was handed to the adapter, and the adapter is
 * told to redraw.
 */
package com.priletra.priletra_android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.priletra.priletra_android.R;
import com.priletra.priletra_android.adapter.LineDownListAdapter;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.bean.LineDownBean;
import com.priletra.priletra_android.helper.OnStartDragListener;
import com.priletra.priletra_android.helper.SimpleItemTouchHelperCallback;
import com.priletra.priletra_android.ui.base.TitleActivity;
import com.priletra.priletra_android.util.CommonUtil;
import com.priletra.priletra_android.util.T;
import com.priletra.priletra_android.util.http.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡管理
 * 显示所有银行卡
 */

public class LineDownActivity extends TitleActivity implements OnStartDragListener {

    RecyclerView listView;
    LineDownListAdapter adapter;
    private LinearLayout linearLayout;
    /**
     * Set only after the list request succeeds and null until then; onActivityResult uses the null
     * case to reload instead of inserting.
     */
    private List<LineDownBean.DataBean.BankListBean> bankList;
    /**
     * True while sort mode is on; each toggle passes it to the adapter through setKeep.
     */
    boolean isKeep = false;


    @Override
    protected int getContentResId() {
        return R.layout.activity_linedown;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        listView = (RecyclerView) findViewById(R.id.linedown_recycler);
        linearLayout  = (LinearLayout) findViewById(R.id.activity_linedown_lin_add);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //设置为纵向排列
        listView.setLayoutManager(layoutManager);
        listView.setHasFixedSize(true); //这种用法适用你的这个RecyclerView的大小肯定不会被改变
        // Comes from the launching Intent's "title" extra and is null when that extra is missing.
        String title = getIntent().getStringExtra("title");
        setTitleText(title);
        // onRightClick reads this label back to tell which mode it is in, so the text itself
        // carries the mode.
        setRigthText("排序");
        setLeftIcon(R.drawable.ic_back_blue);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {

        UserAPI.getLineDown(this, new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                // Strips a leading byte-order mark so it does not reach Gson.
                String data = CommonUtil.removeBOM(responseString);
                Gson gson = new Gson();
                LineDownBean mainBean = gson.fromJson(data, LineDownBean.class);
                // The card list comes straight from the parsed response and is handed to the
                // adapter below.
                bankList = mainBean.data.bankList;


                adapter = new LineDownListAdapter(LineDownActivity.this , bankList, LineDownActivity.this);
                listView.setAdapter(adapter);

                ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
                // The helper is created but not attached, so dragging is off until onRightClick
                // enters sort mode. It is built together with the adapter, so a non-null adapter
                // means this helper exists too.
                mItemTouchHelper = new ItemTouchHelper(callback);
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgS(LineDownActivity.this, exceptionString);
            }
        });
    }

    private ItemTouchHelper mItemTouchHelper;

    @Override
    protected void setListener() {
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LineDownActivity.this, AddBankActivity.class);
                // The request code is 0, but onActivityResult does not check it and treats any
                // result that carries data as a new card.
                startActivityForResult(intent , 0);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 未返回结果（如直接返回）时不添加
        if (data == null) {
            return;
        }
        // 列表尚未载入（请求未返回或失败）时重新请求，新卡随列表显示
        if (bankList == null) {
            initData(getIntent(), null);
            return;
        }

        String name = data.getStringExtra("name");
        String bank = data.getStringExtra("bank");
        String cardno = data.getStringExtra("cardno");
        // Builds the card locally from the "id", "bank", "cardno" and "name" extras instead of
        // fetching the list again; state is fixed to "0".
        LineDownBean.DataBean.BankListBean bankListBean = new LineDownBean.DataBean.BankListBean();
        bankListBean.id = data.getStringExtra("id");
        bankListBean.state = "0";
        bankListBean.bank = bank;
        bankListBean.cardno = cardno;
        bankListBean.owner = name;

        // Index 0 puts the new card at the top.
        bankList.add(0 , bankListBean);
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onRightClick(View rigthTv) {
        super.onRightClick(rigthTv);
        // 列表尚未载入时无可排序
        if (adapter == null) {
            return;
        }
        TextView tv = (TextView) rigthTv.findViewById(R.id.title_right_tv);
        String righttv = tv.getText().toString();
        // The current label picks the branch: "排序" enters sort mode, and any other label, normally
        // "保存", saves.
        if("排序".equals(righttv)){
            setRigthText("保存");
            isKeep = true;
            // The add row is hidden while sorting and shown again on save.
            linearLayout.setVisibility(View.GONE);
            mItemTouchHelper.attachToRecyclerView(listView);
            adapter.setKeep(isKeep);
            adapter.notifyDataSetChanged();
        }else{
            setRigthText("排序");
            isKeep = false;
            linearLayout.setVisibility(View.VISIBLE);
            adapter.setKeep(isKeep);
            mItemTouchHelper.attachToRecyclerView(null);
            if(adapter != null){
                // This local shadows the field and reads the order the adapter holds after
                // dragging.
                List<LineDownBean.DataBean.BankListBean> bankList = adapter.getBankList();
                List<int[]> arr = new ArrayList<>();
                // Walks from last to first, so each rank is size - i and the top card gets the
                // highest rank. With ids "7","4","9" in display order, the payload is
                // [[9,1],[4,2],[7,3]]. Each id must be a numeric string, or parseInt throws.
                for (int i = bankList.size() - 1 ; i >= 0; i--) {
                    arr.add(new int[]{Integer.parseInt(bankList.get(i).id),bankList.size() - i} );
                }

                Gson gson = new Gson();
                // Serialized as a JSON array of two-element [id, rank] arrays.
                String toJson = gson.toJson(arr);


                UserAPI.postSortDown(this, toJson, new ResponseHandler() {
                    @Override
                    public void onSuccess(String responseString) {
                        adapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onFailure(String responseString, String exceptionString) {
                        // A failed save shows the handler's exception text; the local order stays
                        // as dragged.
                        T.showMsgS(LineDownActivity.this, exceptionString);
                    }
                });
            }
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    }
}

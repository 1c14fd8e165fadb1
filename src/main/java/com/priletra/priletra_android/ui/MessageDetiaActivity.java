/*
 * Shows the messages of one category, given by the "cateid" extra, in a pull-to-refresh list paged
 * 20 at a time. initData loads the first page; on failure it shows an error layout whose button
 * repeats the load. Pulling down reloads page 1 into the same list through setData, and pulling up
 * appends the next page through setEndData. The field pagi records the last page appended and is
 * moved only by responses, so requests and paging stay in step.
 */
package com.priletra.priletra_android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priletra.priletra_android.R;
import com.priletra.priletra_android.adapter.MessageDetialAdapter;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.bean.MsgListDetial;
import com.priletra.priletra_android.ui.base.TitleActivity;
import com.priletra.priletra_android.util.CommonUtil;
import com.priletra.priletra_android.util.T;
import com.priletra.priletra_android.util.http.ResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageDetiaActivity extends TitleActivity {
    private PullToRefreshListView mlistview;
    private List<MsgListDetial.DataBean.MlistBean> msgList;
    private String cateid;
    private MessageDetialAdapter messageDetialAdapter;
    /**
     * pagi is the last page loaded; limit is the page size sent with every request.
     */
    int pagi = 1;
    int limit = 20;
    LinearLayout lin;
    Button but_error;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        cateid = intent.getStringExtra("cateid");
        setLeftIcon(R.drawable.ic_back_blue);
        setTitleText(title);
        mlistview = findView(R.id.messagedetial_list);
        lin = findView(R.id.lin);
        but_error = findView(R.id.button_error);
        // Mode.BOTH turns on both the pull-down refresh gesture and the pull-up next-page gesture.
        mlistview.setMode(PullToRefreshBase.Mode.BOTH);
        // 首次加载失败时刷新也要有列表可填
        msgList = new ArrayList<>();
        messageDetialAdapter = new MessageDetialAdapter(this, msgList);
        mlistview.setAdapter(messageDetialAdapter);
        mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //短暂延时后刷新数据
                try {
                    // The 100 ms pause blocks the thread that delivers this callback before the
                    // request is sent.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The label shows the current time, formatted as yyyy-MM-dd HH:mm:ss and then
                // passed through CommonUtil.formatDateTime.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + CommonUtil.formatDateTime(df.format(new Date())));
                setData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //短暂延时后加载下一页
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                setEndData();
            }
        });
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_message_detial;
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // Sends limit and pagi as strings; pagi is 1 here unless a pull-up has already advanced
        // it.
        UserAPI.getMessageDetial(this, cateid, String.valueOf(limit), String.valueOf(pagi), new ResponseHandler() {
                    @Override
                    public void onSuccess(String responseString) {
                        lin.setVisibility(View.GONE);
                        String data = CommonUtil.removeBOM(responseString);
                        Gson gson = new Gson();
                        MsgListDetial msgListDetial = gson.fromJson(data, MsgListDetial.class);
                        // Replaces both the list and the adapter, so later setData and setEndData
                        // calls edit the msgList handed to the current adapter.
                        msgList = msgListDetial.data.mlist;
                        messageDetialAdapter = new MessageDetialAdapter(MessageDetiaActivity.this, msgList);
                        mlistview.setAdapter(messageDetialAdapter);
                        mlistview.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(String responseString, String exceptionString) {
                        lin.setVisibility(View.VISIBLE);
                        // The retry button runs initData again with the launching intent and no
                        // saved state; its listener is set anew on each failure.
                        but_error.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                initData(getIntent(), null);
                            }
                        });
                    }
                }

        );

    }

    public void setData() {
        // Resetting pagi here means the next pull-up asks for page 2 again.
        pagi = 1;
        UserAPI.getMessageDetial(this, cateid, String.valueOf(limit), String.valueOf(1), new ResponseHandler() {
                    @Override
                    public void onSuccess(String responseString) {
                        String data = CommonUtil.removeBOM(responseString);
                        Gson gson = new Gson();
                        MsgListDetial msgListDetial = gson.fromJson(data, MsgListDetial.class);
                        lin.setVisibility(View.GONE);
                        // Clears and refills the list in place, keeping the same adapter; any rows
                        // from pages beyond the first are dropped.
                        msgList.clear();
                        msgList.addAll(msgListDetial.data.mlist);
                        messageDetialAdapter.notifyDataSetChanged();
                        mlistview.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(String responseString, String exceptionString) {
                        // onRefreshComplete runs on both outcomes, so the pull indicator stops
                        // even when the request fails.
                        mlistview.onRefreshComplete();
                        T.showMsgS(MessageDetiaActivity.this, exceptionString);
                    }
                }

        );
    }

    public void setEndData() {
        // Asks for page pagi + 1 but increments pagi only on success, so after a failure the next
        // pull-up asks for the same page again. For example, with pagi = 1 it requests page 2 and
        // pagi becomes 2.
        UserAPI.getMessageDetial(this, cateid, String.valueOf(limit), String.valueOf(pagi + 1), new ResponseHandler() {
                    @Override
                    public void onSuccess(String responseString) {
                        String data = CommonUtil.removeBOM(responseString);
                        Gson gson = new Gson();
                        MsgListDetial msgListDetial = gson.fromJson(data, MsgListDetial.class);
                        pagi++;
                        // The new page is appended after the rows already shown.
                        msgList.addAll(msgListDetial.data.mlist);
                        messageDetialAdapter.notifyDataSetChanged();
                        mlistview.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(String responseString, String exceptionString) {
                        mlistview.onRefreshComplete();
                        T.showMsgS(MessageDetiaActivity.this, exceptionString);
                    }
                }

        );
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onViewClick(View v) {

    }

}

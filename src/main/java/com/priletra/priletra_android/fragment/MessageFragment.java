package com.priletra.priletra_android.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priletra.priletra_android.R;
import com.priletra.priletra_android.adapter.MessageListviewAdapter;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.bean.MsgBean;
import com.priletra.priletra_android.eventbus.MessageEventBus;
import com.priletra.priletra_android.ui.TestActivity;
import com.priletra.priletra_android.ui.base.BaseFragment;
import com.priletra.priletra_android.util.CommonUtil;
import com.priletra.priletra_android.util.http.ResponseHandler;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageFragment extends BaseFragment {

    View view;
    PullToRefreshListView listView;
    MessageListviewAdapter adapter;
    private LinearLayout lin;
    private Button button;
    private LinearLayout include_message;
    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_message, container, false);
        return view;
    }

    @Override
    public void findView() {
//    Fragment里要使用findViewById()，能够直接使用的是这个view.findViewById
       listView = (PullToRefreshListView) view.findViewById(R.id.message_list);
        lin=(LinearLayout)view.findViewById(R.id.fg_message_lin);
        button= (Button) view.findViewById(R.id.but_no_internet);
        include_message=(LinearLayout)view.findViewById(R.id.include_message);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            //下拉刷新的时候调用这个方法
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
//                刷新后停顿一会，0.1秒算解析加载完成
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat WEEK_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + CommonUtil.formatDateTime(WEEK_FORMATTER.format(new Date())));

                setDates();
            }
        });
        EventBus.getDefault().register(this);
    }


    @Override
    public void setData() {
        UserAPI.getmsgList(getActivity(), new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progress.show();
            }

            @Override
            public void onSuccess(String responseString) {
                lin.setVisibility(View.VISIBLE);
                include_message.setVisibility(View.GONE);
//                移除BOM标签
               String data=CommonUtil.removeBOM(responseString);
                Gson gson=new Gson();
               MsgBean msgBean=gson.fromJson(data,MsgBean.class);
                if (msgBean.data == null || msgBean.data.mlist == null) {//没有消息数据时按失败处理
                    onFailure(responseString, null);
                    return;
                }
                List<MsgBean.DataBean.MlistBean> mlistBean=msgBean.data.mlist;
                if(mlistBean.size()==0){
                        listView.setVisibility(View.GONE);

                }else{
                    listView.setVisibility(View.VISIBLE);
                   adapter = new MessageListviewAdapter(getActivity(),mlistBean);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                TestActivity.getInstance().isMsgCnt();
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                lin.setVisibility(View.GONE);
                include_message.setVisibility(View.VISIBLE);
                listView.onRefreshComplete();
            }
            @Override
            public void onFinish() {
                super.onFinish();
                progress.dismiss();
            }
        });
    }
    public void setDates() {
        UserAPI.getmsgList(getActivity(), new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onSuccess(String responseString) {
                lin.setVisibility(View.VISIBLE);
                include_message.setVisibility(View.GONE);
//                移除BOM标签
                String data=CommonUtil.removeBOM(responseString);
                Gson gson=new Gson();
                MsgBean msgBean=gson.fromJson(data,MsgBean.class);
                if (msgBean.data == null || msgBean.data.mlist == null) {//没有消息数据时按失败处理
                    onFailure(responseString, null);
                    return;
                }
                List<MsgBean.DataBean.MlistBean> mlistBean=msgBean.data.mlist;
                if(mlistBean.size()==0){
                    listView.setVisibility(View.GONE);

                }else{
                    listView.setVisibility(View.VISIBLE);
                    adapter = new MessageListviewAdapter(getActivity(),mlistBean);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                TestActivity.getInstance().isMsgCnt();
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                lin.setVisibility(View.GONE);
                include_message.setVisibility(View.VISIBLE);
                listView.onRefreshComplete();

            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    @Override
    public void setListener() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setData();
            }
        });
    }
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    public void onEventMainThread(MessageEventBus messageEventBus) {
        setData();
    }
}

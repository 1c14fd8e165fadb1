/*
 * Shows a category list screen backed by a RecyclerView and loads its data from the server.
 * getView inflates the layout and keeps the root in view, and findView then finds the list inside
 * it, so getView must run first. setData starts the request through UserAPI.getCateList. On
 * success the response is parsed with Gson and its cate list is kept inside the response handler;
 * on failure the exception text is shown to the user.
 */
package com.priletra.priletra_android.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.priletra.priletra_android.R;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.bean.CateManageListBean;
import com.priletra.priletra_android.helper.OnStartDragListener;
import com.priletra.priletra_android.ui.base.BaseFragment;
import com.priletra.priletra_android.util.CommonUtil;
import com.priletra.priletra_android.util.T;
import com.priletra.priletra_android.util.http.ResponseHandler;

import java.util.List;

public class LevelOneFragment extends BaseFragment implements OnStartDragListener {
    private View view;
    private RecyclerView rv;

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        // The layout is inflated without attaching it to the container; the returned root is kept
        // so findView can search it.
        view = inflater.inflate(R.layout.listview, container, false);
        return view;
    }

    @Override
    public void findView() {
        // Uses the root stored by getView; if view is still null this throws NullPointerException.
        rv = (RecyclerView) view.findViewById(R.id.listview);
    }

    @Override
    public void setData() {
        initdata();

    }

    public void initdata() {
        // The request is asynchronous, so the handler callbacks run after initdata has returned.
        UserAPI.getCateList(getActivity(), 2, "", new ResponseHandler() {
            private List<CateManageListBean.DataBean.CateListBean> cateList;

            @Override
            public void onSuccess(String responseString) {
                // The response goes through CommonUtil.removeBOM before Gson parses it into
                // CateManageListBean.
                String data = CommonUtil.removeBOM(responseString);
                Gson gson = new Gson();
                CateManageListBean cateManageListBean = gson.fromJson(data, CateManageListBean.class);
                cateList = cateManageListBean.data.cateList;
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                // A failure shows only the exception text, through T.showMsgS.
                T.showMsgS(getActivity(), exceptionString);
            }
        });
    }

    @Override
    public void setListener() {

    }


    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

    }
}

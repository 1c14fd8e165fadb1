/*
 * Lets the user reorder the home page's modules and their sub-menus and set which are shown, then
 * saves the layout. initView reads the app version code, which initData sends with the desk
 * request. On success the module list feeds a MainSetAdapter with a drag helper attached, and the
 * title is set to the returned corp name. The right "保存" button turns the adapter's current order
 * and show flags into a ranked array and posts it. On success it opens TestActivity on the main
 * page and closes this screen.
 */
package com.priletra.priletra_android.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.priletra.priletra_android.R;
import com.priletra.priletra_android.adapter.MainSetAdapter;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.bean.MainBean;
import com.priletra.priletra_android.helper.OnStartDragListener;
import com.priletra.priletra_android.helper.SimpleItemTouchHelperCallback;
import com.priletra.priletra_android.ui.base.TitleActivity;
import com.priletra.priletra_android.util.CommonUtil;
import com.priletra.priletra_android.util.http.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页排序
 * 修改首页各个模块布局
 */
public class MainSetActivity extends TitleActivity implements OnStartDragListener {

    private RecyclerView lv;
    private MainSetAdapter mainSetAdapter;
    /**
     * The app's version code, sent with the desk request.
     */
    private int versionCode;

    @Override
    protected int getContentResId() {
        return R.layout.listview;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setRigthText("保存");
        setLeftIcon(R.drawable.ic_back_blue);
        lv = (RecyclerView) findViewById(R.id.listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //设置为纵向排列
        lv.setLayoutManager(layoutManager);
        lv.setHasFixedSize(true); //这种用法适用你的这个RecyclerView的大小肯定不会被改变
        PackageInfo pi = null;
        try {
            // Only versionCode is used from the returned package info.
            pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionCode = pi.versionCode;
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {


        UserAPI.getDesk(this,versionCode,  new ResponseHandler() {

            // Held by the callback rather than the activity; on save the list is read back from
            // the adapter.
            private List<MainBean.DataBean.MlistBean> mlistBeanList;

            @Override
            public void onSuccess(String responseString) {
                String data = CommonUtil.removeBOM(responseString);
                Gson gson = new Gson();
                MainBean mainBean = gson.fromJson(data, MainBean.class);
                // A null body or missing data ends the callback quietly, so no adapter exists and
                // the save button does nothing.
                if (mainBean == null || mainBean.data == null) {
                    return;// 没有数据，同请求失败
                }
                mlistBeanList = mainBean.data.mlist;
                MainSetActivity.this.setTitleText(mainBean.data.corp);
                // Without mlist no adapter is made, and onRightClick does nothing.
                if (mlistBeanList != null) {
                    mainSetAdapter = new MainSetAdapter(MainSetActivity.this, mlistBeanList, MainSetActivity.this);
                    lv.setAdapter(mainSetAdapter);
                    ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mainSetAdapter);
                    mItemTouchHelper = new ItemTouchHelper(callback);
                    // Attached at once, so dragging is enabled as soon as the list loads.
                    mItemTouchHelper.attachToRecyclerView(lv);
                }
            }
            @Override
            public void onFailure(String responseString, String exceptionString) {
            }
        });
    }

    private ItemTouchHelper mItemTouchHelper;

    @Override
    protected void setListener() {

    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onRightClick(View rigthTv) {
        super.onRightClick(rigthTv);
        if (mainSetAdapter != null) {
            // 首页的所有模块
            List<MainBean.DataBean.MlistBean> list = mainSetAdapter.getList();
            List<int[]> arr = new ArrayList<>();
            // 当前模块是否需要显示
            boolean isShow = false;
            // Modules and children are walked from last to first, so each rank is size - index and
            // the first item gets the highest rank. Example: module 0 has children with show 0 and
            // 1, and module 1 has one child with show 0. The entries are then child [id,0,1],
            // head1 [id,0,1], child [id,1,1], child [id,0,2], head0 [id,1,2].
            for (int j = list.size() - 1; j >= 0; j--) {
                // 模块中的所有二级菜单
                List<MainBean.DataBean.MlistBean.ChildBean> child = list.get(j).child;
                for (int i = child.size() - 1; i >= 0; i--) {
                    // 将所有二级菜单添加进数组
                    arr.add(new int[]{Integer.parseInt(child.get(i).menuid), child.get(i).show, child.size() - i});
                    if (child.get(i).show == 1) {
                        isShow = true;
                    }
                }
                // 判断该模块是否需要显示，如果有二级菜单需要显示，该模块也需要显示
                if (isShow) {
                    // A head entry follows its children in the array and takes the module's rank,
                    // list.size() - j.
                    arr.add(new int[]{Integer.parseInt(list.get(j).head.menuid), 1, list.size() - j});
                    isShow = false;
                } else {
                    arr.add(new int[]{Integer.parseInt(list.get(j).head.menuid), 0, list.size() - j});
                }
            }

            Gson gson = new Gson();
            String toJson = gson.toJson(arr);
            // Sends the array as JSON; a failed request is ignored, and the screen stays open with
            // no message.
            UserAPI.getdeskset(this, toJson, new ResponseHandler() {

                @Override
                public void onSuccess(String responseString) {
                    Toast toast = Toast.makeText(MainSetActivity.this, "保存成功", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // Reopens the home page with the "main" extra and finishes this screen so
                    // going back does not return here.
                    Intent inten = new Intent(MainSetActivity.this, TestActivity.class);
                    inten.putExtra("extra_url", "main");
                    MainSetActivity.this.startActivity(inten);
                    MainSetActivity.this.finish();
                }
                @Override
                public void onFailure(String responseString, String exceptionString) {
                }
            });
        }
    }


    /**
     * 开始拖拽
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
       // Hands the drag to the helper created in initData's success callback.
       mItemTouchHelper.startDrag(viewHolder);
    }


}

/*
 * Browses and edits a tree of categories one level at a time. Each load asks UserAPI.getCateList
 * for the children of the current level and parent id, then rebuilds the adapter and drag helper
 * and wires item taps to drill one level down. The shared fields level and pid name the level on
 * screen, so the add dialog creates new categories under that same parent. The right title button
 * toggles a sort mode: while it is on, the add row is hidden and rows can be dragged, and leaving
 * it posts the new order to the server. Breadcrumb text views show the names passed while drilling
 * down.
 */
package com.priletra.priletra_android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.priletra.priletra_android.R;
import com.priletra.priletra_android.adapter.CateManageListAdapter;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.bean.CateManageListBean;
import com.priletra.priletra_android.helper.OnStartDragListener;
import com.priletra.priletra_android.helper.SimpleItemTouchHelperCallback;
import com.priletra.priletra_android.ui.base.TitleActivity;
import com.priletra.priletra_android.util.CommonUtil;
import com.priletra.priletra_android.util.T;
import com.priletra.priletra_android.util.http.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerActivity extends TitleActivity implements OnStartDragListener {

    private TextView activity_manager_tv, activity_manager_tv_fore, activity_manager_tv_three, activity_manager_tv_two;
    /**
     * True while sort mode is on; it is handed to every newly built adapter so that a reload keeps
     * the current mode.
     */
    boolean isKeep = false;
    private RecyclerView recyclerView;
    private ItemTouchHelper mItemTouchHelper;
    private List<CateManageListBean.DataBean.CateListBean> cateList;
    private CateManageListAdapter cateManageListAdapter;
    private LinearLayout nochildlb;

    private LinearLayout linearLayout;
    /**
     * Level and parent id of the list on screen, starting at level 1 under parent "0". Item taps
     * overwrite both before reloading, and new categories are added with them.
     */
    int level = 1;
    String pid = "0";
    @Override
    protected int getContentResId() {
        return R.layout.activity_manager;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        activity_manager_tv = (TextView) findViewById(R.id.activity_manager_tv);
        activity_manager_tv_fore = (TextView) findViewById(R.id.activity_manager_tv_fore);
        activity_manager_tv_three = (TextView) findViewById(R.id.activity_manager_tv_three);
        activity_manager_tv_two = (TextView) findViewById(R.id.activity_manager_tv_two);
        recyclerView = (RecyclerView) findViewById(R.id.activity_manager_recycler);
        nochildlb= (LinearLayout) findViewById(R.id.nochildlb);
        linearLayout = (LinearLayout) findViewById(R.id.activity_manager_lin_add);
        // A vertical linear layout shows one category per row; setHasFixedSize tells the recycler
        // that content changes do not resize it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        Intent intent=getIntent();
        String title=intent.getStringExtra("title");
        setTitleText(title);
        // The label "排序" also serves as the state marker that onRightClick reads back to tell
        // normal mode from sort mode.
        setRigthText("排序");
        setLeftIcon(R.drawable.ic_back_blue);
        activity_manager_tv.setOnClickListener(this);
        activity_manager_tv_fore.setOnClickListener(this);
        activity_manager_tv_three.setOnClickListener(this);
        activity_manager_tv_two.setOnClickListener(this);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        initdata();
    }
    /**
     * Reloads the current level. It runs once at start, again after each drill-down, and from the
     * add dialog when no list has been loaded yet.
     */
    public void initdata(){
        // 请求数据
        UserAPI.getCateList(ManagerActivity.this, level, pid, new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                // Strips a byte order mark from the body before Gson maps it onto
                // CateManageListBean.
                String data= CommonUtil.removeBOM(responseString);
                Gson gson=new Gson();
                CateManageListBean cateManageListBean=gson.fromJson(data,CateManageListBean.class);
                cateList=cateManageListBean.data.cateList;
                // An empty level swaps the recycler for the nochildlb placeholder, but the adapter
                // is still built below.
                if(cateList.size()>0){
                    nochildlb.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }else {
                    nochildlb.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                    // 没有子类时也建本级的适配器，以便添加的第一个分类能显示
                    cateManageListAdapter=new CateManageListAdapter(ManagerActivity.this,cateList,ManagerActivity.this);
                    cateManageListAdapter.setKeep(isKeep);
                    recyclerView.setAdapter(cateManageListAdapter);
                    // A fresh ItemTouchHelper is bound to each new adapter; it is attached to the
                    // recycler only when sort mode is entered in onRightClick.
                    ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(cateManageListAdapter);
                    mItemTouchHelper = new ItemTouchHelper(callback);
                    // 点击回调
                    cateManageListAdapter.setsubClickListener(new CateManageListAdapter.SubClickListener() {
                        @Override
                        public void OntopicClickListener(int l, String p, String name) {
                            // For l equal to 2, 3 or 4, the matching breadcrumb is shown as ">"
                            // plus the name and the breadcrumb before it is recolored with
                            // login_tv. Any other l changes no breadcrumb but still navigates.
                            if(l==2){
                                activity_manager_tv_two.setVisibility(View.VISIBLE);
                                activity_manager_tv_two.setText(">"+name);
                                activity_manager_tv.setTextColor(getResources().getColor(R.color.login_tv));
                            }else if(l==3){
                                activity_manager_tv_three.setVisibility(View.VISIBLE);
                                activity_manager_tv_three.setText(">"+name);
                                activity_manager_tv_two.setTextColor(getResources().getColor(R.color.login_tv));
                            }else if(l==4){
                                activity_manager_tv_fore.setVisibility(View.VISIBLE);
                                activity_manager_tv_fore.setText(">"+name);
                                activity_manager_tv_three.setTextColor(getResources().getColor(R.color.login_tv));
                            }
                            // Storing l and p before initdata makes both the reload and any later
                            // add target the tapped category's children.
                            level=l;
                            pid=p;
                            initdata();
                        }

                    });
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {

            }
        });
    }
    @Override
    protected void onViewClick(View view) {
         switch (view.getId()){
         }

    }

    @Override
    protected void onRightClick(View rigthTv) {
        super.onRightClick(rigthTv);
      TextView tv= (TextView) rigthTv.findViewById(R.id.title_right_tv);
         String righttv=tv.getText().toString();
        // The current button text decides the direction: "排序" enters sort mode and becomes "保存",
        // and any other text saves the order and switches back.
        if("排序".equals(righttv)){
            setRigthText("保存");
            isKeep=true;
            // The add row is hidden during sort mode and shown again on save.
            linearLayout.setVisibility(View.GONE);
            // Before any list has loaded, only the label and isKeep change, because there is no
            // adapter or helper yet and nothing to post.
            if(cateManageListAdapter!=null){
                mItemTouchHelper.attachToRecyclerView(recyclerView);
                cateManageListAdapter.setKeep(isKeep);
                cateManageListAdapter.notifyDataSetChanged();
            }
        }else {
            setRigthText("排序");
            isKeep=false;
            linearLayout.setVisibility(View.VISIBLE);
            if(cateManageListAdapter!=null){
                cateManageListAdapter.setKeep(isKeep);
                mItemTouchHelper.attachToRecyclerView(null);
                // Reads the order from the adapter, which holds the rows as they were dragged.
                // This local list shadows the cateList field.
                List<CateManageListBean.DataBean.CateListBean> cateList =cateManageListAdapter.getCateList();
                List<int[]> arr=new ArrayList<>();
                // Walks the list from the end, so each entry is [cateid, level, rank] with rank =
                // size - i. For three rows, the last gets 1, the middle 2 and the first 3.
                // Integer.parseInt throws NumberFormatException if cateid or level is not a
                // decimal integer.
                for (int i=cateList.size()-1;i>=0;i--){
                    arr.add(new int[]{ Integer.parseInt(cateList.get(i).cateid), Integer.parseInt(cateList.get(i).level), (cateList.size() - i)});
                }
                Gson gson=new Gson();
                // Gson writes the entries as a JSON array of three-number arrays, in the order
                // they were added.
                String toJson=gson.toJson(arr);
                UserAPI.postSortCate(ManagerActivity.this, toJson, new ResponseHandler() {
                    @Override
                    public void onSuccess(String responseString) {
                        // Redraws the rows after the server accepts the order; setKeep(false) was
                        // already applied above.
                        cateManageListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String responseString, String exceptionString) {
                        // On failure the exception text is shown as a short toast.
                        T.showMsgS(ManagerActivity.this, exceptionString);
                    }
                });
            }
        }
    }

    //开始拖动后回调
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    protected void setListener() {
   // The add row opens a dialog that the back key cannot cancel. Its text is sent to postAddCate
   // under the current level and pid.
   linearLayout.setOnClickListener(new View.OnClickListener() {
       // Holds the dialog's EditText so the positive button handler can read it; it is replaced
       // each time the dialog is built.
       private EditText edit;

       @Override
       public void onClick(View view) {
           AlertDialog.Builder builder = new AlertDialog.Builder(ManagerActivity.this, AlertDialog.THEME_HOLO_LIGHT);// 创建
           LayoutInflater inflater = LayoutInflater.from(ManagerActivity.this);
           builder.setCancelable(false);
           View v = inflater.inflate(R.layout.dialog_edit, null);
           ((TextView) v.findViewById(R.id.dialog_edit_tv)).setText("添加");
           edit = ((EditText) v.findViewById(R.id.edittext));
           edit.setHint("");
           builder.setView(v);//添加view
           builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   dialog.dismiss();
               }
           });
           builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(final DialogInterface dialogInterface, int i) {
                   // Read exactly as typed, including an empty string. It is final so that the
                   // response callback can use it as the new row's name.
                   final String editString = edit.getText().toString();
                   // 请求添加分类
                   UserAPI.postAddCate(ManagerActivity.this, level,pid,editString, new ResponseHandler() {
                       @Override
                       public void onSuccess(String responseString) {
                           dialogInterface.dismiss();
                           try {
                               JSONObject jsonObject = new JSONObject(responseString);
                               if (jsonObject != null) {
                                   // A response counts as a created category only if it has a
                                   // "data" object, whose cateid becomes the new row's id.
                                   JSONObject dataObj = jsonObject.optJSONObject("data");
                                   if (dataObj != null) {
                                       // 本级列表尚未载入（请求未返回或失败）时重新请求，新分类随列表显示
                                       if (cateList == null) {
                                           initdata();
                                           return;
                                       }
                                       String cateid = dataObj.optString("cateid");
                                       CateManageListBean.DataBean.CateListBean bean = new CateManageListBean.DataBean.CateListBean();
                                       bean.name = editString;
                                       bean.cateid = cateid;
                                       // The level is stored as a string, like the other rows;
                                       // onRightClick later parses it back to an int for the sort
                                       // payload.
                                       bean.level = String.valueOf(level);
                                       // Appends the new row to cateList and notifies the adapter,
                                       // so the category appears at the end of the current level.
                                       cateList.add(bean);
                                       // After the append the list has at least one row, so the
                                       // placeholder gives way to the recycler.
                                       if (cateList.size() > 0) {
                                           nochildlb.setVisibility(View.GONE);
                                           recyclerView.setVisibility(View.VISIBLE);
                                           cateManageListAdapter.notifyDataSetChanged();
                                       }
                                   }
                               }
                           } catch (JSONException e) {
                               e.printStackTrace();
                           }
                       }

                       @Override
                       public void onFailure(String responseString, String exceptionString) {

                       }
                   });
               }
           });
           builder.create().show();

       }
   });
    }
}

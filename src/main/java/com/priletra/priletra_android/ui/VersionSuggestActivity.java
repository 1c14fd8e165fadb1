package com.priletra.priletra_android.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priletra.priletra_android.R;
import com.priletra.priletra_android.adapter.VersionSuggestAdapter;

public class VersionSuggestActivity extends Activity {

    private ImageView imageView_back;
    private ListView listView;
    private TextView tv;
    private String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_suggest);
        findView();
        setData();
        setListener();
    }

    private void setListener() {
        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {finish();}
        });
    }

    public void findView(){
        imageView_back= (ImageView) findViewById(R.id.suggest_img_back);
        listView= (ListView) findViewById(R.id.suggest_listview);
        tv= (TextView) findViewById(R.id.tv);
    }
    public void setData(){
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

       versionName = pi.versionName;
        String version="版本号"+versionName;
        tv.setText(version);
        String[] versionContent={
                "1.首页轮播图优化；",
                "2.修改快速入口；",
                "3.优化工作台内容；",
                "4.优化消息界面刷新功能"
        };
        VersionSuggestAdapter vsa=new VersionSuggestAdapter(this,versionContent);
        listView.setAdapter(vsa);
    }

}

/*
 * Shows the installed app's version name, links to VersionSuggestActivity, and runs an update
 * check on demand. initView reads the package's versionName and versionCode into fields, and
 * initData displays the name. The update row's handler compares the stored versionCode with the
 * server's value. It then either starts UpdateManager.checkUpdate or shows a toast saying the app
 * is current.
 */
package com.priletra.priletra_android.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priletra.priletra_android.R;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.ui.base.BaseActivity;
import com.priletra.priletra_android.util.CommonUtil;
import com.priletra.priletra_android.util.T;
import com.priletra.priletra_android.util.http.ResponseHandler;
import com.priletra.priletra_android.util.http.UpdateManager;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity {
    private ImageView img_back;
    private TextView versioncode;
    private String versionName;
    private RelativeLayout fruit_suggest;
    private RelativeLayout version_suggest;
    private RelativeLayout version_update;
    /**
     * Installed version number, compared as an int with the server's versionCode in the update
     * handler.
     */
    private int versionCode;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        PackageInfo pi = null;
        try {
            //getPackageName()是你当前类的包名
            pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Both values come from this app's own PackageInfo: versionName is used for display and
        // versionCode for comparison.
        versionName = pi.versionName;
        versionCode = pi.versionCode;
        img_back = findView(R.id.about_img_back);
        versioncode = findView(R.id.versioncode);
        fruit_suggest = findView(R.id.fruit_suggest);
        version_suggest= findView(R.id.version_suggest);
        version_update= findView(R.id.version_update);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // Relies on initView having already set versionName and bound the versioncode view.
        versioncode.setText("版本号" + versionName);
    }

    /**
     * Left empty because each clickable row gets its own anonymous listener in setListener.
     */
    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void setListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the same VersionSuggestActivity as the version_suggest row below.
        fruit_suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutActivity.this, VersionSuggestActivity.class);
                startActivity(intent);
            }
        });
        version_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the server for its latest version, and the reply arrives through the
                // ResponseHandler callbacks.
                UserAPI.getUpDate(AboutActivity.this, new ResponseHandler() {
                    private String data;
                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                    @Override
                    public void onSuccess(String responseString) {
                        // The reply passes through CommonUtil.removeBOM before parsing, and any
                        // parse error lands in the catch below.
                        data = CommonUtil.removeBOM(responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject != null) {
                                // Without a data object nothing reaches the user, neither an
                                // update nor a toast.
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                if (dataObj != null) {
                                    String versionCodefw = dataObj.optString("versionCode");
                                    // Updates only when the server code is strictly greater. For
                                    // example, installed 3 against server "4" starts
                                    // UpdateManager, while 4 against "4" shows the already-latest
                                    // toast. A missing or non-numeric code makes parseInt throw
                                    // into the catch.
                                    if (versionCode < Integer.parseInt(versionCodefw)){
                                        UpdateManager um = new UpdateManager(AboutActivity.this);
                                        um.checkUpdate();
                                    }else {
                                        T.showMsgS(AboutActivity.this,"已经是最新版本");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // JSON and number format errors alike end here and show the same
                            // data-error toast.
                            e.printStackTrace();
                            T.showMsgS(AboutActivity.this, "网络数据异常");
                        }
                    }
                    @Override
                    public void onFailure(String responseString, String exceptionString) {
                        // The toast appends the raw response string to the request-failed text.
                        T.showMsgS(AboutActivity.this, "请求失败" + responseString);
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            }
        });
        // Same target as fruit_suggest, so both rows open one screen.
        version_suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutActivity.this, VersionSuggestActivity.class);
                startActivity(intent);
            }
        });
    }
}

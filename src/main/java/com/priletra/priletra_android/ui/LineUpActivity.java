/*
 * Fetches a status record from the server and shows its state, content and brief in three text
 * views, with the brief under a fixed reminder heading. initView binds the views and sets the
 * title from the Intent, and initData fills the views in the request callback.
 */
package com.priletra.priletra_android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priletra.priletra_android.R;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.ui.base.TitleActivity;
import com.priletra.priletra_android.util.T;
import com.priletra.priletra_android.util.http.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示当前状态、内容及提示
 */

public class LineUpActivity extends TitleActivity {

    TextView lineup_tv_state, lineup_tv_content, lineup_tv_brief;

    @Override
    protected int getContentResId() {
        return R.layout.activity_lineup;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        lineup_tv_state = (TextView) findViewById(R.id.lineup_tv_state);
        lineup_tv_content = (TextView) findViewById(R.id.lineup_tv_content);
        lineup_tv_brief = (TextView) findViewById(R.id.lineup_tv_brief);

        String title = getIntent().getStringExtra("title");
        setTitleText(title);
        setLeftIcon(R.drawable.ic_back_blue);

    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {

        UserAPI.getLineup(this, new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if(jsonObject != null){
                        // A missing or non-object "data" field gives null, and the views keep
                        // their current text.
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if(dataObj != null){
                            // optString returns an empty string for a missing key, so absent
                            // fields show as blank instead of throwing.
                            String brief = dataObj.optString("brief");
                            String content = dataObj.optString("content");
                            String state = dataObj.optString("state");
                            lineup_tv_state.setText(state);
                            // The brief gets a fixed reminder label and a line break in front of
                            // it.
                            lineup_tv_brief.setText("温馨提示：\n" + brief);
                            lineup_tv_content.setText(content);

                        }
                    }
                } catch (JSONException e) {
                    // Reached only when the body is not valid JSON; the user sees a generic
                    // server-data error toast.
                    e.printStackTrace();
                    T.showMsgS(LineUpActivity.this, "服务器数据异常");
                }
            }
            @Override
            public void onFailure(String responseString, String exceptionString) {
                // Network or server failures show the handler's exception text.
                T.showMsgS(LineUpActivity.this, exceptionString);
            }
        });

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onViewClick(View v) {

    }
}

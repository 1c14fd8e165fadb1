/*
 * Collects an account holder name, bank and card number, submits them to the server, and when the
 * reply carries a data object returns those values with the server-assigned id to the screen that
 * started it. initView binds the three input fields and the add button, and setListener attaches
 * the submit handler that reads them when it is tapped. Leaving through the back icon finishes
 * with RESULT_CANCELED and no extras.
 */
package com.priletra.priletra_android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.priletra.priletra_android.R;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.ui.base.TitleActivity;
import com.priletra.priletra_android.util.T;
import com.priletra.priletra_android.util.http.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankActivity extends TitleActivity {
    private EditText addbank_et_owner;
    private EditText addbank_et_bank;
    private EditText addbank_et_cardno;
    private LinearLayout activity_addbanl_lin_add;

    @Override
    protected int getContentResId() {
        return R.layout.activity_add_bank;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitleText("新增收款账户");
        setLeftIcon(R.drawable.ic_back_blue);

        addbank_et_owner = (EditText) findViewById(R.id.addbank_et_owner);
        addbank_et_bank = (EditText) findViewById(R.id.addbank_et_bank);
        addbank_et_cardno = (EditText) findViewById(R.id.addbank_et_cardno);
        activity_addbanl_lin_add = (LinearLayout) findViewById(R.id.activity_addbanl_lin_add);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {
        activity_addbanl_lin_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed values are sent as they are, empty ones included; they are final so the
                // response callback can copy them into the result.
                final String name = addbank_et_owner.getText().toString().trim();
                final String bank = addbank_et_bank.getText().toString().trim();
                final String cardno = addbank_et_cardno.getText().toString().trim();

                UserAPI.postAddBank(AddBankActivity.this, name, bank, cardno, new ResponseHandler() {
                    @Override
                    public void onSuccess(String responseString) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // When the reply has no data object, nothing happens and the screen
                            // stays open.
                            if (jsonObject != null) {
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                if (dataObj != null) {
                                    // optString yields an empty string if the server sends no id,
                                    // and that empty value is still passed back.
                                    String id = dataObj.optString("id");

                                    Intent intent = new Intent(AddBankActivity.this, LineDownActivity.class);
                                    intent.putExtra("name", name);
                                    intent.putExtra("bank", bank);
                                    intent.putExtra("cardno", cardno);
                                    intent.putExtra("id", id);
                                    // The Intent is not used to launch anything; it only carries
                                    // name, bank, cardno and id back to the caller as result
                                    // extras.
                                    setResult(RESULT_CANCELED, intent);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            T.showMsgS(AddBankActivity.this, "服务器数据异常");
                        }
                    }

                    @Override
                    public void onFailure(String responseString, String exceptionString) {
                        // The handler's failure text is shown as is, unlike the fixed message used
                        // for a malformed reply.
                        T.showMsgS(AddBankActivity.this, exceptionString);

                    }
                });
            }
        });
    }

    @Override
    protected void onViewClick(View v) {
    }

    @Override
    protected void onLeftClick(View leftTv) {
        super.onLeftClick(leftTv);
        // Setting RESULT_CANCELED without an Intent means the caller receives no extras from this
        // exit.
        setResult(RESULT_CANCELED);
        finish();
    }
}

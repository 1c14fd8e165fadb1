/*
 * Supplier verification form that binds the phone, name, company, address and region views. The
 * phone field is the one view given a click listener here. It opens
 * SupplierPhoneAuthenticationActivity and shows the number that activity returns.
 */
package com.priletra.priletra_android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priletra.priletra_android.R;
import com.priletra.priletra_android.ui.base.TitleActivity;

public class SupplierAuthenticationActivity extends TitleActivity {

    private TextView phoneTv;
    private EditText nameEdit;
    private EditText companyEdit;
    private EditText addressEdit;
    private TextView provinceTv;
    private TextView cityTv;
    private TextView districeTv;



    private String phoneNumber;
    private String name;
    private String company;
    private String province;
    private String city;
    private String districe;
    private String address;

    @Override
    protected int getContentResId() {
        return R.layout.activity_supplier_authentication;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setLeftIcon(R.drawable.ic_back_blue);
        setTitleText("供应商认证");
        setRigthText("确认上传");
        // The "确认上传" label on the right is colored main_blue.
        getRightTv().setTextColor(getResources().getColor(R.color.main_blue));

        phoneTv = findView(R.id.supplier_phone_tv);
        nameEdit = findView(R.id.supplier_name_edit);
        companyEdit = findView(R.id.supplier_company_edit);
        addressEdit = findView(R.id.supplier_address_edit);
        provinceTv = findView(R.id.supplier_region_province_tv);
        cityTv = findView(R.id.supplier_region_city_tv);
        districeTv = findView(R.id.supplier_region_district_tv);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {
        phoneTv.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            // Request code 201 ties this launch to the matching branch in onActivityResult.
            case R.id.supplier_phone_tv:
                Intent intent = new Intent(this, SupplierPhoneAuthenticationActivity.class);
                startActivityForResult(intent, 201);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or other non-OK results leave the phone text unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 201:
                    if (data != null) {
                        // Reads the number from the "Extra_Phone" extra, keeps it in phoneNumber
                        // and displays it; a result with no intent data is ignored.
                        phoneNumber = data.getStringExtra("Extra_Phone");
                        phoneTv.setText(phoneNumber);
                    }
                    break;

                default:
                    break;
            }
        }


    }
}

/*
 * Shows a picker of phone contacts in a bare ListView and returns the tapped contact to the caller
 * as an activity result. The rows come from the app-wide PrileTraApp.contactTexts list. A tap is
 * resolved through PrileTraApp.contacts at the same position, so the two lists must stay
 * index-aligned.
 */
package com.priletra.priletra_android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.priletra.priletra_android.PrileTraApp;
import com.priletra.priletra_android.bean.Contact;
import com.priletra.priletra_android.impl.OnLoadListener;
import com.priletra.priletra_android.util.LoadContactsTask;

import java.util.List;

/**
 * 选择手机联系人
 */
public class ContactActivity extends Activity {

    /**
     * 选人返回的结果码
     */
    public static final int RESULT_CODE_CONTACT = 8;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        setTitle("选择联系人");
        setData();
        setListener();
    }

    private void setData() {
        // ArrayAdapter keeps the list it is given, so changes made later to
        // PrileTraApp.contactTexts appear once notifyDataSetChanged runs.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                PrileTraApp.contactTexts);
        listView.setAdapter(adapter);
        if (PrileTraApp.contacts.isEmpty()) {
            // 缓存为空（只有交易桌面会预先载入）：读手机通讯录，填入缓存再显示
            new LoadContactsTask(new OnLoadListener() {
                @Override
                public void onLoadSuccess(List<Contact> contacts) {
                    // The loaded contacts are stored first, so the refresh that follows can show
                    // them.
                    PrileTraApp.setContacts(contacts);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes contacts directly, so if it did not match contactTexts
                // the tap would return a different person.
                Contact contact = PrileTraApp.contacts.get(position);
                Intent intent = new Intent();
                intent.putExtra("name", contact.getName());
                intent.putExtra("phone", contact.getPhone());
                // Callers match result code 8 in onActivityResult and read the name and phone
                // extras.
                setResult(RESULT_CODE_CONTACT, intent);
                finish();
            }
        });
    }
}

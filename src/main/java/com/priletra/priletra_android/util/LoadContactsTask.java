/*
 * Reads every phone entry from the device contacts provider on a background AsyncTask, sorted by
 * sort key, and turns each row with a non-empty number into a Contact holding the name and the
 * number reduced to digits. Progress and outcome are posted as Message codes to a Handler made in
 * the constructor, whose callback forwards them to the OnLoadListener on the Handler's thread.
 * Loading starts as soon as the object is built. A run posts START, then LOADING per kept row and
 * SUCCESS with the list, or FAIL with the exception message, and ends with one FINISH; a null or
 * empty cursor goes straight from START to FINISH.
 */
package com.priletra.priletra_android.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.priletra.priletra_android.PrileTraApp;
import com.priletra.priletra_android.bean.Contact;
import com.priletra.priletra_android.impl.OnLoadListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoadContactsTask {
    private Handler handler;
    private OnLoadListener loadListener;
    /**
     * Message codes sent from the worker thread and switched on in the handler callback.
     */
    private static final int CODE_FAIL = 104;
    private static final int CODE_FINISH = 105;
    private static final int CODE_LOADING = 102;
    private static final int CODE_START = 101;
    private static final int CODE_SUCCESS = 103;

    public LoadContactsTask(OnLoadListener loadListener) {
        // A Handler made without a Looper binds to the constructing thread's Looper, so the task
        // must be created on a thread that has one, such as the main thread; all listener calls
        // then run there.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case CODE_START:
                        // Each case checks for a null listener, in which case the message is
                        // dropped.
                        if (loadListener != null) {
                            loadListener.onLoadStart();
                        }
                        break;
                    case CODE_LOADING:
                        if (loadListener != null) {
                            // obj is the cursor row index boxed as an Integer, not a count of
                            // contacts loaded.
                            int progress = (Integer) message.obj;
                            loadListener.onLoading(progress);
                        }
                        break;
                    case CODE_SUCCESS:
                        if (loadListener != null) {
                            List<Contact> list = (List<Contact>) message.obj;
                            loadListener.onLoadSuccess(list);
                        }
                        break;
                    case CODE_FAIL:
                        if (loadListener != null) {
                            String msg = (String) message.obj;
                            loadListener.onLoadFail(msg);
                        }
                        break;
                    case CODE_FINISH:
                        if (loadListener != null) {
                            loadListener.onLoadFinish();
                        }
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well, which does
                // nothing for a plain Handler.
                return false;
            }
        });
        this.loadListener = loadListener;
        // Starts the work immediately; the callback reads the constructor parameter, not this
        // field.
        doLoad();
    }

    private void doLoad() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... strings) {
                Cursor phoneCursor = null;
                try {
                    // START is posted from the worker thread; the handler delivers it on its own
                    // thread.
                    handler.sendEmptyMessage(CODE_START);
                    ContentResolver resolver = PrileTraApp.getContext()
                            .getContentResolver();
                    // 获取手机联系人
                    phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY},
                            null,
                            null,
                            "sort_key COLLATE LOCALIZED ASC");
                    // Null or empty result: FINISH is sent and the method returns, the finally
                    // block still closes a non-null cursor, and the trailing FINISH below is
                    // skipped, so only one FINISH is posted.
                    if (phoneCursor == null || phoneCursor.getCount() == 0) {
                        handler.sendEmptyMessage(CODE_FINISH);
                        return null;
                    }
                    // Column indexes are looked up once, outside the loop.
                    int PHONES_NUMBER_INDEX = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int PHONES_DISPLAY_NAME_INDEX = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    // 前期准备完毕,开始使用
                    int count = phoneCursor.getCount();
                    if (count > 0) {
                        List<Contact> contacts = new ArrayList<>();
                        String regex = "[^0-9]";
                        Pattern pattern=Pattern.compile(regex);
                        for (int i = 0; i < count; i++) {
                            // The cursor starts before the first row, so each pass moves first;
                            // the loop runs exactly getCount times.
                            phoneCursor.moveToNext();
                            String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                            // Rows with a null or empty number are skipped and post no progress,
                            // so values can jump: with three rows and an empty second number,
                            // onLoading sees 0 then 2.
                            if (!TextUtils.isEmpty(phoneNumber)) {
                                Matcher m = pattern.matcher(phoneNumber);
                                // Drops every non-digit character, e.g. "(555) 123-4567" becomes
                                // "5551234567".
                                phoneNumber=m.replaceAll("").trim();
                                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                                Contact contact = new Contact();
                                contact.setName(contactName);
                                contact.setPhone(phoneNumber);
                                contacts.add(contact);
                                // 发布进度
                                Message msg = handler.obtainMessage();
                                msg.what = CODE_LOADING;
                                msg.obj = i;
                                handler.sendMessage(msg);
                            }
                        }
                        // 发布结果
                        Message msg = handler.obtainMessage();
                        msg.what = CODE_SUCCESS;
                        msg.obj = contacts;
                        // The list is handed to the listener by reference; the worker does not
                        // touch it after this.
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception, including one thrown mid-loop, discards the partial list and
                    // reports FAIL with getMessage, which may be null; FINISH still follows.
                    Log.e("TTTAG", String.valueOf(e));
                    Message msg = handler.obtainMessage();
                    msg.what = CODE_FAIL;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                } finally {
                    if (phoneCursor != null) {
                        // Runs on every path, including the early return and failures.
                        phoneCursor.close();
                    }
                }
                // Reached after SUCCESS or FAIL; the early return for an empty cursor sends its
                // own FINISH instead.
                handler.sendEmptyMessage(CODE_FINISH);
                return null;
            }
        }.execute();
    }
}

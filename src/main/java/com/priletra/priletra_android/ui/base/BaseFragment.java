/*
 * Base fragment that builds its view once and reuses it. onCreateView calls getView only while the
 * cached view is null, creates the progress dialog, then runs findView, setListener and setData in
 * that order. Later calls return the same view without running the hooks again. It also formats
 * the current time.
 */
package com.priletra.priletra_android.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priletra.priletra_android.widget.ProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseFragment extends Fragment {
    View view;
    protected ProgressDialog progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view field is never cleared here, so the three init hooks run only once for each
        // fragment instance.
        if (view == null) {
            view = getView(inflater, container);
            // The dialog is bound to getActivity(), so the fragment must be attached when its view
            // is first built.
            progress = new ProgressDialog(getActivity());
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
            findView();
            setListener();
            setData();
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v("LH", "onSaveInstanceState" + outState);
    }

    public abstract View getView(LayoutInflater inflater, ViewGroup container);

    public abstract void findView();

    public abstract void setListener();

    public abstract void setData();

    /**
     * 获取当前时间
     */
    public String getCurrentTime(String format) {
        // format is a SimpleDateFormat pattern in the default locale, and an invalid pattern
        // throws IllegalArgumentException.
        SimpleDateFormat f = new SimpleDateFormat(format);
        String date = f.format(new Date());
        return date;
    }

    public void showToast(String des) {
        if (TextUtils.isEmpty(des)) return;
    }

    public void showFail() {
    }

}

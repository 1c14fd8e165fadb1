package com.priletra.priletra_android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priletra.priletra_android.R;
import com.priletra.priletra_android.bean.MsgListDetial;
import com.priletra.priletra_android.ui.ExternalActivity;
import com.priletra.priletra_android.ui.base.WebViewActivity;
import com.priletra.priletra_android.util.CommonUtil;
import com.priletra.priletra_android.util.UserManager;
import com.priletra.priletra_android.util.http.HostManager;

import java.util.List;

/**
 * 消息详情列表适配器
 */

public class MessageDetialAdapter extends BaseAdapter {
    Context mContext;
    List<MsgListDetial.DataBean.MlistBean> msgList;

    LayoutInflater inflater;
    /**
     * Written on every getView and read when a row is clicked, so a click uses the value from the
     * latest bind.
     */
    private int versionCode;

    public MessageDetialAdapter(Context mContext, List<MsgListDetial.DataBean.MlistBean> msgList) {
        this.mContext = mContext;
        this.msgList = msgList;
        inflater = LayoutInflater.from(mContext);

    }

    @Override

    public int getCount() {
        return msgList.size();

    }

    @Override
    public Object getItem(int i) {
        // No item object or stable id is exposed; every row reports id 0.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_messagedetial, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Recycled rows keep their holder in the view tag, so each view must be reset here; a
            // flag other than "1" or "0" leaves the badge as the previous message had it.
            holder = (ViewHolder) convertView.getTag();
        }

        //获取版本号
        PackageInfo pi = null;
        try {
            // Only versionCode is read from the result; the flag does not change that field.
            pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionCode = pi.versionCode;


        holder.title.setText(msgList.get(position).subject);
        // Setting fresh text here also clears spans left by a previous message on a recycled row.
        holder.detial.setText(msgList.get(position).content);
        String time = CommonUtil.formatDateTimes(msgList.get(position).ctime);
        holder.time.setText(time);
        if ("1".equals(msgList.get(position).flag)) {
            holder.img_badge.setVisibility(View.INVISIBLE);
        } else if ("0".equals(msgList.get(position).flag)) {
            holder.img_badge.setVisibility(View.VISIBLE);
        }
        // An empty URL hides the arrow; any other value shows it.
        if ("".equals(msgList.get(position).url)) {
            holder.img_go.setVisibility(View.INVISIBLE);
        } else {
            holder.img_go.setVisibility(View.VISIBLE);
        }
        // Both checks lead to the same call; content without either substring is left as plain
        // text.
        if (msgList.get(position).content.contains("http://")) {
            interceptHyperLink(holder.detial);
        } else if (msgList.get(position).content.contains("www")) {
            interceptHyperLink(holder.detial);
        }
        holder.lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time; the listener is replaced on each bind,
                // so it matches the row's current message.
                if (!msgList.get(position).url.equals("")) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    // A URL that already has a query continues it with "&", otherwise "?" starts
                    // one; e.g. "/a?id=3" becomes host +
                    // "/a?id=3&pop=msgListController&token=…&versionCode=…".
                    if (msgList.get(position).url.contains("?")) {
                        intent.putExtra(
                                "extra_url",
                                HostManager.getApiHost() + msgList.get(position).url + "&pop=msgListController&token="
                                        + UserManager.getInstance().getToken(mContext) + "&versionCode=" + versionCode);
                    } else {
                        intent.putExtra(
                                "extra_url",
                                HostManager.getApiHost() + msgList.get(position).url + "?pop=msgListController&token=" + UserManager.getInstance().getToken(mContext) + "&versionCode=" + versionCode);
                    }
                    ((Activity) mContext).startActivity(intent);

                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView time, title, detial;
        ImageView img_badge, img_go;
        LinearLayout lin;

        public ViewHolder(View v) {
            time = (TextView) v.findViewById(R.id.messagedetial_tv_time);
            title = (TextView) v.findViewById(R.id.messagedetial_tv_title);
            detial = (TextView) v.findViewById(R.id.messagedetial_tv_detial);
            img_badge = (ImageView) v.findViewById(R.id.img_badge);
            img_go = (ImageView) v.findViewById(R.id.img_go);
            lin = (LinearLayout) v.findViewById(R.id.messagedetial_tv_lin);
        }
    }

    /**
     * 拦截Content里的超链接
     */
    private void interceptHyperLink(TextView tv) {
        // LinkMovementMethod is what lets clickable spans in the text receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv.getText();
        // Only Spannable text can carry URLSpans; plain text is left unchanged.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tv.getText();
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            if (urlSpans.length == 0) {
                return;
            }
            // The builder copies the text with its existing spans, and each new span is laid over
            // the same range as the link it wraps.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            //循环遍历并拦截 所有http://开头的链接
            for (URLSpan urlSpan : urlSpans) {
                String url = urlSpan.getURL();
                if (url.indexOf("http://") == 0) {
                    NoLineClickSpan span = new NoLineClickSpan(url);
                    // INCLUSIVE_EXCLUSIVE makes text inserted at the start of the range join the
                    // span, while text at its end does not.
                    style.setSpan(span, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            tv.setText(style);
        }
    }

    /**
     * 自定义点击事件
     * 主要是去除超链接添加的下划线
     */
    class NoLineClickSpan extends ClickableSpan {
        /**
         * The link URL this span opens.
         */
        String text;

        public NoLineClickSpan(String text) {
            super();
            this.text = text;

        }

        /**
         * Because super is not called, neither the underline nor the default link color from
         * ClickableSpan is applied.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            //去除下划线
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Passes the raw link under the same "extra_url" key used for WebViewActivity.
            Intent intent = new Intent(mContext, ExternalActivity.class);
            intent.putExtra("extra_url", text);
            mContext.startActivity(intent);
        }
    }
}

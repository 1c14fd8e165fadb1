/*
 * Holds a message list reply: status rsp plus data whose mlist entries carry ctime, subject,
 * content, url, rtime and flag, all strings.
 */
package com.priletra.priletra_android.bean;

import java.util.List;

public class MsgListDetial {

    public String rsp;
    public DataBean data;


    public static class DataBean {

        public List<MlistBean> mlist;

        public static class MlistBean {
            /**
             * ctime and rtime are strings, so time arithmetic needs them parsed first.
             */
            public String ctime;
            public String subject;
            public String content;
            public String url;
            public String rtime;
            public String flag;
        }
    }
}

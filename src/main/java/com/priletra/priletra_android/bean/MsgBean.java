/*
 * Nested plain data classes that mirror the message list response. The outer object holds a status
 * string and a data block, which holds a count and a list of message entries; every value is kept
 * as a string.
 */
package com.priletra.priletra_android.bean;

import java.util.List;

/**
 * 消息列表（/Msg/msgList）
 */
public class MsgBean {

    public String rsp;
    public DataBean data;


    public static class DataBean {

        public String mcnt;
        public List<MlistBean> mlist;


        public static class MlistBean {
            private String cate;
            private String name;
            private String content;
            private String ctime;
            private String ncnt;

            public String getCate() {
                return cate;
            }

            public String getName() {
                return name;
            }

            public String getContent() {
                return content;
            }

            public String getCtime() {
                return ctime;
            }

            public String getNcnt() {
                return ncnt;
            }

            /**
             * The only entry field with a setter, so it is the one value callers can change after
             * the entry is filled.
             */
            public void setNcnt(String ncnt) {
                this.ncnt = ncnt;
            }
        }
    }
}

/*
 * Holds a category list reply: status rsp plus data whose cateList entries carry cateid, name,
 * cnt, pic, level and pid.
 */
package com.priletra.priletra_android.bean;

import java.util.List;

public class CateManageListBean {

    public String rsp;
    public DataBean data;

    public static class DataBean {

        public List<CateListBean> cateList;

        public static class CateListBean {
            public String cateid;
            public String name;
            /**
             * cnt, level and pid are strings, so numeric comparisons need parsing first.
             */
            public String cnt;
            public String pic;
            public String level;
            public String pid;
        }
    }
}

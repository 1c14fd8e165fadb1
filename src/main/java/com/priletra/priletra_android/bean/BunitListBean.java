/*
 * Holds a measurement unit list reply: status string rsp plus data whose bunits entries pair a
 * name with an id.
 */
package com.priletra.priletra_android.bean;

import java.util.List;

/**
 * 计量单位
 */
public class BunitListBean {

    public String rsp;
    public DataBean data;

    public static class DataBean {

        public List<BunitsBean> bunits;

        public static class BunitsBean {
            public String name;
            public String id;
        }
    }
}

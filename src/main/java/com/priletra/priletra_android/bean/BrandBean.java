/*
 * Holds a brand list reply: status string rsp plus data whose blist entries pair a name with an
 * id.
 */
package com.priletra.priletra_android.bean;

import java.util.List;

/**
 * 品牌
 */
public class BrandBean {

    public String rsp;
    public DataBean data;

    public static class DataBean {

        public List<BlistBean> blist;

        public static class BlistBean {
            public String name;
            public String id;
        }
    }
}

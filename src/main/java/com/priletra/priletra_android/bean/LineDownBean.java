/*
 * Holds a bank list reply: status rsp plus data whose bankList entries each carry bank, cardno,
 * owner, state, supid, staffid and sort_num.
 */
package com.priletra.priletra_android.bean;

import java.util.List;

public class LineDownBean {

    public String rsp;
    public DataBean data;


    public static class DataBean {

        public List<BankListBean> bankList;

        public static class BankListBean {
            public String bank;
            public String id;
            public String ctime;
            public String state;
            public String owner;
            public String supid;
            public String cardno;
            public String staffid;
            /**
             * sort_num is a string, so sorting on it as text puts "10" before "2".
             */
            public String sort_num;

        }
    }
}

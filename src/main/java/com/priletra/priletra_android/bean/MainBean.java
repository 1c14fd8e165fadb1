/*
 * Holds a reply whose data carries a corp string and four lists: banner pictures, headIcon
 * entries, sups entries and mlist sections. Each mlist section pairs one HeadBean with a list of
 * ChildBean items, so that data nests two levels below DataBean.
 */
package com.priletra.priletra_android.bean;

import java.util.List;

public class MainBean {

    public String rsp;
    public DataBean data;


    public static class DataBean {

        public String corp;
        public List<BannerBean> banner;
        public List<HeadIconBean> headIcon;
        public List<SupsBean> sups;
        public List<MlistBean> mlist;


        public static class BannerBean {
            public String pic;
        }

        public static class HeadIconBean {
            public String pic;
            public String title;
            public String uri;
            /**
             * cnt is a String here, while HeadBean and ChildBean hold it as an int.
             */
            public String cnt;
            /**
             * menuid is an int here but a String in HeadBean and ChildBean, so values must be
             * converted when matched across them.
             */
            public int menuid;
            /**
             * show is an int and reads 0 when never set.
             */
            public int show;
        }

        public static class SupsBean {
            public String supid;
            public String pic;
            public String corp;
        }

        public static class MlistBean {

            public List<ChildBean> child;
            public HeadBean head;


            public static class HeadBean {
                public String title;
                public String menuid;
                public int cnt;
            }

            public static class ChildBean {
                public String title;
                public String pic;
                public String uri;
                public int cnt;
                public String menuid;
                public int show;
            }
        }
    }
}

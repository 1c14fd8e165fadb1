/*
 * Mutable holder for a share's title, description, link and picture address; each is a string and
 * stays null until set.
 */
package com.priletra.priletra_android.bean;

/**
 * 分享数据：标题、描述、链接、图片
 */
public class ShareSupplierInfo {

    private String title;
    private String des;
    private String url;
    private String pic;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}

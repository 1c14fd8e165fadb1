/*
 * Holds version details, namely the version name, download link, numeric versionCode, size, utime
 * and content, filled either by the six-argument constructor or by the empty constructor followed
 * by setters.
 */
package com.priletra.priletra_android.bean;

/**
 * 网络版本信息
 */
public class VersionInfo {

    private String version;
    private String link;
    private int versionCode;
    private String size;
    private String utime;
    private String content;

    /**
     * Arguments come as link, versionCode, version, size, utime, content, unlike the field order,
     * and swapping any of the four trailing strings still compiles.
     */
    public VersionInfo(String link, int versionCode, String version, String size, String utime, String content) {
        this.link = link;
        this.versionCode = versionCode;
        this.version = version;
        this.size = size;
        this.utime = utime;
        this.content = content;
    }

    /**
     * Leaves every string null and versionCode 0 until the setters run.
     */
    public VersionInfo() {
    }

    public void setLink(String link) {
        this.link = link;
    }
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public void setSize(String size) {
        this.size = size;
    }
    public void setUtime(String utime) {
        this.utime = utime;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getLink() {
        return link;
    }
    public int getVersionCode() {
        return versionCode;
    }
    public String getVersion() {
        return version;
    }
    public String getSize() {
        return size;
    }
    public String getUtime() {
        return utime;
    }
    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        // Prints only link, versionCode and version; size, utime and content are left out of the
        // text.
        return "VersionInfo{" +
                "link='" + link + '\'' +
                ", versionCode=" + versionCode +
                ", version='" + version + '\'' +
                '}';
    }
}

// 替代品：代替 ShareSDK 的微信好友平台，只要平台名。
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}

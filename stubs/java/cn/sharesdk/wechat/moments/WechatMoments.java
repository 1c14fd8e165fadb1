// 替代品：代替 ShareSDK 的微信朋友圈平台，只要平台名。
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}

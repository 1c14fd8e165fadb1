// 替代品：代替极光推送（JPush）SDK 的 JPushInterface。没有推送服务：
// 只记下别名和标签，马上以成功（0）回调。
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stores alias and tags in static fields and reports success at once, with no push service behind
 * it.
 */
public final class JPushInterface {

    private static String alias;
    private static Set<String> tags;

    private JPushInterface() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        setAliasAndTags(context, alias, tags, callback);
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags,
                                       TagAliasCallback callback) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags;
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    /** 最近设置的别名（测试用） */
    public static String getAlias() {
        return alias;
    }
}

// 替代品：代替极光推送（JPush）SDK 的 TagAliasCallback：设置别名/标签的结果回调。
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}

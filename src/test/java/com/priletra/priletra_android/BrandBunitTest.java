/*
 * Calls UserAPI's brand and business-unit requests directly against the stub server, with no
 * screen involved. call turns each callback-style request into a blocking value. list flattens a
 * returned array into id-plus-name strings, so whole orders can be compared at once.
 */
package com.priletra.priletra_android;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.util.http.ResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrandBunitTest extends ServerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** 发出请求并等待：成功返回 data，失败返回提示 */
    private static JsonElement call(Consumer<ResponseHandler> request) {
        // A one-slot array lets the anonymous handler store the answer, since captured locals must
        // be effectively final.
        JsonElement[] answer = new JsonElement[1];
        request.accept(new ResponseHandler() {
            @Override
            public void onSuccess(String data) {
                answer[0] = JsonParser.parseString(data).getAsJsonObject().get("data");
            }

            @Override
            public void onFailure(String data, String errorMessage) {
                // The message is wrapped in quotes so it parses as a JSON string, which lets both
                // outcomes share one return type.
                answer[0] = JsonParser.parseString('"' + errorMessage + '"');
            }
        });
        // Blocks until either callback has filled the slot.
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** 列表里每项的 id + 名称 */
    private static List<String> list(Consumer<ResponseHandler> request, String key) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : call(request).getAsJsonObject().getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            // Id and name are joined with no separator, so brand 1 named 示例牌 reads "1示例牌".
            l.add(o.get("id").getAsString() + o.get("name").getAsString());
        }
        return l;
    }

    /** 品牌：增、列、改、排、删；单位：增、列、排、删；重名与空名返回服务器的提示 */
    @Test
    public void brandsAndBusinessUnitsThroughUserApi() {
        loginAs("13800138000", "123456");
        String b = call(h -> UserAPI.postAddBrand(app, "好果子", h)).getAsJsonObject().get("id").getAsString();
        assertEquals(Arrays.asList("1示例牌", "2鲜果园", "3田园风", b + "好果子"), list(h -> UserAPI.getBrand(app, h), "blist"));
        assertEquals("品牌名称已存在", call(h -> UserAPI.postAddBrand(app, "鲜果园", h)).getAsString());
        call(h -> UserAPI.postEditBrand(app, "好果园", b, h));
        // Each pair is [id, sort], and lists come back in descending sort. So after id 1 is
        // deleted, the order is the new brand (4), then 3 (2), then 2 (1).
        call(h -> UserAPI.postsortBrand(app, "[[" + b + ",4],[1,3],[3,2],[2,1]]", h));
        call(h -> UserAPI.postDelBrand(app, "1", h));
        assertEquals(Arrays.asList(b + "好果园", "3田园风", "2鲜果园"), list(h -> UserAPI.getBrand(app, h), "blist"));

        String u = call(h -> UserAPI.postAddBunit(app, "盒", h)).getAsJsonObject().get("id").getAsString();
        assertEquals(Arrays.asList("1箱", "2斤", "3袋", "4瓶", u + "盒"), list(h -> UserAPI.getBunitList(app, h), "bunits"));
        assertEquals("请输入单位名称", call(h -> UserAPI.postAddBunit(app, "", h)).getAsString());
        // The same rule applies: 4 gets 5, the new unit 4, 1 gets 3, 2 gets 2 and 3 gets 1.
        // Deleting 2 leaves 4, the new unit, 1, 3.
        call(h -> UserAPI.postSortBunit(app, "[[4,5],[" + u + ",4],[1,3],[2,2],[3,1]]", h));
        call(h -> UserAPI.postDelBunit(app, "2", h));
        assertEquals(Arrays.asList("4瓶", u + "盒", "1箱", "3袋"), list(h -> UserAPI.getBunitList(app, h), "bunits"));
    }
}

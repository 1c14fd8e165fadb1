package com.priletra.priletra_android;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.bean.BrandBean;
import com.priletra.priletra_android.bean.BunitListBean;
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

    /** 发出一个请求并等待：成功返回响应，失败返回 "失败:" + 提示 */
    private static String call(Consumer<ResponseHandler> request) {
        String[] answer = new String[1];
        request.accept(new ResponseHandler() {
            @Override
            public void onSuccess(String data) {
                answer[0] = data;
            }

            @Override
            public void onFailure(String data, String errorMessage) {
                answer[0] = "失败:" + errorMessage;
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    private static String id(String answer) {
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
    }

    private List<String> brands() {
        List<String> l = new ArrayList<>();
        for (BrandBean.DataBean.BlistBean b : new Gson().fromJson(call(h -> UserAPI.getBrand(app, h)), BrandBean.class).data.blist) {
            l.add(b.id + b.name);
        }
        return l;
    }

    private List<String> bunits() {
        List<String> l = new ArrayList<>();
        for (BunitListBean.DataBean.BunitsBean b : new Gson().fromJson(call(h -> UserAPI.getBunitList(app, h)), BunitListBean.class).data.bunits) {
            l.add(b.id + b.name);
        }
        return l;
    }

    /** 品牌：增、列、改、排、删；单位：增、列、排、删；重名与空名返回服务器的提示 */
    @Test
    public void brandsAndBusinessUnitsThroughUserApi() {
        loginAs("13800138000", "123456");
        String brand = id(call(h -> UserAPI.postAddBrand(app, "好果子", h)));
        assertEquals(Arrays.asList("1示例牌", "2鲜果园", "3田园风", brand + "好果子"), brands());
        assertEquals("失败:品牌名称已存在", call(h -> UserAPI.postAddBrand(app, "鲜果园", h)));
        call(h -> UserAPI.postEditBrand(app, "好果园", brand, h));
        call(h -> UserAPI.postsortBrand(app, "[[" + brand + ",4],[1,3],[3,2],[2,1]]", h));
        assertEquals(Arrays.asList(brand + "好果园", "1示例牌", "3田园风", "2鲜果园"), brands());
        call(h -> UserAPI.postDelBrand(app, "1", h));
        assertEquals(Arrays.asList(brand + "好果园", "3田园风", "2鲜果园"), brands());

        String unit = id(call(h -> UserAPI.postAddBunit(app, "盒", h)));
        assertEquals(Arrays.asList("1箱", "2斤", "3袋", "4瓶", unit + "盒"), bunits());
        assertEquals("失败:请输入单位名称", call(h -> UserAPI.postAddBunit(app, "", h)));
        call(h -> UserAPI.postSortBunit(app, "[[4,5],[" + unit + ",4],[1,3],[2,2],[3,1]]", h));
        call(h -> UserAPI.postDelBunit(app, "2", h));
        assertEquals(Arrays.asList("4瓶", unit + "盒", "1箱", "3袋"), bunits());
    }
}

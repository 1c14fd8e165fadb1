/*
 * Base for the server-backed tests. Before each test it starts a fresh ApiServer, points
 * HostManager at it, clears cookies and resets the default EventBus; after each test it finishes
 * all activities, then stops the server. Subclasses log in through loginAs and find views with
 * text and find. They wait for asynchronous HTTP callbacks with waitFor, which keeps running the
 * main looper until a condition holds.
 */
package com.priletra.priletra_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.util.UserManager;
import com.priletra.priletra_android.util.http.CookieUtils;
import com.priletra.priletra_android.util.http.HostManager;
import com.priletra.priletra_android.util.http.HttpUtil;
import com.priletra.priletra_android.util.http.ResponseHandler;
import com.priletra.stub.ApiServer;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** 测试基类：每个测试启动一个服务器替代品，并让应用指向它 */
public abstract class ServerTest {

    /**
     * A new instance for each test; subclasses read and edit its state to shape responses.
     */
    protected ApiServer server;

    @Before
    public void startServer() {
        server = ApiServer.start();
        HostManager.setApiHost(server.url());
        CookieUtils.clear();
        // 上个测试的页面未被销毁，其 Fragment 仍登记在 EventBus 上：每个测试用新的默认 EventBus
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // Clearing the static field makes the next EventBus.getDefault() build a new bus.
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A reflection failure aborts setup instead of letting tests run against a shared bus.
            throw new AssertionError(e);
        }
    }

    @After
    public void stopServer() {
        // Activities are closed before the server stops.
        ActivityManager.getInstance().finishAllActivity();
        server.stop();
    }

    /** 经应用的 UserAPI 以种子用户登录，并像登录页一样缓存 token、供应商 id 与登录标志 */
    protected void loginAs(String mobile, String pwd) {
        Context app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous handler pass the response body out.
        String[] answer = new String[1];
        UserAPI.login(app, mobile, pwd, new ResponseHandler() {
            @Override
            public void onSuccess(String data) {
                answer[0] = data;
            }

            @Override
            public void onFailure(String data, String errorMessage) {
                // Makes a failed login show its server message rather than end in waitFor's
                // timeout.
                throw new AssertionError(errorMessage);
            }
        });
        waitFor(() -> answer[0] != null);
        // The token and the supid are read from the "data" object of the login response.
        JsonObject data = JsonParser.parseString(answer[0]).getAsJsonObject().getAsJsonObject("data");
        UserManager.getInstance().setLoginFlag(UserManager.LoginFlag.TRUE, app);
        UserManager.getInstance().cacheToken(data.get("token").getAsString(), app);
        UserManager.getInstance().cacheSupplierID(data.get("supid").getAsString(), app);
    }

    /** 界面上一个文字控件的文字 */
    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 像用户一样在输入框里输入 */
    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** 按文字找 View（对话框里的按钮等） */
    protected static View find(View v, String text) {
        // Searches depth-first in child order and returns the first view whose text equals the
        // given text exactly, or null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** 应用的 loopj 客户端改用新的线程池（前面测试的重试请求留在旧池里）；返回的等待在此后的请求都答完、主线程空闲时结束 */
    public static Runnable ownHttpPool() {
        // The cast holds because newCachedThreadPool returns a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        HttpUtil.getInstance().getHttpClient().setThreadPool(pool);
        // Requests and their callbacks are done only when no pool thread is active and the main
        // looper has nothing left to run.
        return () -> waitFor(() -> pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** 处理主线程消息（loopj 把回调投递到主线程），直到条件成立，最多 10 秒 */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time because the HTTP work runs on real threads.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("等待超时");
            }
            // Each pass runs the callbacks posted so far, then sleeps so the background HTTP
            // threads can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle flushes the work posted while the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

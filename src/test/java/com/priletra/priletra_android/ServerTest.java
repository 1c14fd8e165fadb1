package com.priletra.priletra_android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.priletra.priletra_android.util.http.CookieUtils;
import com.priletra.priletra_android.util.http.HostManager;
import com.priletra.stub.ApiServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/** 测试基类：每个测试启动一个服务器替代品，并让应用指向它 */
public abstract class ServerTest {

    protected ApiServer server;

    @Before
    public void startServer() {
        server = ApiServer.start();
        HostManager.setApiHost(server.url());
        CookieUtils.clear();
    }

    @After
    public void stopServer() {
        ActivityManager.getInstance().finishAllActivity();
        server.stop();
    }

    /** 处理主线程消息（loopj 把回调投递到主线程），直到条件成立，最多 10 秒 */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("等待超时");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

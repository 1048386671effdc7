package com.dramevik.xiaoshuang.mine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.dramevik.xiaoshuang.activty.App;
import com.dramevik.xiaoshuang.net.data.AccountSync;
import com.dramevik.xiaoshuang.net.data.UserSession;
import com.dramevik.xiaoshuang.stubserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Starts the cloud stub server and the cloud SDK as the app does, and waits for their answers. */
abstract class CloudTestBase {
    protected CloudServer server;

    @Before
    public void startCloud() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        server = CloudServer.startFor(app);
        server.clear();
        app.initSdks();
    }

    /**
     * The sync threads outlive a test, and their blocking cloud calls wait for the main thread:
     * lets them finish before the next test.
     */
    @After
    public void drain() throws Exception {
        for (int round = 0; round < 2; round++) {
            for (Field field : new Field[] {UserSession.class.getDeclaredField("handler"),
                    AccountSync.class.getDeclaredField("uploadHandler")}) {
                field.setAccessible(true);
                CountDownLatch done = new CountDownLatch(1);
                ((Handler) field.get(null)).post(done::countDown);
                await(() -> done.getCount() == 0);
            }
        }
    }

    static void signIn(String uid) {
        Map<String, String> user = new HashMap<>();
        user.put("uid", uid);
        user.put("name", "name of " + uid);
        user.put("iconurl", "");
        UserSession.saveLoginInfo(user);
    }

    /** Lets the main thread run (the cloud answers arrive there) until the condition holds. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

package com.ixlaren.txzlapp;

import com.ixlaren.txzlapp.common.DatabaseHelper;
import com.ixlaren.txzlapp.common.http.ServerAdaptor;
import com.ixlaren.txzlapp.ui.util.LocationManagerUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * Base of the tests: the stub server on 127.0.0.1 for each test class, and, before each test, the
 * app's singletons forgotten, as in a new process (Robolectric keeps static state between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The server's address as the app's settings take it. */
    protected static String address() {
        return "127.0.0.1:" + server.port() + "/app";
    }

    @Before
    public void newProcess() throws Exception {
        forget(LocationManagerUtil.class, "mInstance");
        forget(ServerAdaptor.class, "instance");
        forget(DatabaseHelper.class, "instance");
    }

    private static void forget(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}

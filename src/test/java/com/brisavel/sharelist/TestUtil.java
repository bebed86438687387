package com.brisavel.sharelist;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class TestUtil {

    /**
     * Idles the paused main looper, where Volley responses and AsyncTask results arrive, until the
     * condition holds; fails after 10 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Takes this JVM off the network (every HTTP connection goes through a proxy on a closed
     * port, so it is refused) or back on it.
     */
    public static void offline(boolean offline) {
        ProxySelector.setDefault(!offline ? DEFAULT_PROXY : new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    private static final ProxySelector DEFAULT_PROXY = ProxySelector.getDefault();
}

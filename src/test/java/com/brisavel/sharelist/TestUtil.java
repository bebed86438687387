package com.brisavel.sharelist;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

public final class TestUtil {

    /**
     * Idles the paused main looper, where Volley responses and AsyncTask results arrive, until the
     * condition holds; fails after 10 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, because real background threads are being waited on.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to post their results before the next idle.
            Thread.sleep(10);
        }
    }

    /**
     * A real long press: finger down on the view, held past the long-press time, and up.
     */
    public static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Held 200 ms past the long-press timeout, so the posted long-press check fires before the
        // finger goes up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Posts a form to the server behind the app's back, as another member's device does; returns
     * the answer.
     */
    public static String post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // The "\\A" delimiter reads the whole body as one token. An empty body has no token, and
        // next() throws NoSuchElementException.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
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

    /**
     * Captured when the class loads, before any offline call, so offline(false) restores the
     * selector in place at that time.
     */
    private static final ProxySelector DEFAULT_PROXY = ProxySelector.getDefault();
}

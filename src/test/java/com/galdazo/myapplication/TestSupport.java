package com.galdazo.myapplication;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;
import com.galdazo.myapplication.DB.ResultDB;
import com.galdazo.myapplication.Utils.MzxActivityCollector;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** Test helpers: the app's static state between Robolectric tests, waiting for the stand-in server, reading screens. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Robolectric gives every test a new application: drop what the app keeps in static fields. */
    public static void resetStatics() {
        stopVolley();
        setStatic(SingleVolleyRequestQueue.class, "mInstance", null);
        setStatic(ResultDB.class, "resultDB", null);
        MzxActivityCollector.finishAll();
        Firstpage.Newslist.clear();
        Firstpage.NewsContent.clear();
    }

    /** Stops the app's shared Volley queue and waits for its threads; called as a test ends, no late answer reaches the next test. */
    public static void stopVolley() {
        RequestQueue queue = sharedQueue();
        if (queue != null) {
            queue.stop();
            for (NetworkDispatcher d : (NetworkDispatcher[]) read(RequestQueue.class, queue, "mDispatchers")) {
                try {
                    d.join(5000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** True when every request of the app's shared Volley queue has had its answer delivered. */
    public static boolean volleyIdle() {
        RequestQueue queue = sharedQueue();
        if (queue == null) {
            return true;
        }
        java.util.Set<?> current = (java.util.Set<?>) read(RequestQueue.class, queue, "mCurrentRequests");
        synchronized (current) {
            return current.isEmpty();
        }
    }

    /** Live Volley network threads: four for each request queue that was started and not stopped. */
    public static int dispatchers() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof NetworkDispatcher && t.isAlive()) {
                n++;
            }
        }
        return n;
    }

    /** A server on 127.0.0.1 that answers every request with the given body: a reply that the stand-in server never gives. */
    public static HttpServer answering(final String body) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                ex.close();
            }
        });
        http.start();
        return http;
    }

    /** The Volley queue that SingleVolleyRequestQueue holds, or null before its first request. */
    private static RequestQueue sharedQueue() {
        Object instance = read(SingleVolleyRequestQueue.class, null, "mInstance");
        return instance == null ? null : (RequestQueue) read(SingleVolleyRequestQueue.class, instance, "mRequestQueue");
    }

    private static Object read(Class<?> type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (the server answers on Volley's threads), at most 10 s. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The row at an adapter position as the list's adapter draws it: what the row holds, wherever the list has scrolled. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The adapter position of the first row that shows the text. */
    public static int position(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (texts(row(list, i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    /** Taps the row at an adapter position, as the list does, and runs what the tap posted. */
    public static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text shown under a view, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            sb.append('[').append(((TextView) view).getHint()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}

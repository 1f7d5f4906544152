/*
 * serve starts a server whose single handler answers every path. body, ranges, gate and
 * honourRange are shared between the test thread and the server's pool threads, hence the
 * copy-on-write list and the volatile fields. waitFor and waitForStatus poll a condition while
 * idling the main looper. The view helpers search the shown view tree by text to reach rows, pages
 * and dialog buttons.
 */
package com.prisario.browser.activity;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.explore.web.browser.R;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import download.DownloadItem;
import download.DownloadEngine;
import storage.StorageConfig;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen tests that download: a small HTTP server on 127.0.0.1 serves a file (honouring Range
 * requests, and holding after half of it while a gate is set), and waits that let the download
 * threads run while the main looper is idled.
 */
public abstract class DownloadScreenTest extends ScreenTest {
    /**
     * 64 KiB that serve fills with the low byte of each index, so a byte written at the wrong
     * offset changes the file.
     */
    protected final byte[] body = new byte[64 * 1024];
    /**
     * The Range header of each request in arrival order. A request without one is recorded as the
     * text null, so get(1) is the second request's header.
     */
    protected final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Read once per request. While it is set, a request that starts from zero stops at the halfway
     * point until the gate opens.
     */
    protected volatile CountDownLatch gate;
    // Off: the server answers every request with the whole file.
    protected volatile boolean honourRange = true;
    private HttpServer server;

    protected String serve(String path) throws Exception {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, and the returned address reads back the port
        // that was actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", (HttpExchange exchange) -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Every non-digit is removed from the Range header, so bytes=32768- gives 32768. With
            // no header, or with honourRange off, the start is 0.
            int start = range == null || !honourRange ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            CountDownLatch held = gate;
            // This check comes after the range is recorded, so a request that gets 404 still
            // appears in ranges.
            if (exchange.getRequestURI().getPath().contains("missing")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // The server sends 206 for a partial answer and 200 from the start. The length is
            // always what remains after start.
            exchange.sendResponseHeaders(start > 0 ? 206 : 200, body.length - start);
            try (OutputStream out = exchange.getResponseBody()) {
                // Without a gate, half equals start and the first write is empty. With a gate,
                // half is at least 32768, so a fresh request sends bytes 0 to 32767 and then waits
                // up to 10 seconds.
                int half = held == null ? start : Math.max(start, body.length / 2);
                out.write(body, start, half - start);
                out.flush();
                if (held != null) {
                    held.await(10, TimeUnit.SECONDS);
                }
                out.write(body, half, body.length - half);
            } catch (Exception e) {
                // The download was paused: the client went away.
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    // Each test has its own storage; the download folder follows it.
    @Before
    public void findTheDownloadFolder() {
        StorageConfig.getInstance().reload();
    }

    @After
    public void stopServer() {
        // Opening the gate releases any handler still waiting on it before the server stops.
        if (gate != null) {
            gate.countDown();
        }
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 seconds, idling the main looper each time
     * so work posted by download threads runs. An interrupt ends the loop early, and the wait then
     * fails.
     */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("timed out");
    }

    /**
     * Passes only once the engine has an item for url in the given status, and returns that item.
     */
    protected static DownloadItem waitForStatus(String url, int status) {
        waitFor(() -> DownloadEngine.getInstance().findByUrl(url) != null
                && DownloadEngine.getInstance().findByUrl(url).status == status);
        return DownloadEngine.getInstance().findByUrl(url);
    }

    /**
     * The shown view whose text holds text, or null.
     */
    protected static TextView findText(View view, String text) {
        return find(view, shown -> shown.contains(text));
    }

    // The view of the screen's page (fragment) of this type.
    protected static View page(FragmentActivity screen, Class<?> type) {
        // Returns the view of the first fragment of that type, or null when none is attached.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * The row of list that shows text, or null.
     */
    protected static View row(View list, String text) {
        // Climbs from the matching text view until its parent is list itself, which yields the
        // whole row.
        View view = findText(list, text);
        while (view != null && view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Searches depth-first, counts only TextViews that are shown, and returns the first match.
     */
    private static TextView find(View view, Predicate<String> test) {
        if (view instanceof TextView && view.isShown() && test.test(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static EditText dialogInput() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.input);
    }

    // Clicks the button of the dialog now shown.
    protected static void clickInDialog(String button) {
        // The button text is compared without regard to case. The looper is idled so the click's
        // effects land before the caller checks.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button::equalsIgnoreCase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

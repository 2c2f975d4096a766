package com.prirerex.easycheck;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prirerex.easycheck.server.StubServer;
import com.prirerex.easycheck.utils.UserSession;
import io.reactivex.plugins.RxJavaPlugins;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A job runs against the backend stand-in, started fresh for each test on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected StubServer server;
    protected Application app;
    /** The app's calls still on their way: each request, and the handling of its reply. */
    protected final AtomicInteger calls = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The address therefore differs per test and must
        // always be read from server.baseUrl().
        server = StubServer.start(0);
        // This is set before a test builds any activity, so anything reading easycheck.baseUrl
        // sees this test's port.
        System.setProperty("easycheck.baseUrl", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Every task RxJava schedules is wrapped so that calls counts it from the moment it is
        // scheduled until its run ends. It is counted when scheduled, not when it starts, so a
        // queued task that has not run yet still keeps calls above zero.
        RxJavaPlugins.setScheduleHandler(run -> {
            calls.incrementAndGet();
            return () -> {
                try {
                    run.run();
                } finally {
                    // The decrement is in finally so a task that throws still leaves the count.
                    // Without it, calls would stay above zero and any wait for zero would time
                    // out.
                    calls.decrementAndGet();
                }
            };
        });
    }

    @After
    public void stopServer() {
        server.stop();
        // Removes the counting handler, so work scheduled after this test is no longer counted
        // into this instance's calls.
        RxJavaPlugins.reset();
    }

    /** Lets the main looper run until the condition holds: replies are handled on it. */
    protected static void waitFor(BooleanSupplier condition) {
        // The 10 second limit covers the whole wait. The main looper is idled every 10 ms, so
        // replies posted to it are handled between checks.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Robolectric runs main looper work only when it is idled. Idling before the check
            // means replies already queued are handled before the condition is judged.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is always checked at least once, even if the deadline has already
            // passed.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stores the seeded user's id, as a login does. */
    protected void logIn(String phone) {
        UserSession.Companion.getInstance().setUId(app, String.valueOf(server.user(phone).get("id")));
    }

    /** The shown view whose text is exactly the given one. */
    protected static View withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitive substrings, so "关于" would also find "关于我们".
        // The loop keeps only a shown view whose text is exactly equal.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown() && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        }
        throw new AssertionError("no view shows " + text);
    }

    /** The Intent of the next screen started (waited for); it must name that screen. */
    protected static Intent started(ContextWrapper from, Class<? extends Activity> type) {
        // Peek leaves the Intent queued, so the get below returns this same one.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // This consumes the Intent. A second call to started waits for a new start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Only the first queued start is checked. If the app started another screen first, this
        // fails rather than skipping ahead.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the screen the activity just started, with the app's own Intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The shown row at the position, the list scrolled to it and laid out as the screen does. */
    protected static View shownRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // scrollToPosition takes effect only at the next layout, and nothing lays out on its own
        // here. Without this measure and layout, the row off screen has no holder and the line
        // below throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger drag of dy px on a SmartRefreshLayout: down (dy > 0) refreshes, up (dy < 0) loads more. */
    protected static void pull(View layout, int dy) {
        // The finger goes down 10 px inside the edge the drag moves away from. For example, with
        // height 800 and dy -300, y goes 790, 640, 490.
        float x = layout.getWidth() / 2f, y = dy > 0 ? 10 : layout.getHeight() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The drag is split into two moves, halfway and then full, so the layout sees movement
        // after the drag has begun rather than one jump.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y + dy / 2f, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** A form POST to the server as the logged-in user (state a test sets up); the reply must succeed. */
    protected JsonObject post(String path, String... kv) throws IOException {
        // u_id is read from the session, so this call follows logIn. Only values are URL-encoded,
        // not keys. kv holds key/value pairs; an odd length throws on the last key.
        StringBuilder body = new StringBuilder("u_id=" + UserSession.Companion.getInstance().getUId(app));
        for (int i = 0; i < kv.length; i += 2)
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Writing output turns the HttpURLConnection request into a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so such a reply fails the test before code is
        // read.
        JsonObject reply = new Gson().fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        // The whole reply is the failure message, so a refusal shows what the server answered.
        assertEquals(reply.toString(), 1, reply.get("code").getAsInt());
        return reply;
    }

    /** The clipboard's text, or null if nothing was copied. */
    protected String clipboard() {
        ClipData clip = app.getSystemService(ClipboardManager.class).getPrimaryClip();
        // Only the first item is read. String.valueOf turns a null text into "null".
        return clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
    }
}

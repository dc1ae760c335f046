/*
 * Sets up what the pattern screens need and drives them like a user. The constructor installs the
 * key store provider, grants the phone-state permission and fixes ANDROID_ID. The two handlers
 * record result Bundles and UI message codes on the main looper. waitFor moves the main looper
 * forward while worker threads run. ready and draw treat the last AuthConfig.getNodeCount()
 * children of the pad as its node views.
 */
package app.pattern3;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidkeystore.AndroidKeyStoreProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.alvivik.mobile.authenticator.ui.widget.PatternWidget;
import org.robolectric.RuntimeEnvironment;

/** Shared set-up of the pattern tests: device id, key store, result handler, drawing. */
public final class PatternTestSupport {
    public final List<Bundle> results = new ArrayList<>();
    public final List<Integer> uiEvents = new ArrayList<>();
    /**
     * Runs on the main looper, so results only grow while a test idles it, as waitFor and draw do.
     */
    public final Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message msg) { results.add(msg.getData()); }
    };
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message msg) { uiEvents.add(msg.what); }
    };

    public PatternTestSupport() {
        Application app = RuntimeEnvironment.getApplication();
        AndroidKeyStoreProvider.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A fixed ANDROID_ID, so every construction sees the same device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5c1f0a9e7d3b2a41");
    }

    /** Runs the main looper (and the clock) until cond holds; tasks run on worker threads meanwhile. */
    public static void waitFor(BooleanSupplier cond) {
        // At most 500 rounds of 20 ms looper time plus a 5 ms real sleep: about 10 s of looper
        // time before it fails.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep lets worker threads progress, since idling only runs main-looper
            // work.
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        // Checked once more, so a condition met in the last round still passes.
        if (!cond.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The pad is ready once the session's node codes have made its node views. */
    public static boolean ready(PatternWidget pad) {
        // A width above 0 means layout has run, so node centres are real coordinates for draw.
        return pad != null && pad.getChildCount() >= AuthConfig.getNodeCount() && pad.getWidth() > 0;
    }

    /** Draws through the given nodes (0..8, row by row) with one finger stroke. */
    public static void draw(PatternWidget pad, int... nodes) {
        // Node views are the last getNodeCount() children: with 11 children and 9 nodes, node 0 is
        // child 2.
        int first = pad.getChildCount() - AuthConfig.getNodeCount();
        long t = SystemClock.uptimeMillis();
        // Takes nodes.length + 1 steps: DOWN on the first node, MOVE through the rest, then UP
        // again on the last. For {0,4,8} that gives DOWN at 0, MOVE at 4, MOVE at 8 and UP at 8.
        for (int i = 0; i <= nodes.length; i++) {
            View node = pad.getChildAt(first + nodes[Math.min(i, nodes.length - 1)]);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == nodes.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step by 1 ms from one down time, and each point is the node view's
            // centre in pad coordinates.
            MotionEvent e = MotionEvent.obtain(t, t + i, action,
                    (node.getLeft() + node.getRight()) / 2f, (node.getTop() + node.getBottom()) / 2f, 0);
            pad.dispatchTouchEvent(e);
            // dispatchTouchEvent has returned, so the event can go back to the pool.
            e.recycle();
        }
        // Idle after the stroke so main-looper work it starts, such as handler messages, runs
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

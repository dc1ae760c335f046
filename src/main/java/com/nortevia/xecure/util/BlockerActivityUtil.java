/*
 * startBlockerActivity registers a fresh result, launches the window and waits on its latch. The
 * window finds the same object with getParam, fills it, and releases the waiter with
 * finishBlockerActivity.
 */
package com.nortevia.xecure.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.nortevia.xecure.ui.crypto.ActivityData;

/**
 * Starts a window from a worker thread and blocks that thread until the window calls
 * finishBlockerActivity. The shared result travels through ActivityData.parameters under the id
 * given in the "activity_data_param_key" extra.
 */
public class BlockerActivityUtil {
    public static final String PARAM_KEY = "activity_data_param_key";

    public static BlockerActivityResult startBlockerActivity(Context context, Intent intent) {
        BlockerActivityResult result = new BlockerActivityResult();
        // The identity hash plus nanoTime keeps keys apart when several windows are started close
        // together.
        String id = "blocker-" + System.identityHashCode(result) + "-" + System.nanoTime();
        ActivityData.parameters.put(id, result);
        intent.putExtra(PARAM_KEY, id);
        // NEW_TASK lets a context that is not an Activity start the window.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            XSLog.e("startBlockerActivity called on the main thread: not waiting");
            // Waiting here would block the thread the window needs, so it returns at once with the
            // default result; the entry stays in the map so the window can still find it.
            return result;
        }
        try {
            result.done.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and the result returns holding whatever it has, by
            // default code 0.
            Thread.currentThread().interrupt();
        } finally {
            // Removed after the wait, so the map does not keep finished results.
            ActivityData.parameters.remove(id);
        }
        return result;
    }

    public static BlockerActivityResult getParam(Activity activity, Intent intent) {
        String id = intent == null ? null : intent.getStringExtra(PARAM_KEY);
        Object o = id == null ? null : ActivityData.parameters.get(id);
        // A missing or foreign entry yields a detached result, so the window still runs when no
        // thread is waiting.
        return o instanceof BlockerActivityResult ? (BlockerActivityResult) o : new BlockerActivityResult();
    }

    public static void finishBlockerActivity(BlockerActivityResult result) {
        if (result != null) result.done.countDown();
    }
}

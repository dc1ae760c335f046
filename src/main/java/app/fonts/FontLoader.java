/*
 * Loads typefaces through FontProvider and keeps them in a shared LRU cache keyed by request
 * identifier plus style. On a cache miss, requestFont records the caller's callback in
 * pendingRequests under lock, and only the first caller for a key schedules loadFont on an
 * executor; the result then goes to every waiting callback. requestFontSync either loads on the
 * calling thread or waits on the shared executor up to a timeout. loadFont turns the provider
 * result into a status with resultToStatus and builds a typeface only on status 0.
 */
package app.fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import graphics.TypefaceBuilder;

class FontLoader {

    /**
     * Holds either a loaded typeface with status 0 or a null typeface with a nonzero status code.
     */
    static final class FontResult {

        final Typeface typeface;
        final int statusCode;

        FontResult(int statusCode) {
            this.typeface = null;
            this.statusCode = statusCode;
        }

        @SuppressLint("WrongConstant")
        FontResult(Typeface typeface) {
            this.typeface = typeface;
            this.statusCode = 0;
        }

        @SuppressLint("WrongConstant")
        boolean isSuccess() {
            return statusCode == 0;
        }
    }

    /**
     * Key for the cache and the pending requests: the request identifier plus the style.
     */
    private static String createCacheKey(FontRequest request, int style) {
        return request.getIdentifier() + "-" + style;
    }

    /**
     * Holds at most 16 typefaces, each entry counting as one, and evicts the least recently used
     * first.
     */
    static final LruCache<String, Typeface> typefaceCache = new LruCache<>(16);

    private static final ExecutorService executor = FontExecutors.createExecutor("fonts-androidx",
            10, 10000);

    static final Object lock = new Object();

    /**
     * Maps a cache key to the callbacks waiting on a load in progress; read and written only while
     * holding lock.
     */
    static final SimpleArrayMap<String, ArrayList<Consumer<FontResult>>> pendingRequests =
            new SimpleArrayMap<>();

    // 0 when the query and all its entries succeeded, otherwise a failure code
    @SuppressLint("WrongConstant")
    private static int resultToStatus(FontContract.FontsResult result) {
        // Query code 1 maps to -2 and any other nonzero query code to -3. With no entries the
        // status is 1; otherwise the first failing entry decides, with negative codes collapsed to
        // -3, so entries coded 0, 2, -5 give 2.
        if (result.getResultCode() != 0) {
            if (result.getResultCode() == 1) {
                return -2;
            } else {
                return -3;
            }
        }

        final FontContract.FontResultStatus[] resultEntries = result.getEntries();
        if (resultEntries == null || resultEntries.length == 0) {
            return 1;
        }

        for (FontContract.FontResultStatus entry : resultEntries) {
            int statusCode = entry.getResultCode();
            if (statusCode != 0) {
                if (statusCode < 0) {
                    return -3;
                }
                return statusCode;
            }
        }

        return 0;
    }

    /**
     * requestId is used directly as the cache key, so callers pass the key from createCacheKey. A
     * missing provider package gives -1 and a null build gives -3; only successful builds are
     * cached.
     */
    static FontLoader.FontResult loadFont(String requestId, Context context, FontRequest request,
                                          int style) {
        Typeface cached = typefaceCache.get(requestId);
        if (cached != null) {
            return new FontLoader.FontResult(cached);
        }

        final FontContract.FontsResult result;
        try {
            result = FontProvider.query(context, request, null);
        } catch (PackageManager.NameNotFoundException e) {
            return new FontResult(-1);
        }

        final int resultCode = resultToStatus(result);
        if (resultCode != 0) {
            return new FontResult(resultCode);
        }
        final Typeface typeface = TypefaceBuilder.buildTypeface(context, null,
                result.getEntries(), style);

        if (typeface != null) {
            typefaceCache.put(requestId, typeface);
            return new FontResult(typeface);
        } else {
            return new FontResult(-3);
        }
    }


    /**
     * Returns the typeface only on a cache hit, after calling the callback synchronously;
     * otherwise it returns null and the callback runs later. A null executor falls back to the
     * shared default.
     */
    static Typeface requestFont(final Context context, final FontRequest request,
                                final int style, Executor executor, FontCallback callback) {
        final String id = createCacheKey(request, style);
        Typeface cached = typefaceCache.get(id);
        if (cached != null) {
            callback.onFontResult(new FontResult(cached));

            return cached;
        }

        final Consumer<FontResult> reply = new Consumer<FontResult>() {

            @Override
            public void accept(FontResult result) {
                callback.onFontResult(result);
            }
        };
        // A repeat request for a key already loading joins the existing list and returns without
        // scheduling, so one load answers all of them.
        synchronized (lock) {
            ArrayList<Consumer<FontResult>> pendingReplies = pendingRequests.get(id);
            if (pendingReplies != null) {
                // The same request has already been added before, add to pending requests.
                pendingReplies.add(reply);
                return null;
            }

            pendingReplies = new ArrayList<>();
            pendingReplies.add(reply);
            pendingRequests.put(id, pendingReplies);
        }

        final Callable<FontResult> replyRunnable = new Callable<FontResult>() {
            @Override
            public FontResult call() {

                FontResult result = loadFont(id, context, request, style);
                return result;
            }
        };
        final Consumer<FontResult> highPriorityReply = new Consumer<FontResult>() {

            @Override
            public void accept(FontResult result) {
                final ArrayList<Consumer<FontResult>> replies;
                // The list is removed under the lock before any reply runs, so a later request
                // starts a fresh load instead of joining an answered list; the callbacks
                // themselves run outside the lock.
                synchronized (lock) {
                    replies = pendingRequests.get(id);
                    if (replies == null) {
                        return;
                    }
                    pendingRequests.remove(id);
                }
                for (int i = 0; i < replies.size(); i++) {
                    replies.get(i).accept(result);
                }
            }
        };
        FontExecutors.runAsync(executor == null ? FontLoader.executor : executor, replyRunnable,
                highPriorityReply);





        return null;
    }

    /**
     * A timeoutInMillis of -1 loads on the calling thread with no limit; any other value runs the
     * load on the shared executor and waits up to that many milliseconds. This path never uses
     * pendingRequests, and an interrupted wait reports -3.
     */
    static Typeface requestFontSync(final Context context, final FontRequest request,
                                    final FontCallback callback,
                                    final int style,
                                    final int timeoutInMillis) {
        final String id = createCacheKey(request, style);
        Typeface cached = typefaceCache.get(id);
        if (cached != null) {
            callback.onFontResult(new FontResult(cached));
            return cached;
        } else if (timeoutInMillis == -1) {
            FontResult result = loadFont(id, context, request, style);
            callback.onFontResult(result);
            return result.typeface;
        }

        final Callable<FontResult> replyRunnable = new Callable<FontResult>() {
            @Override
            public FontResult call() {
                FontResult result = loadFont(id, context, request, style);
                return result;
            }
        };
        try {
            FontResult result =
                    FontExecutors.runWithTimeout(executor, replyRunnable, timeoutInMillis);
            callback.onFontResult(result);
            return result.typeface;
        } catch (InterruptedException e) {
            callback.onFontResult(new FontResult(-3));
            return null;
        }
    }

}

/*
 * Supplies the single background thread that font work runs on, and two ways to run a task there.
 * A task can run with its result posted back to the caller's looper, or the caller can block on it
 * with a timeout.
 */
package app.fonts;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** The font loader's worker thread and the hand-over of its results. */
final class FontExecutors {
    private FontExecutors() {
    }

    /** One worker thread, started on demand and ended after {@code keepAliveMs} idle. */
    static ExecutorService createExecutor(String threadName, int priority, int keepAliveMs) {
        // With zero core threads and an unbounded queue the pool never grows past one thread, so
        // tasks run one at a time in submission order. keepAliveMs must be positive or
        // allowCoreThreadTimeOut throws.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, keepAliveMs, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<>(), runnable -> {
                    Thread thread = new Thread(() -> {
                        // Process.setThreadPriority changes the thread that calls it, so it runs
                        // inside the new thread, before the task.
                        Process.setThreadPriority(priority);
                        runnable.run();
                    }, threadName);
                    thread.setDaemon(true);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /** Runs {@code callable} on {@code executor}; the result reaches {@code reply} on the calling thread's looper. */
    static <T> void runAsync(Executor executor, Callable<T> callable, Consumer<T> reply) {
        // The looper is read on the calling thread before the hand-off. A calling thread without a
        // looper gets the reply on the worker thread instead.
        Looper looper = Looper.myLooper();
        Handler handler = looper == null ? null : new Handler(looper);
        executor.execute(() -> {
            T result;
            try {
                result = callable.call();
            } catch (Exception e) {
                // Any exception from the task is delivered to reply as a null result.
                result = null;
            }
            final T value = result;
            if (handler == null) {
                reply.accept(value);
            } else {
                handler.post(() -> reply.accept(value));
            }
        });
    }

    /** Runs {@code callable} on {@code executor} and waits; a timeout counts as an interruption. */
    static <T> T runWithTimeout(ExecutorService executor, Callable<T> callable, int timeoutMs)
            throws InterruptedException {
        Future<T> future = executor.submit(callable);
        try {
            return future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        } catch (TimeoutException e) {
            // cancel(true) interrupts the worker thread that is running the task.
            future.cancel(true);
            throw new InterruptedException("timeout");
        }
    }
}

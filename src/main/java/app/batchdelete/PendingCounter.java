/*
 * Tracks pending work per integer token and posts a callback to the main thread once no token has
 * a count left; decrement() drops a token at zero and then checks for emptiness under the same
 * shared lock that SearchDeleteOperation holds while it issues deletes.
 */
package app.batchdelete;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PendingCounter {
    private static volatile PendingCounter instance;
    private final ConcurrentHashMap<Integer, AtomicInteger> counts = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable idleCallback;

    private PendingCounter() {
    }

    /**
     * Get singleton instance with safe double-checked locking.
     */
    public static PendingCounter getInstance() {
        if (instance == null) {
            synchronized (PendingCounter.class) {
                if (instance == null) {
                    instance = new PendingCounter();
                }
            }
        }
        return instance;
    }

    private static AtomicInteger newCounter(Integer k) {
        return new AtomicInteger(0);
    }

    public void increment(int token) {
        // compute is atomic per key, so concurrent first increments of one token share a single
        // counter that ends at 2.
        counts.compute(token, (k, v) -> {
            AtomicInteger c = v != null ? v : newCounter(k);
            c.incrementAndGet();
            return c;
        });
    }

    public void decrement(int token) {
        // Returning null removes the entry, so an empty map means no token is pending.
        counts.computeIfPresent(token, (k, c) -> c.decrementAndGet() <= 0 ? null : c);

        synchronized (lock) {
            if (counts.isEmpty() && idleCallback != null) {
                handler.post(idleCallback);
            }
        }
    }

    public void setIdleCallback(Runnable cb) {
        this.idleCallback = cb;
    }

    public static final Object lock = new Object();
}

/* Stand-in for the store billing library (not served by any registry here): the billing client. The store app is not on this
 * device, so nothing answers its bind intent and it stays disconnected. */
package c.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.task.w;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class d extends c_2 {
    // a: 0 disconnected, 1 connecting, 2 connected, 3 closed
    public int a;
    public String b = "stand-in";
    public w d;
    public Context e, f;
    public r h;
    // features the connected service supports
    public boolean i, j, l, m, o, p, q;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public d(String version, Context context, h listener) {
        e = context;
        f = context.getApplicationContext();
        d = new w(f, listener);
    }

    public boolean a() {
        return a == 2 && h != null;
    }

    // The result when a call could not be scheduled
    public g b() {
        return (a == 0 || a == 3) ? s.l : s.j;
    }

    // Reports a result to the purchases listener
    public void d(g result) {
        d.b.a.d(result, null);
    }

    // Runs the call off the main thread; onTimeout runs if it has not finished in time
    public Future<?> e(Callable<?> callable, long timeout, final Runnable onTimeout) {
        final Future<?> future;
        try {
            future = executor.submit(callable);
        } catch (RejectedExecutionException ex) {
            return null;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!future.isDone()) {
                    future.cancel(true);
                    if (onTimeout != null) onTimeout.run();
                }
            }
        }, timeout);
        return future;
    }
}

/* Stand-in for the store billing library (not served by any registry here): the sku details query. With no store service here it reports billing unavailable on the main thread. */
package c.a.a.a;

import android.os.Handler;
import android.os.Looper;

import app.task.u;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class n implements Callable<Void> {
    public final d client;
    public final String skuType;
    public final ArrayList<u> skus;
    public final j listener;

    public n(d client, String skuType, ArrayList<u> skus, j listener) {
        this.client = client;
        this.skuType = skuType;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Void call() {
        // Always posts code 3 with no details, ignoring the skus; the library queries the store
        // service.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(s.c, null);
            }
        });
        return null;
    }
}

/* Stand-in for the store billing library (not served by any registry here): runs when the sku details query times out. */
package app.task;

import c.a.a.a.j;
import c.a.a.a.s;

public class x implements Runnable {
    public final j listener;

    public x(j listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(s.m, null);
    }
}

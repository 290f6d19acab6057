/* Stand-in for the store billing library (not served by any registry here): the acknowledge call. With no store service here there is
 * nothing to acknowledge with. */
package app.task;

import c.a.a.a.a_2;
import c.a.a.a.b_2;
import c.a.a.a.d;

import java.util.concurrent.Callable;

public class a0 implements Callable<Void> {
    public final d client;
    public final a_2 params;
    public final b_2 listener;

    public a0(d client, a_2 params, b_2 listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() {
        // Never calls the listener in this stub, while Play Billing reports the acknowledge result
        // to it.
        return null;
    }
}

/* Stand-in for the store billing library (not served by any registry here): runs when the acknowledge call times out. */
package app.task;

import c.a.a.a.b_2;
import c.a.a.a.s;

public class b0 extends Host implements Runnable {

    public b0(b_2 ackListener) {
        listener = ackListener;
    }

    @Override
    public void run() {
        new CallbackTask(this, s.m.a, s.m.b).run();
    }
}

/* Stand-in for the store billing library (not served by any registry here): receives purchase updates and hands them to the
 * purchases listener. */
package app.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import c.a.a.a.g;
import c.a.a.a.h;

public class v extends BroadcastReceiver {
    public final h a;
    // registered
    public boolean b;
    public final w c_4;

    public v(w owner, h listener) {
        c_4 = owner;
        a = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        g result = new g();
        result.a = c.c.b.a.e.e.a_2.d(intent.getExtras(), "BillingBroadcastManager");
        result.b = c.c.b.a.e.e.a_2.e(intent.getExtras(), "BillingBroadcastManager");
        // Passes null purchases in this stub, where Play Billing reads them from the extras.
        a.d(result, null);
    }
}

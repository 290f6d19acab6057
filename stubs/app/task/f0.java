/* Stand-in for the store billing library (not served by any registry here): the subscription update buy intent call. With no store
 * service here it answers billing unavailable, as k does. */
package app.task;

import c.a.a.a.d;
import c.a.a.a.f;
import c.a.a.a.k;

import com.android.billingclient.api.SkuDetails;

public class f0 extends k {
    public final f params;

    public f0(d client, f params, SkuDetails details) {
        super(client, details, details.b());
        this.params = params;
    }
}

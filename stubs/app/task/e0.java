/* Stand-in for the store billing library (not served by any registry here): the buy intent call with extra params. With no store
 * service here it answers billing unavailable, as k does. */
package app.task;

import android.os.Bundle;

import c.a.a.a.d;
import c.a.a.a.f;
import c.a.a.a.k;

import com.android.billingclient.api.SkuDetails;

public class e0 extends k {
    public final int method;
    public final f params;
    public final Bundle extras;

    public e0(d client, int method, SkuDetails details, String skuType, f params, Bundle extras) {
        super(client, details, skuType);
        this.method = method;
        this.params = params;
        this.extras = extras;
    }
}

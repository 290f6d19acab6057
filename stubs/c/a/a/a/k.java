/* Stand-in for the store billing library (not served by any registry here): the buy intent call. With no store service here it answers billing unavailable. */
package c.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public class k implements Callable<Bundle> {
    public final d client;
    public final SkuDetails details;
    public final String skuType;

    public k(d client, SkuDetails details, String skuType) {
        this.client = client;
        this.details = details;
        this.skuType = skuType;
    }

    /**
     * Always answers code 3 with its message, ignoring client, details and sku type, where the
     * library asks the store service for a buy intent.
     */
    @Override
    public Bundle call() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", s.c.a);
        bundle.putString("DEBUG_MESSAGE", s.c.b);
        return bundle;
    }
}

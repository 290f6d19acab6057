/* Stand-in for the store billing library (not served by any registry here): the purchases query. With no store service here it finds no purchases. */
package c.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.concurrent.Callable;

public class l implements Callable<Purchase.a_2> {
    public final d client;
    public final String skuType;

    public l(d client, String skuType) {
        this.client = client;
        this.skuType = skuType;
    }

    @Override
    public Purchase.a_2 call() {
        // Always gives no purchases with code 3; the library queries the store service.
        return new Purchase.a_2(s.c, null);
    }
}

/* Stand-in for the store billing library (not served by any registry here): purchases updated listener. */
package c.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface h {
    void d(g result, List<Purchase> purchases);
}

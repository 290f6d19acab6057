/* Stand-in for the store billing library (not served by any registry here): sku details listener. */
package c.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface j {
    void a(g result, List<SkuDetails> skuDetailsList);
}

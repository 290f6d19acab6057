/* Stand-in for the store billing library (not served by any registry here): billing flow parameters. */
package c.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class f {
    // a: extra params, b: account id, c: old sku, d: old purchase token, e: profile id,
    // f: proration mode, g: the skus, h: vr
    public boolean a;
    public String b, c, d, e;
    public int f;
    public ArrayList<SkuDetails> g;
    public boolean h;
}

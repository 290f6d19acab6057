/* Stand-in for the store billing library (not served by any registry here): sku details parameters. */
package c.a.a.a;

import java.util.List;

public class i {
    // sku type and the skus
    public String a;
    public List<String> b;
}

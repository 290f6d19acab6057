/* Stand-in for the store billing library (not served by any registry here): one sku of a details query. */
package app.task;

public class u {
    public final String sku;

    public u(String sku) {
        this.sku = sku;
    }
}

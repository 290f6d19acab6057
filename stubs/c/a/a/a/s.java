/* Stand-in for the store billing library (not served by any registry here): the results the client reports. */
package c.a.a.a;

public class s {
    public static final g c = result(3, "Billing service unavailable on device.");
    public static final g d = result(5, "Client is already connecting.");
    public static final g f = result(5, "Invalid SKU type.");
    public static final g g = result(-2, "Extra params are not supported.");
    public static final g h = result(-2, "Offer id tokens are not supported.");
    public static final g j = result(6, "An internal error occurred.");
    public static final g k = result(0, "");
    public static final g l = result(-1, "Service connection is disconnected.");
    public static final g m = result(-3, "Timeout communicating with service.");
    public static final g n = result(-2, "Subscriptions are not supported.");
    public static final g o = result(-2, "Subscription updates are not supported.");
    public static final g p = result(-2, "Multi-item purchases are not supported.");

    static g result(int code, String message) {
        g result = new g();
        result.a = code;
        result.b = message;
        return result;
    }
}

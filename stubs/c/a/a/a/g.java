/* Stand-in for the store billing library (not served by any registry here): a billing result, its response code and message. */
package c.a.a.a;

public class g {
    public int a;
    public String b;
}

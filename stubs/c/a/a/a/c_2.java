/* Stand-in for the store billing library (not served by any registry here): the billing client type. */
package c.a.a.a;

public abstract class c_2 {
}

/* Stand-in for the store billing library (not served by any registry here): connection state listener. */
package c.a.a.a;

public interface e {
    void a(g result);
}

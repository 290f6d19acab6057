/* Stand-in for the store billing library (not served by any registry here): acknowledge parameters. */
package c.a.a.a;

public class a_2 {
    // purchase token
    public String a;
}

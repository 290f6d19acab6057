/* Stand-in for the ad network library (not served by any registry here): its error log. */
package c.c.b.a.a.x;

import android.util.Log;

public class a_2 {
    public static void j2(String tag, Throwable error) {
        Log.e(tag, String.valueOf(error));
    }
}

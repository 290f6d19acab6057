/* Stand-in for the store billing library's helper (not served by any registry here): log lines
 * and the response code and message of a service answer. */
package c.c.b.a.e.e;

import android.os.Bundle;
import android.util.Log;

public class a_2 {
    public static void a(String tag, String message) {
        Log.i(tag, message);
    }

    public static void b(String tag, String message) {
        Log.w(tag, message);
    }

    // 6 (error) when there is no answer
    public static int d(Bundle bundle, String tag) {
        if (bundle == null) {
            b(tag, "Unexpected null bundle received!");
            return 6;
        }
        // A bundle without a response code gives 6 here; the library assumes 0 (OK).
        return bundle.getInt("RESPONSE_CODE", 6);
    }

    public static String e(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }
}

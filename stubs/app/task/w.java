/* Stand-in for the store billing library (not served by any registry here): registers the purchases receiver. */
package app.task;

import android.content.Context;

import c.a.a.a.h;

public class w {
    public final Context a;
    public final v b;

    public w(Context context, h listener) {
        a = context;
        b = new v(this, listener);
    }
}

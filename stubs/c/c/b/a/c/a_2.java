/* Stand-in for the ad network library (not served by any registry here): a wrapped remote object. */
package c.c.b.a.c;

import android.os.IBinder;
import android.os.IInterface;

public interface a_2 extends IInterface {

    abstract class a_3 {
        public static a_2 z0(final IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface("c.c.b.a.c.a_2");
            if (local instanceof a_2) return (a_2) local;
            return new a_2() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}

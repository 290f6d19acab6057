/* Stand-in for the ad network's interstitial (ad services are not rebuilt here): once the network
 * is initialised it loads at once, opens no screen when shown and reports itself closed. */
package c.c.b.a.a;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {

    public interface Listener {
        void onLoaded(InterstitialAd ad);

        void onClosed();
    }

    public static boolean initialized;

    public final Listener listener;

    public InterstitialAd(Listener listener) {
        this.listener = listener;
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static void load(Context context, Listener listener) {
        if (!initialized) {
            c.c.b.a.a.x.a_2.j2("Ads", new IllegalStateException("Ads are not initialized"));
            return;
        }
        listener.onLoaded(new InterstitialAd(listener));
    }

    public void show(Activity activity) {
        listener.onClosed();
    }
}

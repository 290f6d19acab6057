/*
 * Keeps one interstitial ad and the ad switch for the screens that extend this class.
 * initializeAds runs first: when Settings reports isGmjbActive it turns adsEnabled off and returns
 * without starting the ad library, otherwise it initializes that library for the application.
 * loadInterstitial stores the ad that loads, and a closing ad hands control to afterAd. adsEnabled
 * is static, so turning it off in one screen turns ads off for all of them.
 */
package app.ads;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import app.db.Settings;

import c.c.b.a.a.InterstitialAd;

/**
 * Keeps the interstitial of the ad network; screens that may show one extend this.
 */
public class AdsBaseActivity extends AppCompatActivity {

    // True until premium is known
    public static boolean adsEnabled = true;

    /**
     * Set when a load succeeds; shouldShowInterstitial needs it together with adsEnabled.
     */
    public boolean adReady;

    public InterstitialAd interstitialAd;

    // Runs when the shown interstitial closes, so the screen it guards opens
    public SetupListener afterAd;

    public static void initializeAds(Context context) {
        if (Settings.getInstance(context.getApplicationContext()).isGmjbActive()) {
            adsEnabled = false;
            return;
        }
        InterstitialAd.initialize(context.getApplicationContext());
    }

    public void loadInterstitial() {
        InterstitialAd.load(this, new InterstitialAd.Listener() {
            @Override
            public void onLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                adReady = true;
            }

            @Override
            public void onClosed() {
                // A shown interstitial is used up
                interstitialAd = null;
                // afterAd is read into a local and cleared before it runs, so one close fires it
                // at most once, and a listener that sets a new afterAd while running keeps it.
                SetupListener listener = afterAd;
                afterAd = null;
                if (listener != null) listener.onSetupFinished();
            }
        });
    }

    public boolean shouldShowInterstitial() {
        return adsEnabled && adReady;
    }

    public void hideAds() {
        adsEnabled = false;
        interstitialAd = null;
    }
}

/*
 * Start-up screen that seeds default duration patterns on first run, settles the premium state,
 * then fills a progress bar before starting MelodyLineActivity. A premium user skips billing and
 * the bar advances at once. Otherwise BillingManager is connected, and onRestored or onError
 * decides whether ads load and how fast the bar moves. advanceProgress reposts itself through the
 * handler until the bar is full, or it fills the bar at once and shows an interstitial whose
 * afterAd listener launches the main screen. The launched flag lets the launch happen only once.
 */
package com.midador.melodyline;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.ads.AdsBaseActivity;
import app.ads.BillingManager;
import app.ads.SetupListener;
import app.db.DurationPattern;
import app.db.PatternDatabase;
import app.db.Settings;

public class SplashActivity extends AdsBaseActivity implements BillingManager.PurchaseListener {
	public BillingManager licenseChecker;
	public boolean launched;
	
	/**
	 * Current bar value; progressStep is added on each tick and progressDelay is the tick interval
	 * in milliseconds. With a bar maximum of 100, step 1 takes 100 ticks, about ten seconds, and
	 * step 3 takes 34 ticks, about 3.4 seconds.
	 */
	public int progress;
	public int progressStep = 1;
	public int progressDelay = 100;
	
	public ProgressBar progressBar;

	// Posts the bar's ticks; they are dropped when the screen is destroyed
	public Handler handler = new Handler();
	
	public static final int defaultIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.getProgressDrawable().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN);
		
		long firstPatternId = -1;
		{
			PatternDatabase database = PatternDatabase.getInstance(getApplicationContext());
			long count = DatabaseUtils.queryNumEntries(PatternDatabase.database, "duration_pattern");
			// Seed the default patterns on first start
			if (count == 0) {
				// One DurationPattern object is reused for all four inserts, with its fields
				// changed between calls; the first three are type 0 and the last is type 1.
				DurationPattern pattern = new DurationPattern("C");
				pattern.title = "Crotchet";
				pattern.type = 0;
				database.insertPattern(pattern);
				
				pattern.patternList = "D";
				pattern.title = "Quaver";
				database.insertPattern(pattern);
				pattern.patternList = "E";
				pattern.title = "Semiquaver";
				database.insertPattern(pattern);
				pattern.patternList = "DCDE";
				pattern.type = 1;
				pattern.title = "Simple";
				// Only the rowid of the last insert is kept, and it becomes the current pattern.
				firstPatternId = database.insertPattern(pattern);
			}
		}
		
		// Stays -1 when patterns already exist, so the stored choice is left alone.
		if (firstPatternId > 0)
			Settings.getInstance(getApplicationContext()).setPattern(firstPatternId);
		
		if (Settings.getInstance(getApplicationContext()).isGmjbActive()) {
			adsEnabled = false;
			// Premium users skip billing and ads, and the bar moves three units per tick.
			progressStep = 3;
			advanceProgress();
		} else {
			licenseChecker = BillingManager.getInstance();
			licenseChecker.startConnection(this, this);
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onRestored() {
		// Detaches this activity from the billing manager before acting on the result.
		licenseChecker.listener = null;
		boolean purchased = licenseChecker.purchased;
		// Persists the purchase state read from billing.
		Settings.getInstance(getApplicationContext()).setGmjbTime(purchased);
		
		if (purchased) {
			adsEnabled = false;
			progressStep = 3;
		} else {
			adsEnabled = true;
			adReady = false;
			initializeAds(this);

            // Loads an interstitial only if ads are still enabled after initializeAds.
            if (adsEnabled) {
                loadInterstitial();
            }

            // When no interstitial is due, the bar runs at the faster step.
            if (!shouldShowInterstitial()) {
                progressStep = 3;
            }
		}
		advanceProgress();
	}
	
	@Override
	public void onPurchased() {
	}

	@Override
	public void onError(int code, String message) {
		// On a billing error the bar still runs at the default step, so start-up continues.
		licenseChecker.listener = null;
		Toast.makeText(this, "".concat(message).concat(String.valueOf(code)), Toast.LENGTH_LONG).show();
		advanceProgress();
	}
	
	public final void advanceProgress() {
		// When an interstitial is due, the bar jumps to full and the listener stored in afterAd
		// starts the main screen.
		if (shouldShowInterstitial() && interstitialAd != null) {
			progress = progressBar.getMax();
    		progressBar.setProgress(progress);

            SetupListener listener = new SetupListener() {
                @Override
                public void onSetupFinished() {
                    // launched stops MelodyLineActivity from being started twice, once from the ad
                    // path and once from the tick path.
                    if (!launched) {
                        launched = true;
                        startActivity(new Intent(SplashActivity.this, MelodyLineActivity.class));
                        finish();
                    }
                }
            };

    		if (interstitialAd != null) {
    		    afterAd = listener;
                interstitialAd.show(this);
            } else {
    		    listener.onSetupFinished();
            }
		} else {
    		if (progress < progressBar.getMax()) {
    			progress += progressStep;
    			progressBar.setProgress(progress);

    			// Reschedules itself; the loop ends once progress reaches the bar's maximum.
    			handler.postDelayed(new Runnable() {
    				@Override
    				public void run() {
    					advanceProgress();
    				}
    			}, progressDelay);
    		} else if (!launched) {
    			launched = true;
    			startActivity(new Intent(this, MelodyLineActivity.class));
    			finish();
    		}
		}
	}
}

package com.midador.melodyline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.ads.AdsBaseActivity;
import app.ads.BillingManager;
import app.db.PatternDatabase;
import app.db.Settings;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Resets the app's singletons and drives its screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetApp() {
        PatternDatabase.instance = null;
        PatternDatabase.database = null;
        Settings.instance = null;
        Settings.preferences = null;
        BillingManager.instance = null;
        AdsBaseActivity.adsEnabled = true;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    @After
    public void closeDatabase() {
        if (PatternDatabase.instance != null) PatternDatabase.instance.close();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Idles the main looper until the condition holds, for work done on background threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Runs the splash screen and opens the main screen it hands over to. */
    public static MelodyLineActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MelodyLineActivity.class, next).setup().get();
    }

    /** The main screen after its staff and canvas have been laid out and drawn once. */
    public static MelodyLineActivity mainScreen() {
        MelodyLineActivity activity = startApp();
        idle();
        Bitmap bitmap = Bitmap.createBitmap(activity.rootLayout.getWidth(),
                activity.rootLayout.getHeight(), Bitmap.Config.ARGB_8888);
        activity.lineView.draw(new Canvas(bitmap));
        activity.canvasView.draw(new Canvas(bitmap));
        return activity;
    }

    /** A finger stroke through the given x, y points of the canvas. */
    public static void stroke(MelodyLineActivity activity, float... xy) {
        long t = SystemClock.uptimeMillis();
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            activity.canvasView.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
        activity.canvasView.dispatchTouchEvent(
                MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }
}

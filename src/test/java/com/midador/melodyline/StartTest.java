/*
 * Tests SplashActivity. On start it seeds four duration patterns, makes the last one current,
 * leaves premium off and ads on, and fills its progress bar. It then starts the main screen once
 * and finishes. If it is finished before the bar is full, it starts nothing.
 */
package com.midador.melodyline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import app.ads.AdsBaseActivity;
import app.db.PatternDatabase;
import app.db.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTest {

    @Test
    public void splashSeedsPatternsSettlesUnpaidAndOpensMainScreenOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();

        Cursor c = PatternDatabase.database.rawQuery(
                "select rowid, title, pattern_list, type from duration_pattern order by rowid", null);
        // Joins each row as title=pattern/type in rowid order and keeps the last rowid, which must
        // be the current pattern.
        String seeded = "";
        long last = 0;
        while (c.moveToNext()) {
            seeded += c.getString(1) + "=" + c.getString(2) + "/" + c.getInt(3) + " ";
            last = c.getLong(0);
        }
        c.close();
        assertEquals("Crotchet=C/0 Quaver=D/0 Semiquaver=E/0 Simple=DCDE/1 ", seeded);
        assertEquals(last, Settings.getInstance(splash).getPattern());

        assertFalse(Settings.getInstance(splash).isGmjbActive());
        assertTrue(AdsBaseActivity.adsEnabled);
        assertEquals(splash.progressBar.getMax(), splash.progressBar.getProgress());

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MelodyLineActivity.class.getName(), next.getComponent().getClassName());
        // A second call gives null, so the main screen was started only once.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        MelodyLineActivity main = Robolectric.buildActivity(MelodyLineActivity.class, next).setup().get();
        idle();
        assertNotNull(main.lineView);
        // The main screen picks up Simple, the last seeded pattern, as current.
        assertEquals("Simple", main.currentPattern.title);
    }

    @Test
    public void splashClosedBeforeTheBarFillsOpensNothing() {
        Settings.getInstance(RuntimeEnvironment.getApplication()).setGmjbTime(true);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Right after setup the bar is not yet full, so starting the main screen is still pending.
        assertTrue(splash.progressBar.getProgress() < splash.progressBar.getMax());
        splash.finish();
        controller.pause().stop().destroy();
        // Runs the pending work after the activity is destroyed, and none of it may start the main
        // screen.
        idleFor(10000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

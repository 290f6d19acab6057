/*
 * Sets up and tears down each Robolectric test, and gives helpers that start the app, draw on the
 * main screen, pick popup and dialog entries, advance the main looper and read back written MIDI
 * files. BillingManager, Settings and PatternDatabase live in static fields that outlive a test,
 * so resetApp must clear them before each one, and closeDatabase closes whatever database the test
 * opened. Playback tests rely on the media player shadow set here.
 */
package com.midador.melodyline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.ads.AdsBaseActivity;
import app.ads.BillingManager;
import app.db.PatternDatabase;
import app.db.Settings;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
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
        // External storage reads as mounted, so code that writes there sees it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every media source reports 400 ms of playback and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    @After
    public void closeDatabase() {
        if (PatternDatabase.instance != null) PatternDatabase.instance.close();
    }

    public static void idle() {
        // Advances the paused main looper by 10 ms of fake time, running the tasks due by then.
        idleFor(10);
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, for work done on background threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds, each 10 ms of looper time plus 10 ms of real sleep so background
        // threads progress: about 5 s of real time before the assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Runs the splash screen and opens the main screen it hands over to. */
    public static MelodyLineActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intent the splash screen started is reused, so the main screen gets whatever the
        // splash put in it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MelodyLineActivity.class, next).setup().get();
    }

    /** The main screen after its staff and canvas have been laid out and drawn once. */
    public static MelodyLineActivity mainScreen() {
        MelodyLineActivity activity = startApp();
        idle();
        // createBitmap throws on a zero width or height, so rootLayout must have been laid out by
        // the idle above.
        Bitmap bitmap = Bitmap.createBitmap(activity.rootLayout.getWidth(),
                activity.rootLayout.getHeight(), Bitmap.Config.ARGB_8888);
        activity.lineView.draw(new Canvas(bitmap));
        activity.canvasView.draw(new Canvas(bitmap));
        return activity;
    }

    /** Draws a stroke, plays it until the player runs, and stops. */
    public static MelodyLineActivity played(MelodyLineActivity a, float... xy) throws Exception {
        stroke(a, xy);
        a.findViewById(R.id.ib_play).performClick();
        // The second click then stops the playback the first one started.
        waitFor(() -> a.mediaPlayer.isPlaying());
        a.findViewById(R.id.ib_play).performClick();
        return a;
    }

    /** Clicks the entry with the given title in the popup menu last shown. */
    public static void choosePopup(Activity activity, int title) {
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by their "title" value against the resource string, and the first
            // match is clicked.
            if (((Map<?, ?>) list.getItemAtPosition(i)).get("title").equals(activity.getString(title))) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no popup entry " + activity.getString(title));
    }

    /** Clicks a button of the dialog last shown. */
    public static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling lets work posted by the button's listener run before the test goes on.
        idle();
    }

    /** A finger stroke through the given x, y points of the canvas. */
    public static void stroke(MelodyLineActivity activity, float... xy) {
        long t = SystemClock.uptimeMillis();
        // last is the index of the final x; xy must hold x, y pairs, at least one.
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            // Down at the first point and a move at each later one, timed by array index: three
            // points give t, t + 2 and t + 4, and the up comes at t + 6.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            activity.canvasView.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
        // The up repeats the last point, so that point arrives both as a move and as the lift; a
        // single point gives just down and up.
        activity.canvasView.dispatchTouchEvent(
                MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }

    /** Microseconds per quarter note of the tempo event that addTrack writes third. */
    public static int tempo(List<int[]> events) {
        // Bytes 3 to 5 of the tempo event form a 24-bit number, high byte first: 9, 39, 192 give
        // 589824 + 9984 + 192 = 600000.
        return (events.get(2)[3] << 16) | (events.get(2)[4] << 8) | events.get(2)[5];
    }

    /**
     * Checks a MIDI file's header and its one track's length, and returns the track's events, each
     * as {delta, status, meta type or data...}.
     */
    public static List<int[]> midiEvents(File file) throws Exception {
        byte[] b = Files.readAllBytes(file.toPath());
        assertEquals("MThd", new String(b, 0, 4, "US-ASCII"));
        int[] header = {b[7], b[8], b[9], b[10], b[11], b[12] & 255, b[13] & 255};
        // Header length 6, format 1, one track and a division of 1 × 256 + 224 = 480 ticks per
        // crotchet; bytes 12 and 13 are masked to read unsigned.
        assertEquals("[6, 0, 1, 0, 1, 1, 224]", java.util.Arrays.toString(header));
        assertEquals("MTrk", new String(b, 14, 4, "US-ASCII"));
        int length = ((b[18] & 255) << 24) | ((b[19] & 255) << 16) | ((b[20] & 255) << 8) | (b[21] & 255);
        // The track length must cover everything after the 22 bytes of the two chunk headers, so
        // the file holds exactly one track.
        assertEquals(b.length - 22, length);
        List<int[]> events = new ArrayList<>();
        int i = 22;
        while (i < b.length) {
            int delta = 0;
            do {
                // Seven bits per byte, high group first, until a byte without bit 7: 0x83 0x60
                // decodes to (3 << 7) | 96 = 480.
                delta = (delta << 7) | (b[i] & 127);
            } while ((b[i++] & 128) != 0);
            // Running status is not read; every event must carry its own status byte.
            int status = b[i++] & 255;
            // a meta event keeps its type byte before the data; its length byte is dropped
            int start = status == 255 ? i + 2 : i;
            // A meta event's size is its length byte; status 0xC0 takes one data byte and every
            // other status two.
            int size = status == 255 ? b[i + 1] : status == 0xC0 ? 1 : 2;
            // The end of track [1, 255, 47] has size 0 and keeps just delta, status and type.
            int[] event = new int[size + (status == 255 ? 3 : 2)];
            event[0] = delta;
            event[1] = status;
            if (status == 255) event[2] = b[i];
            for (int k = 0; k < size; k++) event[event.length - size + k] = b[start + k] & 255;
            i = start + size;
            events.add(event);
        }
        return events;
    }
}

/*
 * Writes a version 1 ml.db by hand, with old tables that lack convert_v1, one pattern and one
 * melody. It then starts the main screen to check the upgrade and the reload of the old melody.
 */
package com.midador.melodyline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.PatternDatabase;
import app.db.Settings;
import app.db.StaffView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UpgradeTest extends AppTest {

    @Test
    public void versionOneDatabaseIsUpgradedAndOldMelodiesAreRescaledOnOpen() throws Exception {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("ml.db"), null);
        old.execSQL("CREATE TABLE melody_line (title text, clef integer not null, key integer not null,"
                + " bpm integer not null, instrument integer not null, location integer not null,"
                + " melody_datas text not null, timestamp integer not null)");
        old.execSQL("CREATE TABLE duration_pattern (title text, type integer not null,"
                + " pattern_list text not null, timestamp integer not null)");
        old.execSQL("INSERT INTO duration_pattern VALUES ('Crotchet', 0, 'C', 1)");
        old.execSQL("INSERT INTO melody_line VALUES ('Old', 0, 0, 100, 3, 1,"
                + " '{\"pos_list\":[10,40,30,80],\"note_list\":[72,65],\"dur_list\":[3,3]}', 1)");
        old.setVersion(1);
        old.close();

        MelodyLineActivity a = mainScreen();
        assertTrue(PatternDatabase.instance.upgraded);
        // Crotchet, the only pattern in the old file, becomes current, and the old row is marked
        // convert_v1 = 1.
        assertTrue(Settings.preferences.getBoolean("rebuild_pattern", false));
        assertEquals("Crotchet", a.currentPattern.title);
        Cursor c = PatternDatabase.database.rawQuery("select convert_v1 from melody_line", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();

        // Loads rowid 1 as if it were picked in the open screen, with request code 3.
        a.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("rowid", 1L));
        waitFor(() -> a.dirtyFlags == 0x20);
        float center = a.lineView.staffCenterY;
        // An old y is multiplied by lineGap / 20, then shifted by the staff centre less lines gaps
        // and a half gap, where lines is center / 20 capped at 7. A centre of 100 gives 5 lines,
        // and a centre of 300 gives 7.
        int lines = Math.min(7, (int) (center / 20));
        float expected = StaffView.lineGap / 20 * 80 + center - lines * StaffView.lineGap - StaffView.halfGap;
        assertEquals(expected, a.model.notes.get(1).pointY, 0.001f);
        // x is kept as stored, and the second note's pair in pos_list is (30, 80).
        assertEquals(30f, a.model.notes.get(1).pointX, 0f);
        assertEquals("[72, 65]", a.model.pitches.toString());
        assertEquals(100, Settings.getInstance(a).getBpm());
    }
}

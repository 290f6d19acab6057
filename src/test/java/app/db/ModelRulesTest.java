/*
 * Checks the rules under the screens: note lengths from duration codes and tempo, pattern parsing,
 * Settings storage and caching, PatternDatabase rows, and the pitches and heights StaffView gives
 * its lines. Each test starts from the singletons AppTest clears, so Settings and PatternDatabase
 * open fresh on the Robolectric application.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.midador.melodyline.AppTest;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ModelRulesTest extends AppTest {

    @Test
    public void durationsFollowTheBeatAndTiedCodesMatchTheirUntiedOnes() {
        Melody melody = new Melody(0, 0, 120, 0, new ArrayList<NoteEvent>());
        // At 120 bpm a crotchet (3) lasts 60000 / 120 = 500 ms and the whole note (1) four times
        // that, 2000 ms.
        assertEquals(2000f, melody.durationOf(1), 0f);
        assertEquals(500f, melody.durationOf(3), 0f);
        assertEquals(3000f, melody.durationOf(8), 0f);
        assertEquals(1750f, melody.durationOf(16), 0f);
        assertEquals(875f, melody.durationOf(17), 0f);
        // Tied code 26 lasts as long as its untied code 26 - 21 = 5.
        assertEquals(melody.durationOf(5), melody.durationOf(26), 0f);
        // Codes outside 1 to 42 last 0 ms.
        assertEquals(0f, melody.durationOf(0), 0f);
        assertEquals(0f, melody.durationOf(43), 0f);
        // Halving bpm doubles every length: code 3 goes from 500 to 1000 ms.
        melody.bpm = 60;
        assertEquals(1000f, melody.durationOf(3), 0f);
    }

    @Test
    public void patternCharactersParseToDurationCodes() {
        assertEquals(1, ScaleTable.parseDuration("A"));
        assertEquals(21, ScaleTable.parseDuration("U"));
        assertEquals(22, ScaleTable.parseDuration("a"));
        assertEquals(42, ScaleTable.parseDuration("u"));
        assertEquals(0, ScaleTable.parseDuration("Z"));
        assertEquals(0, ScaleTable.parseDuration("V"));
        // "DZcQ(" gives D 4, c 24 and Q 17; Z and the parenthesis parse to 0 and are left out.
        DurationPattern pattern = new DurationPattern("DZcQ(");
        assertEquals("[4, 24, 17]", pattern.parseNotes().toString());
        // The second call returns the same list though patternList changed, so parseNotes keeps
        // its first result.
        pattern.patternList = "A";
        assertEquals("[4, 24, 17]", pattern.parseNotes().toString());
        // An empty pattern gives null rather than an empty list.
        assertNull(new DurationPattern("").parseNotes());
    }

    @Test
    public void premiumFlagIsTheParityOfTheStoredTimeAndValuesAreCached() {
        Context context = RuntimeEnvironment.getApplication();
        Settings settings = Settings.getInstance(context);
        assertFalse(settings.isGmjbActive());
        // Right after getInstance the stored gmjb value is odd, and odd reads as inactive;
        // setGmjbTime(true) and setGmjbTime(false) switch the reading both ways.
        assertEquals(1, Settings.preferences.getLong("gmjb", 0) % 2);
        settings.setGmjbTime(true);
        assertTrue(settings.isGmjbActive());
        settings.setGmjbTime(false);
        assertFalse(settings.isGmjbActive());

        assertEquals(120, settings.getBpm());
        // Writing straight to the preferences changes no answer: getBpm stays 120 and
        // getInstrument gives 2 rather than 130, so both come from values Settings already holds.
        Settings.preferences.edit().putInt("bpm", 90).putInt("instrument", 130).commit();
        assertEquals(120, settings.getBpm());
        assertEquals(2, settings.getInstrument());
        settings.setPattern(7);
        // setPattern writes through at once, stored as a long under "pattern".
        assertEquals(7, Settings.preferences.getLong("pattern", 0));
    }

    @Test
    public void patternRowsAreInsertedFoundAndRead() {
        PatternDatabase db = PatternDatabase.getInstance(RuntimeEnvironment.getApplication());
        DurationPattern pattern = new DurationPattern("CD");
        pattern.type = 2;
        long rowId = db.insertPattern(pattern);
        // insertPattern writes the new row id back into the pattern it was given.
        assertEquals(rowId, pattern.rowId);
        DurationPattern found = db.findPattern(rowId);
        assertEquals("CD 2", found.patternList + " " + found.type);
        // title was never set, so it comes back null; a row id with no row gives null too.
        assertNull(found.title);
        assertNull(db.findPattern(rowId + 1));

        pattern.patternList = "";
        db.insertPattern(pattern);
        // A pattern with an empty patternList is inserted, yet findPattern returns null for its
        // id.
        assertNull(db.findPattern(pattern.rowId));

        Cursor cursor = PatternDatabase.database.query("duration_pattern", PatternDatabase.columns,
                null, null, null, null, "rowid");
        // readRecord takes a cursor position: position 0 is the "CD" row, first by rowid, with a
        // positive timestamp, and position 2 gives null.
        assertEquals("CD", db.readRecord(0, cursor).patternList);
        assertTrue(db.readRecord(0, cursor).timestamp > 0);
        assertNull(db.readRecord(2, cursor));
        cursor.close();
    }

    /**
     * Lays out a 320-pixel-high staff with 20-pixel line gaps for the given clef and key, and
     * reports the entry count, the pitch of entry 16 and that entry's height.
     */
    static String middleLine(int clef, int key) {
        StaffView staff = new StaffView(RuntimeEnvironment.getApplication(), clef, key);
        staff.viewHeight = 320;
        // lineGap and halfGap are static, so these values stay set for every StaffView after this
        // call, the one built later in this class included.
        StaffView.lineGap = 20;
        StaffView.halfGap = 10;
        staff.updateLinePositions();
        NoteEvent middle = staff.getLineYposList().get(16);
        return staff.getLineYposList().size() + ":" + middle.pitch + "@" + middle.lineY;
    }

    @Test
    public void staffLinesCarryTheKeysPitchesHalfAGapApart() {
        // Entry 16 is the middle of 33 and sits at 320 - 16 × 10 = 160. In clef 0 it is 71; key 7
        // raises it to 72 and key -1 lowers it to 70, while clef 1 gives 51 with key 4 and 49 with
        // key -4.
        assertEquals("33:71@160.0", middleLine(0, 0));
        assertEquals("33:72@160.0", middleLine(0, 7));
        assertEquals("33:70@160.0", middleLine(0, -1));
        assertEquals("33:51@160.0", middleLine(1, 4));
        assertEquals("33:49@160.0", middleLine(1, -4));

        StaffView staff = new StaffView(RuntimeEnvironment.getApplication(), 0, 2);
        staff.viewHeight = 320;
        staff.updateLinePositions();
        ArrayList<NoteEvent> lines = staff.getLineYposList();
        // D major: the F and C lines are sharp; the bottom entry sits on the view's bottom edge
        assertEquals(320f, lines.get(0).lineY, 0f);
        // Each entry sits halfGap above the one below it.
        assertEquals(lines.get(0).lineY - 10f, lines.get(1).lineY, 0f);
        // Above the middle pitch 71, entry 17 is 72 raised to 73, entry 19 is 76 left natural, and
        // entry 20 is 77 raised to 78.
        assertEquals(73, lines.get(17).pitch);
        assertEquals(76, lines.get(19).pitch);
        assertEquals(78, lines.get(20).pitch);
        // A second layout leaves the list fetched earlier at 33 entries, so it does not append.
        staff.updateLinePositions();
        assertEquals(33, lines.size());
    }
}

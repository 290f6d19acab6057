/*
 * Runs ExportMidiTask on the main screen with dots placed by hand and checks the pitches, lengths
 * and offset it leaves in the model. withDots spaces the dots 100 pixels apart from x 100 and sets
 * dirtyFlags, which a run clears to 0 as the first test checks; each test then sets playMode,
 * currentPattern and currentRowId as it needs. The cases are snapping dots to staff lines,
 * circular and random use of a pattern, and reloading a stored pattern by row.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import app.db.DurationPattern;
import app.db.NoteEvent;
import app.db.NotePoint;

import com.midador.melodyline.AppTest;
import com.midador.melodyline.MelodyLineActivity;

import org.junit.Test;

public class ExportRulesTest extends AppTest {

    static MelodyLineActivity withDots(float... ys) {
        MelodyLineActivity a = mainScreen();
        float x = 0;
        for (float y : ys) a.model.notes.add(new NotePoint(x += 100, y));
        a.dirtyFlags = 0x03;
        return a;
    }

    @Test
    public void dotsTakeTheNearestLineAndThoseOffTheStaffTheOuterLines() {
        // The 1000 dot lies below every line, so it takes the bottom line's pitch without further
        // setup.
        MelodyLineActivity a = withDots(0, 1000, 0, 0);
        NoteEvent bottom = a.model.lines.get(0);
        NoteEvent top = a.model.lines.get(a.model.lines.size() - 1);
        NoteEvent middle = a.model.lines.get(16);
        // 0.9 of a quarter gap below the middle line still snaps to entry 16, while 1.1 above it
        // on the next lines reaches entry 17, so the switch between lines falls between those
        // distances.
        a.model.notes.get(0).pointY = middle.lineY + app.db.StaffView.quarterGap * 0.9f;
        // 50 pixels above the top line is off the staff and takes the top line's pitch.
        a.model.notes.get(2).pointY = top.lineY - 50;
        a.model.notes.get(3).pointY = middle.lineY - app.db.StaffView.quarterGap * 1.1f;
        new ExportMidiTask(a).run();
        assertEquals("[" + middle.pitch + ", " + bottom.pitch + ", " + top.pitch + ", "
                + a.model.lines.get(17).pitch + "]", a.model.pitches.toString());
        assertEquals(0, a.dirtyFlags);
    }

    @Test
    public void circularModeCyclesThePatternAndTiedLengthsUseNoNote() {
        MelodyLineActivity a = withDots(100, 100, 100, 100);
        a.playMode = 1;
        a.currentPattern = new DurationPattern("CaDE");
        new ExportMidiTask(a).run();
        // a tied crotchet (22) joins the next length to the same note
        assertEquals("[3, 22, 4, 5, 3]", a.model.durations.toString());
        // The offset sums the lengths at 120 bpm: 500 for 3, 2000 for 22 which lasts as long as 1,
        // 250 for 4, 125 for 5 and 500 for the last 3, 3375 ms in all.
        assertEquals(500 + 2000 + 250 + 125 + 500, a.model.offset, 0.01f);

        // random mode only draws from the pattern, until every note has a length
        a.playMode = 0;
        // The first run left dirtyFlags at 0, so a flag is set again before the second run.
        a.dirtyFlags = 0x02;
        a.currentPattern = new DurationPattern("DE");
        new ExportMidiTask(a).run();
        // "DE" has no tied codes, so each dot gets exactly one length and four dots give four.
        assertEquals(4, a.model.durations.size());
        for (int d : a.model.durations) assertEquals(true, d == 4 || d == 5);
    }

    @Test
    public void anOldPatternListIsReloadedBeforeItsLengthsAreUsed() {
        MelodyLineActivity a = withDots(100, 100);
        a.playMode = 1;
        a.currentPattern = new DurationPattern("(C)");
        // currentRowId 2 names a stored pattern titled Quaver; the task loads it in place of
        // "(C)", and its lengths give both dots 4.
        a.currentRowId = 2;
        new ExportMidiTask(a).run();
        assertEquals("Quaver", a.currentPattern.title);
        assertEquals("[4, 4]", a.model.durations.toString());
    }
}

/*
 * Tests the rhythm pattern list and the pattern editor. rhythmScreen opens RhythmActivity from the
 * main menu, and editable reports whether edit and delete are offered. The list shows the seeded
 * patterns newest first: positions 0 to 3 are Simple, Semiquaver, Quaver and Crotchet, rowids 4
 * down to 1. A pick is saved by menu_done and read back by the main screen's onActivityResult.
 * Patterns made by duplicate or by the editor are stored with type 2 and can be edited.
 */
package com.midador.melodyline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.db.DurationPattern;
import app.db.PatternDatabase;
import app.db.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RhythmTest extends AppTest {

    static RhythmActivity rhythmScreen(MelodyLineActivity a) {
        a.findViewById(R.id.ib_menu).performClick();
        choosePopup(a, R.string.rhythm);
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RhythmActivity.class.getName(), intent.getComponent().getClassName());
        RhythmActivity rhythm = Robolectric.buildActivity(RhythmActivity.class, intent).setup().get();
        idle();
        return rhythm;
    }

    /**
     * Both callbacks run on a fresh RoboMenu each time, so visibility follows the current
     * selection. Edit and delete count only when both are visible.
     */
    static boolean editable(RhythmActivity rhythm) {
        RoboMenu menu = new RoboMenu(rhythm);
        rhythm.onCreateOptionsMenu(menu);
        rhythm.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.menu_edit).isVisible() && menu.findItem(R.id.menu_delete).isVisible();
    }

    @Test
    public void pickedPatternBecomesCurrentAndTheNextPlayUsesIt() throws Exception {
        MelodyLineActivity a = mainScreen();
        RhythmActivity rhythm = rhythmScreen(a);
        assertEquals(4, rhythm.adapter.getItemCount());
        assertEquals("DCDE", rhythm.adapter.getPattern(0).patternList);
        assertEquals(0, rhythm.selectedPosition);

        MelodyFileTest.pick(rhythm, 2);
        shadowOf(rhythm).clickMenuItem(R.id.menu_done);
        assertTrue(rhythm.isFinishing());
        // Quaver's rowid, 2, is saved as the current pattern when done is pressed.
        assertEquals(2, Settings.getInstance(a).getPattern());

        // Request code 2 with RESULT_CANCELED and no data still makes the main screen reload its
        // pattern from the settings.
        a.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertEquals("Quaver", a.currentPattern.title);
        played(a, 10, 100, 60, 140);
        // With Quaver current, every played note gets duration 4.
        for (int d : a.model.durations) assertEquals(4, d);
    }

    @Test
    public void duplicateAddAndDeleteOwnPatterns() throws Exception {
        RhythmActivity rhythm = rhythmScreen(mainScreen());
        // Seeded Simple is selected, and edit and delete stay hidden for it.
        assertFalse(editable(rhythm));

        MelodyFileTest.pick(rhythm, 3);
        // Duplicating Crotchet at position 3 puts the copy at position 0. The selection index then
        // shifts from 3 to 4 and stays on Crotchet.
        shadowOf(rhythm).clickMenuItem(R.id.menu_duplicate);
        assertEquals(5, rhythm.adapter.getItemCount());
        assertEquals(4, rhythm.selectedPosition);
        DurationPattern copy = PatternDatabase.instance.findPattern(rhythm.adapter.getRowId(0));
        assertEquals("C 2", copy.patternList + " " + copy.type);

        // five shown: adding more needs premium
        shadowOf(rhythm).clickMenuItem(R.id.menu_add);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(rhythm.getString(R.string.premium_detail3), message.getText().toString());

        MelodyFileTest.pick(rhythm, 0);
        assertTrue(editable(rhythm));
        shadowOf(rhythm).clickMenuItem(R.id.menu_edit);
        Intent edit = shadowOf(rhythm).getNextStartedActivityForResult().intent;
        EditPatternActivity editor = Robolectric.buildActivity(EditPatternActivity.class, edit).setup().get();
        assertEquals("C", ((EditText) editor.findViewById(R.id.et_note)).getText().toString());
        editor.findViewById(R.id.bt_n8).performClick();
        // n8 adds D, as in the seeded Quaver, so C becomes CD.
        editor.findViewById(R.id.bt_ok).performClick();
        // The editor's result is passed in by hand with request code 7 for edit. The count stays
        // at 5, so the row is changed in place.
        rhythm.onActivityResult(7, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("CD", rhythm.adapter.getPattern(0).patternList);
        assertEquals(5, rhythm.adapter.getItemCount());

        shadowOf(rhythm).clickMenuItem(R.id.menu_delete);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Deleting the copy leaves four rows, so add is allowed again.
        assertEquals(4, rhythm.adapter.getItemCount());

        shadowOf(rhythm).clickMenuItem(R.id.menu_add);
        Intent add = shadowOf(rhythm).getNextStartedActivityForResult().intent;
        editor = Robolectric.buildActivity(EditPatternActivity.class, add).setup().get();
        editor.findViewById(R.id.bt_n16).performClick();
        editor.findViewById(R.id.bt_ok).performClick();
        // Request code 6 is used for add. n16 gave E, as in the seeded Semiquaver, and the new
        // pattern is listed first.
        rhythm.onActivityResult(6, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("E", rhythm.adapter.getPattern(0).patternList);
        assertEquals(1, rhythm.selectedPosition);
    }

    @Test
    public void noteKeysBuildThePatternAndTypingIsKeptOut() {
        EditPatternActivity editor = Robolectric.buildActivity(EditPatternActivity.class).setup().get();
        EditText text = editor.findViewById(R.id.et_note);
        int[] keys = {R.id.bt_n4, R.id.bt_dot, R.id.bt_n8, R.id.bt_dot2, R.id.bt_n1, R.id.bt_more, R.id.bt_n2,
            R.id.bt_bar, R.id.bt_left, R.id.bt_del, R.id.bt_right, R.id.bt_n64};
        for (int key : keys) editor.findViewById(key).performClick();
        assertEquals("CKOZg", text.getText().toString());

        // Text appended in code is dropped, so only the keys can change the field.
        text.getText().append("x");
        assertEquals("CKOZg", text.getText().toString());
        // A tap on the field must not raise the soft keyboard, so the on-screen keys stay the only
        // input.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        InputMethodManager ime = (InputMethodManager) editor.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertFalse(shadowOf(ime).isSoftInputVisible());

        editor.findViewById(R.id.bt_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        DurationPattern saved = PatternDatabase.instance.findPattern(
                shadowOf(editor).getResultIntent().getLongExtra("rowid", 0));
        assertEquals("CKOZg 2", saved.patternList + " " + saved.type);

        EditPatternActivity bars = Robolectric.buildActivity(EditPatternActivity.class).setup().get();
        bars.findViewById(R.id.bt_bar).performClick();
        bars.findViewById(R.id.bt_more).performClick();
        bars.findViewById(R.id.bt_n4).performClick();
        bars.findViewById(R.id.bt_ok).performClick();
        // With only bar, more and n4 pressed, OK refuses with no_note_input, cancels and closes,
        // so a caller gets nothing.
        assertEquals(bars.getString(R.string.no_note_input), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bars).getResultCode());
        assertTrue(bars.isFinishing());
    }
}

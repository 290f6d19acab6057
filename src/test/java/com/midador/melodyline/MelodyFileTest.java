/*
 * Drives the main screen's file menu to save, reopen, rename, delete and export melodies. It
 * checks the results in the melody_line table through PatternDatabase.database and in the MIDI
 * files that get written. fileMenu is the way into every action, and save waits for the saved
 * toast. openScreen builds the OpenActivity the main screen asked for, pick clicks one list row,
 * and that screen's result goes back to the main screen through a hand call to onActivityResult.
 * Without setGmjbTime(true) a second save or an export is refused with a premium dialog, so tests
 * that need two rows set it first.
 */
package com.midador.melodyline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.PatternDatabase;
import app.db.Settings;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MelodyFileTest extends AppTest {

    /**
     * Grants the storage permission on the shadow application before each click, so every menu
     * entry runs with it already granted.
     */
    static void fileMenu(MelodyLineActivity a, int entry) {
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.ib_file).performClick();
        choosePopup(a, entry);
    }

    static void save(MelodyLineActivity a) throws Exception {
        // Clears earlier toasts first. Otherwise, after a first save, the saved text would still
        // be the latest toast and a second save would return before it finished.
        ShadowToast.reset();
        fileMenu(a, R.string.save);
        waitFor(() -> a.getString(R.string.saved).equals(ShadowToast.getTextOfLatestToast()));
    }

    static long count(String table) {
        return android.database.DatabaseUtils.queryNumEntries(PatternDatabase.database, table);
    }

    @Test
    public void saveStoresTheMelodyAndASecondSaveNeedsPremium() throws Exception {
        MelodyLineActivity a = played(mainScreen(), 10, 100, 60, 140);
        save(a);
        Cursor c = PatternDatabase.database.rawQuery(
                "select clef, key, bpm, instrument, melody_datas, convert_v1 from melody_line", null);
        c.moveToFirst();
        // Column 4 is left out here because it is the JSON read below, and convert_v1 is 0 for a
        // newly saved row.
        assertEquals("0 0 120 0 0", c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " "
                + c.getInt(3) + " " + c.getInt(5));
        JSONObject json = new JSONObject(c.getString(4));
        c.close();
        // JSONArray prints no space after commas while List.toString uses ", ", so the replace
        // makes the two comparable: [60,62] becomes [60, 62].
        assertEquals(a.model.pitches.toString(), json.getJSONArray("note_list").toString().replace(",", ", "));
        // pos_list holds two numbers per note, an x and a y, so three notes give six entries.
        assertEquals(a.model.notes.size() * 2, json.getJSONArray("pos_list").length());

        fileMenu(a, R.string.save);
        idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.premium_detail4), message.getText().toString());
        assertEquals(1, count("melody_line"));
    }

    /**
     * Robolectric only records the started intent, so the OpenActivity is built from it here.
     * getNextStartedActivityForResult also takes the intent off the queue, so each call sees the
     * next start. The idle lets the list load.
     */
    static OpenActivity openScreen(MelodyLineActivity a) {
        fileMenu(a, R.string.open);
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(OpenActivity.class.getName(), intent.getComponent().getClassName());
        OpenActivity open = Robolectric.buildActivity(OpenActivity.class, intent).setup().get();
        idle();
        return open;
    }

    static void pick(Activity screen, int position) {
        // Idles first so the RecyclerView has laid out its rows, because
        // findViewHolderForAdapterPosition gives null for a row that is not laid out and the click
        // would then throw. Rhythm rows use rb_pattern and the other lists use rb_name.
        idle();
        RecyclerView list = screen.findViewById(R.id.rv_list);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(
                screen instanceof RhythmActivity ? R.id.rb_pattern : R.id.rb_name).performClick();
    }

    @Test
    public void openListsNewestFirstAndLoadsThePickedMelody() throws Exception {
        MelodyLineActivity a = mainScreen();
        Settings.getInstance(a).setGmjbTime(true);
        played(a, 10, 100, 60, 140);
        save(a);
        String firstPitches = a.model.pitches.toString();
        int firstDots = a.model.notes.size();
        a.findViewById(R.id.ib_clear).performClick();
        played(a, 10, 200, 100, 210, 200, 220);
        save(a);
        // Changes only the first melody's row, so after loading it the clef, bpm and instrument
        // can only have come from that row and not from the settings in effect.
        PatternDatabase.database.execSQL("update melody_line set clef = 1, bpm = 90, instrument = 5 where rowid = 1");

        OpenActivity open = openScreen(a);
        assertEquals(2, open.adapter.getItemCount());
        // The list is newest first, so position 0 is rowid 2, the second save.
        assertEquals(2, open.adapter.getRowId(0));

        shadowOf(open).clickMenuItem(R.id.menu_open);
        assertEquals(open.getString(R.string.please_select), ShadowToast.getTextOfLatestToast());

        pick(open, 1);
        shadowOf(open).clickMenuItem(R.id.menu_open);
        assertEquals(Activity.RESULT_OK, shadowOf(open).getResultCode());
        Intent result = shadowOf(open).getResultIntent();
        assertEquals(1, result.getLongExtra("rowid", 0));

        // Passes OpenActivity's result in by hand with request code 3, the code this test uses for
        // opening.
        a.onActivityResult(3, Activity.RESULT_OK, result);
        waitFor(() -> a.dirtyFlags == 0x20);
        assertEquals(firstDots, a.model.notes.size());
        assertEquals(firstPitches, a.model.pitches.toString());
        Settings settings = Settings.getInstance(a);
        assertEquals("1 90 5", settings.getClef() + " " + settings.getBpm() + " " + settings.getInstrument());
        assertEquals(1, a.lineView.clefType);

        a.findViewById(R.id.ib_play).performClick();
        waitFor(() -> a.mediaPlayer.isPlaying());
        // Playing writes mltemp.mid in the files dir. In its parsed events, event 3's third field
        // carries the instrument. tempo gives microseconds per quarter note: 60000000 / 90 =
        // 666666 for 90 bpm.
        List<int[]> events = midiEvents(new File(a.getFilesDir(), "mltemp.mid"));
        assertEquals(5, events.get(3)[2]);
        assertEquals(60000000 / 90, tempo(events));
        // firstPitches reads like "[60, 62]", so split(",")[0] is "[60" and substring(1) leaves
        // "60", the first note's pitch, expected in event 6.
        assertEquals(firstPitches.split(",")[0].substring(1), String.valueOf(events.get(6)[2]));
    }

    @Test
    public void renameAndDeleteASavedMelody() throws Exception {
        MelodyLineActivity a = mainScreen();
        Settings.getInstance(a).setGmjbTime(true);
        played(a, 10, 100, 60, 140);
        save(a);
        save(a);
        OpenActivity open = openScreen(a);

        // Newest first, so position 0 is rowid 2, the row checked after the rename.
        pick(open, 0);
        shadowOf(open).clickMenuItem(R.id.menu_title);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_title)).setText("Tune");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Cursor c = PatternDatabase.database.rawQuery("select title from melody_line where rowid = 2", null);
        c.moveToFirst();
        assertEquals("Tune", c.getString(0));
        c.close();
        assertEquals("Tune", open.adapter.getMelodyLine(0).title);

        // an empty name is stored as an empty title, shown as untitled when deleting
        shadowOf(open).clickMenuItem(R.id.menu_title);
        EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.et_title);
        assertEquals("Tune", field.getText().toString());
        field.setText("");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", open.adapter.getMelodyLine(0).title);

        shadowOf(open).clickMenuItem(R.id.menu_delete);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        assertEquals(open.getString(R.string.no_title), title.getText().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count("melody_line"));
        assertEquals(1, open.adapter.getItemCount());
        assertEquals(-1, open.selectedPosition);
    }

    @Test
    public void exportNeedsPremiumThenWritesTheMidiFile() throws Exception {
        MelodyLineActivity a = played(mainScreen(), 10, 100, 60, 140);
        fileMenu(a, R.string.export_midi);
        idle();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent info = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertTrue(info.getBooleanExtra("buy_premium", false));

        Settings.getInstance(a).setGmjbTime(true);
        fileMenu(a, R.string.export_midi);
        // The dialog holding tv_file may not be up at once, so the test polls for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_file) != null);
        String name = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_file)).getText().toString();
        // The name is six dot-separated digit groups of 4, 2, 2, 2, 2 and 2 digits ending in .mid,
        // and the file lies under MelodyLine on external storage.
        assertTrue(name, name.matches("\\d{4}\\.\\d\\d\\.\\d\\d\\.\\d\\d\\.\\d\\d\\.\\d\\d\\.mid"));
        File file = new File(Environment.getExternalStorageDirectory(), "MelodyLine/" + name);
        List<int[]> events = midiEvents(file);
        // Seven events plus six per pitch, so two pitches give 7 + 12 = 19.
        assertEquals(7 + 6 * a.model.pitches.size(), events.size());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        fileMenu(a, R.string.export_midi);
        assertEquals(a.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
    }
}

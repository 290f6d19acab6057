/*
 * Drives the main screen end to end: drawing a stroke, playing it through a MIDI file and the
 * media player, looping and stopping, switching modes and clearing. The play test rebuilds the
 * expected pitches from the recorded dots and the staff lines, then reads the written file back
 * through midiEvents. Each test starts from mainScreen, so the staff lines exist before any
 * stroke.
 */
package com.midador.melodyline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;

import app.db.NoteEvent;
import app.db.NotePoint;
import app.db.Sizes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DrawPlayTest extends AppTest {

    @Test
    public void strokeRecordsDotsAndEnablesButtons() {
        MelodyLineActivity a = mainScreen();
        // Play starts disabled while nothing is drawn.
        assertFalse(a.findViewById(R.id.ib_play).isEnabled());
        stroke(a, 10, 100, 60, 120, 200, 60);
        // Three touch points give more than three dots, and the first dot keeps the first touch's
        // x.
        assertTrue(a.model.notes.size() > 3);
        assertEquals(10f, a.model.notes.get(0).pointX, 0f);
        // A stroke moves buttonState to 2, together with play, mode and clear becoming enabled.
        assertEquals(2, a.buttonState);
        assertTrue(a.findViewById(R.id.ib_play).isEnabled());
        assertTrue(a.findViewById(R.id.ib_mode).isEnabled());
        assertTrue(a.findViewById(R.id.ib_clear).isEnabled());
    }

    @Test
    public void playWritesMidiFromStaffAndPatternThenStopsAndReplays() throws Exception {
        MelodyLineActivity a = mainScreen();
        stroke(a, 10, 100, 60, 140);
        ImageButton play = a.findViewById(R.id.ib_play);
        play.performClick();
        assertTrue(a.playing);
        waitFor(() -> a.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, a.progressView.getVisibility());

        // each dot takes the pitch of the staff line at its height
        List<Integer> expected = new ArrayList<>();
        NotePoint last = null;
        for (NotePoint p : a.model.notes) {
            // The expected list skips a dot within minDeltaX and minDeltaY of the last kept one,
            // and the assertion below requires the played pitches to do the same.
            if (last != null && Math.abs(p.pointX - last.pointX) <= Sizes.minDeltaX
                    && Math.abs(p.pointY - last.pointY) <= Sizes.minDeltaY) continue;
            last = p;
            float y = p.pointY;
            int pitch = 0;
            float best = Float.MAX_VALUE;
            for (NoteEvent line : a.model.lines) {
                // The strict < keeps the first of two equally near lines, the one earlier in the
                // list.
                if (Math.abs(line.lineY - y) < best) {
                    best = Math.abs(line.lineY - y);
                    pitch = line.pitch;
                }
            }
            expected.add(pitch);
        }
        assertEquals(expected, a.model.pitches);
        // the current pattern, Simple "DCDE", drawn at random: quavers, crotchets, semiquavers
        for (int d : a.model.durations) assertTrue(d == 3 || d == 4 || d == 5);

        List<int[]> events = midiEvents(new File(a.getFilesDir(), "mltemp.mid"));
        assertEquals(0xC0, events.get(3)[1]);
        assertEquals(a.instrument, events.get(3)[2]);
        assertEquals(60000000 / 120, tempo(events));
        // Seven setup events plus six per note, as in MidiWriterTest.
        assertEquals(7 + 6 * a.model.pitches.size(), events.size());
        int[] first = events.get(6);
        assertEquals(a.model.pitches.get(0).intValue(), first[2]);
        int[] release = events.get(9);
        // The first note-off comes 1 tick short of the first length.
        assertEquals(app.midi.MidiWriter.ticksFor(a.model.durations.get(0)) - 1, release[0]);

        // loops while playing
        idleFor(2000);
        assertTrue(a.playing);
        assertTrue(a.mediaPlayer.isPlaying());

        play.performClick();
        assertFalse(a.playing);
        assertEquals(View.GONE, a.progressView.getVisibility());
        // Stopping switches to mode 2, replay, as the mode test below names it.
        assertEquals(2, a.playMode);

        // replay reuses the file
        long written = new File(a.getFilesDir(), "mltemp.mid").lastModified();
        // Moving lastModified back 5 s and finding it unchanged after the next play shows the file
        // was not written again.
        new File(a.getFilesDir(), "mltemp.mid").setLastModified(written - 5000);
        play.performClick();
        waitFor(() -> a.mediaPlayer.isPlaying());
        assertEquals(written - 5000, new File(a.getFilesDir(), "mltemp.mid").lastModified());
    }

    @Test
    public void modeCyclesAsButtonsAllowAndClearWipesTheDrawing() throws Exception {
        MelodyLineActivity a = mainScreen();
        ImageButton mode = a.findViewById(R.id.ib_mode);
        stroke(a, 10, 100, 60, 140);
        mode.performClick();
        // Before any play, clicks go to 1 and then back to 0.
        assertEquals(1, a.playMode);
        mode.performClick();
        assertEquals(0, a.playMode);

        // after a stop: replay, then random, circular, replay
        a.findViewById(R.id.ib_play).performClick();
        waitFor(() -> a.mediaPlayer.isPlaying());
        a.findViewById(R.id.ib_play).performClick();
        assertEquals(2, a.playMode);
        mode.performClick();
        assertEquals(0, a.playMode);
        mode.performClick();
        assertEquals(1, a.playMode);
        mode.performClick();
        assertEquals(2, a.playMode);

        a.findViewById(R.id.ib_clear).performClick();
        assertTrue(a.model.notes.isEmpty());
        assertFalse(a.findViewById(R.id.ib_play).isEnabled());
        assertFalse(mode.isEnabled());
        assertFalse(a.findViewById(R.id.ib_clear).isEnabled());
    }
}

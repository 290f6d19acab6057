/*
 * Tests MidiWriter: the variable-length numbers it writes for deltas, the events of a saved file,
 * and how notes pair with durations. The saved file is read back through AppTest.midiEvents, which
 * also checks the header, so each event is compared as {delta, status, data...}.
 */
package app.midi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midador.melodyline.AppTest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MidiWriterTest extends AppTest {

    static ArrayList<Integer> list(Integer... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    @Test
    public void variableLengthDeltasUseSevenBitsPerByte() {
        byte[] buffer = new byte[4];
        assertEquals(1, MidiWriter.writeVarLength(0, buffer, 0));
        assertEquals(0, buffer[0]);
        // 480 is 3 × 128 + 96: the high group 3 goes first with the continuation bit, 0x83 or -125
        // as a signed byte, then 96 without it.
        assertEquals(2, MidiWriter.writeVarLength(480, buffer, 0));
        assertEquals("[-125, 96]", Arrays.toString(Arrays.copyOf(buffer, 2)));
        // 0x4000 is 1 × 128 × 128, so it needs three groups: 0x81, 0x80 and 0x00.
        assertEquals(3, MidiWriter.writeVarLength(0x4000, buffer, 0));
        assertEquals("[-127, -128, 0]", Arrays.toString(Arrays.copyOf(buffer, 3)));
        // 0x0FFFFFFF has 28 set bits, the most four seven-bit groups hold.
        assertEquals(4, MidiWriter.writeVarLength(0x0FFFFFFF, buffer, 0));
        assertEquals("[-1, -1, -1, 127]", Arrays.toString(buffer));
    }

    @Test
    public void fileHoldsSetupEventsAndAChordPerNoteWithTiedLengths() throws Exception {
        MidiWriter writer = new MidiWriter(RuntimeEnvironment.getApplication());
        // addTrack's arguments show up in the events below: -2 in the key signature, where 254 is
        // -2 as a byte, 100 as the tempo 60,000,000 / 100 = 600000 microseconds per crotchet, and
        // 19 as the program number.
        writer.addTrack(-2, 100, 19);
        // a tied whole note runs into the quaver that ends it; the last note keeps its tied length
        writer.addNotes(list(72, 60, 64), list(22, 4, 3, 23));
        assertTrue(writer.saveMidi(null, false));
        List<int[]> events = midiEvents(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mltemp.mid"));

        // A 4/4 time signature: numerator 4, denominator 2 to the power 2, then 24 and 8.
        assertEquals("[0, 255, 88, 4, 2, 24, 8]", Arrays.toString(events.get(0)));
        assertEquals("[0, 255, 89, 254, 0]", Arrays.toString(events.get(1)));
        assertEquals(600000, tempo(events));
        assertEquals("[0, 192, 19]", Arrays.toString(events.get(3)));
        // Controller 7 at 127 and controller 10 at 64 set channel volume to full and pan to the
        // centre.
        assertEquals("[0, 176, 7, 127]", Arrays.toString(events.get(4)));
        assertEquals("[0, 176, 10, 64]", Arrays.toString(events.get(5)));

        // 72 and the notes 4 and 8 below it, after the tied whole note's 1920 ticks
        assertEquals("[1921, 144, 72, 127]", Arrays.toString(events.get(6)));
        assertEquals("[0, 144, 68, 127]", Arrays.toString(events.get(7)));
        assertEquals("[0, 144, 64, 127]", Arrays.toString(events.get(8)));
        // Note-offs are note-ons with velocity 0; the quaver's chord ends 239 ticks after it
        // starts.
        assertEquals("[239, 144, 72, 0]", Arrays.toString(events.get(9)));
        assertEquals("[0, 144, 64, 0]", Arrays.toString(events.get(11)));
        // Each note starts 1 tick after the previous one ends and ends 1 tick short of its length:
        // the crotchet 60 takes 1 + 479 = 480 ticks.
        assertEquals("[1, 144, 60, 127]", Arrays.toString(events.get(12)));
        assertEquals("[479, 144, 60, 0]", Arrays.toString(events.get(15)));
        // The last note, 64, takes the tied code 23 with no code after it to join.
        assertEquals("[961, 144, 64, 127]", Arrays.toString(events.get(18)));
        assertEquals("[959, 144, 64, 0]", Arrays.toString(events.get(21)));
        assertEquals("[1, 255, 47]", Arrays.toString(events.get(24)));
        // Seven setup events, end of track included, plus six per note: 7 + 3 × 6 = 25.
        assertEquals(25, events.size());
    }

    @Test
    public void notesPairWithDurationsUntilTheShorterListEnds() {
        MidiWriter writer = new MidiWriter(RuntimeEnvironment.getApplication());
        writer.addTrack(0, 120, 0);
        // Three pitches meet one duration, so only 60 is written: 7 + 6 events.
        writer.addNotes(list(60, 62, 64), list(3));
        assertEquals(7 + 6, writer.song.tracks.get(0).events.size());
        assertEquals(480, MidiWriter.ticksFor(3));
        // Tied code 42 gives 52 ticks; code 15 gives 3360, seven times the 480 of a crotchet.
        assertEquals(52, MidiWriter.ticksFor(42));
        assertEquals(3360, MidiWriter.ticksFor(15));
    }
}

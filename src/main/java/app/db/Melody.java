/*
 * Holds one melody: its clef, key, tempo and instrument, the points drawn for it, and lists of
 * pitches and durations. durationOf turns a note symbol into milliseconds at the melody's tempo.
 */
package app.db;

import java.util.ArrayList;

public class Melody {

    public String title;

    public int clef;
    public int key;
    public int bpm;
    public int instrument;

    public float offset;

    // 1 when the points were saved in the version 1 layout and are rescaled on load
    public int convertV1;

    // Cleared with the pitches and durations on every stroke
    public ArrayList<Integer> cache;

    /**
     * Drawn dot positions; hasNotes is true once any is present.
     */
    public ArrayList<NotePoint> notes;
    public ArrayList<Integer> pitches;
    public ArrayList<Integer> durations;
    public ArrayList<NoteEvent> lines;

    /**
     * Minimum x and y spacing between points that become notes.
     */
    public Sizes layout;

    /**
     * The note, pitch and duration lists start empty; lines is kept as passed in.
     */
    public Melody(int clef, int key, int bpm, int instrument, ArrayList<NoteEvent> lines) {
        this.clef = clef;
        this.key = key;

        this.bpm = bpm;
        this.instrument = instrument;

        this.lines = lines;

        notes = new ArrayList<NotePoint>();
        pitches = new ArrayList<Integer>();
        durations = new ArrayList<Integer>();

        this.offset = 0.0f;

        layout = new Sizes();
    }

    public boolean hasNotes() {
        return notes.size() > 0;
    }

    public final float durationOf(int noteSymbol) {
        // One beat in milliseconds: at 120 bpm d1 is 500, so symbol 1 gives 2000, symbol 3 gives
        // 500 and symbol 10 gives 750. The division is in float, so bpm 0 gives infinity instead
        // of throwing.
        float d1 = 60000.0f / bpm;

        // symbols 22 to 42 take the same lengths as 1 to 21
        switch (noteSymbol) {
            case 1: case 22: return d1 * 4.0f;
            case 2: case 23: return d1 * 2.0f;
            case 3: case 24: return d1;
            case 4: case 25: return d1 / 2.0f;
            case 5: case 26: return d1 / 4.0f;
            case 6: case 27: return d1 / 8.0f;
            case 7: case 28: return d1 / 16.0f;

            // dotted
            case 8: case 29: return d1 * 2.0f + d1 * 4.0f;
            case 9: case 30: return d1 * 2.0f + d1;
            case 10: case 31: return d1 / 2.0f + d1;
            case 11: case 32: return d1 / 4.0f + d1 / 2.0f;
            case 12: case 33: return d1 / 8.0f + d1 / 4.0f;
            case 13: case 34: return d1 / 16.0f + d1 / 8.0f;
            case 14: case 35: return d1 / 32.0f + d1 / 16.0f;

            // double-dotted
            case 15: case 36: return d1 * 2.0f + d1 * 4.0f + d1;
            case 16: case 37: return d1 / 2.0f + (d1 * 2.0f + d1);
            case 17: case 38: return d1 / 4.0f + (d1 / 2.0f + d1);
            case 18: case 39: return d1 / 8.0f + (d1 / 4.0f + d1 / 2.0f);
            case 19: case 40: return d1 / 16.0f + (d1 / 8.0f + d1 / 4.0f);
            case 20: case 41: return d1 / 32.0f + (d1 / 16.0f + d1 / 8.0f);
            case 21: case 42: return d1 / 64.0f + (d1 / 32.0f + d1 / 16.0f);
        }

        // Symbols outside 1 to 42 last 0 ms.
        return 0.0f;
    }
}

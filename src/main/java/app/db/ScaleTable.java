/*
 * Turns pattern characters into duration codes and builds, once when the class loads, the pitch
 * tables StaffView uses: the white keys of a piano in the natural scale, in each key of one to
 * seven sharps or flats, and a run of chord roots. Every table is a public array filled in a
 * static initializer, so it is complete before any caller reads it.
 */
package app.db;

/**
 * Pattern characters and the scales that StaffView lays over the staff.
 */
public class ScaleTable {

    /**
     * 'A'..'U' give the duration codes 1..21 and 'a'..'u' the tied codes 22..42. Anything else,
     * such as the bar 'Z', gives 0.
     */
    public static int parseDuration(String c) {
        // Only the first character counts; an empty string throws StringIndexOutOfBoundsException.
        char ch = c.charAt(0);
        // For example 'D' gives 'D' - 'A' + 1 = 4 and 'c' gives 'c' - 'a' + 22 = 24, so each tied
        // code is its untied code plus 21.
        if ('A' <= ch && ch <= 'U') return ch - 'A' + 1;
        if ('a' <= ch && ch <= 'u') return ch - 'a' + 22;
        return 0;
    }

    // Sharpened letters in key signature order: F C G D A E B; flattened: B E A D G C F
    private static final String SHARP_ORDER = "FCGDAEB";
    private static final String FLAT_ORDER = "BEADGCF";

    /** Ascending MIDI pitches of the white keys of a piano, A0 (21) to C8 (108), in a key. */
    private static int[] scale(int sharps, int flats) {
        String letters = "CDEFGAB";
        int[] steps = {0, 2, 4, 5, 7, 9, 11};
        // 52 is the number of white keys from A0 to C8: A and B of octave 0, seven in each octave
        // from 1 to 7, and C8, so count never passes the array's end.
        int[] pitches = new int[52];
        int count = 0;
        for (int octave = 0; octave <= 8; octave++) {
            for (int i = 0; i < 7; i++) {
                int natural = 12 + octave * 12 + steps[i];
                // The range test uses the natural pitch, so the same 52 keys are kept in every
                // key; with three flats A0 stays in and becomes 20.
                if (natural < 21 || natural > 108) continue;
                char letter = letters.charAt(i);
                int pitch = natural;
                // An index below the count picks the first letters of each order: with two sharps
                // F (index 0) and C (1) are raised and G (2) is not.
                if (SHARP_ORDER.indexOf(letter) < sharps) pitch++;
                if (FLAT_ORDER.indexOf(letter) < flats) pitch--;
                pitches[count++] = pitch;
            }
        }
        return pitches;
    }

    public static final int[] naturalScale = scale(0, 0);
    // sharpKeys[k - 1] and flatKeys[k - 1] hold the scale with k sharps or k flats
    public static final int[][] sharpKeys = new int[7][];
    public static final int[][] flatKeys = new int[7][];

    static {
        for (int k = 1; k <= 7; k++) {
            sharpKeys[k - 1] = scale(k, 0);
            flatKeys[k - 1] = scale(0, k);
        }
    }

    /** Chord roots a semitone apart, C3 (48) to G#5 (80). */
    public static final int[] chords = new int[33];

    static {
        for (int i = 0; i < chords.length; i++) {
            // Entry i is 48 + i, so the 33 entries run from 48 to 80.
            chords[i] = 48 + i;
        }
    }
}

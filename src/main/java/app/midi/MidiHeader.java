/*
 * Holds the track count, which saveMidi resets from the track list size.
 */
package app.midi;

public class MidiHeader {
    public short trackCount = 0;
}

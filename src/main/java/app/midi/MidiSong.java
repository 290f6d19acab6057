/*
 * Groups one header with the ordered list of tracks that saveMidi writes out.
 */
package app.midi;

import java.util.ArrayList;

public class MidiSong {
    public MidiHeader header;
    public ArrayList<MidiTrack> tracks = new ArrayList<MidiTrack>();

    public MidiSong() {
        this.header = new MidiHeader();
    }
}

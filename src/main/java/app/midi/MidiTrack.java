/*
 * Pairs a track's event list with a chunk whose length saveMidi fills before writing.
 */
package app.midi;

import java.util.ArrayList;

public class MidiTrack {
    public TrackChunk chunk;
    public ArrayList<MidiEvent> events;

    public MidiTrack() {
        this.chunk = new TrackChunk();
        this.events = new ArrayList<>();
    }
}

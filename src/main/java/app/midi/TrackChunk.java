/*
 * Holds a track chunk's byte length, set by getTrackLength before saveMidi writes it.
 */
package app.midi;

public class TrackChunk {
    public int length;
}

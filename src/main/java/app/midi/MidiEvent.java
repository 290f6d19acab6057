/*
 * Holds one track event: delta ticks, status byte, meta type and data bytes.
 */
package app.midi;

public class MidiEvent {
    public byte[] data;
    public int deltaTime;
    public byte metaType;
    public byte status;
}

/*
 * Builds a Standard MIDI File in memory and writes it to storage. addTrack appends a track holding
 * setup events and a closing end-of-track event. addNotes then inserts chord events just before
 * that closing event in the first track, so addTrack must run before addNotes. saveMidi writes the
 * header and then each track chunk, taking the chunk length from getTrackLength and the bytes from
 * writeEvents. Those two walk the events by the same rules and must stay in step, or the stated
 * length will not match the bytes written.
 */
package app.midi;

import android.content.Context;
import android.util.Log;

import app.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MidiWriter {
    /**
     * Goes into the second data byte of each chord note-on that addNotes builds, which in a
     * note-on is the velocity; addTrack sets it to 127, and the releases put 0 there instead.
     */
    public int channel;
    /**
     * Only the internal branch of saveMidi uses it, through openFileOutput.
     */
    public Context context;
    /**
     * Starts with no tracks; every method here reads or fills this one song.
     */
    public MidiSong song = new MidiSong();

    /**
     * Adds a three-note chord for every note, inserted before the track's end-of-track event.
     * Durations 22..42 are tied values whose length is summed up to the next untied duration.
     */
    public void addNotes(ArrayList<Integer> notes, ArrayList<Integer> durations) {
        int tiedTicks;
        int noteCount = notes.size();
        int durationCount = durations.size();
        int noteIndex = 0;
        int durationIndex = 0;
        // Each pass uses one note and one or more durations, so the loop ends when either list
        // runs out; leftover notes or durations are ignored.
        while (noteIndex < noteCount && durationIndex < durationCount) {
            int nextIndex = durationIndex + 1;
            int duration = durations.get(durationIndex).intValue();
            int noteTicks = ticksFor(duration);
            // Codes outside 22..42 stand alone, with no lead-in, and the chord sounds for
            // noteTicks; code 1 gives a note-on at delta 1 and a release 1919 ticks later.
            if (22 > duration || duration > 42) {
                tiedTicks = 0;
            } else {
                // A tied code starts a chain: its ticks and those of each later code below 1 or
                // from 22 up are summed into tiedTicks, and the first code in 1..21 is consumed
                // and sets noteTicks. With durations [22, 5], tiedTicks is 1920, noteTicks is 120
                // and two durations are used. If the list ends first, noteTicks keeps the first
                // code's ticks, so [22, 23] gives 2880 and 1920.
                tiedTicks = noteTicks;
                while (nextIndex < durationCount) {
                    int afterIndex = nextIndex + 1;
                    duration = durations.get(nextIndex).intValue();
                    if (1 > duration || duration >= 22) {
                        tiedTicks = ticksFor(duration) + tiedTicks;
                        nextIndex = afterIndex;
                    } else {
                        noteTicks = ticksFor(duration);
                        nextIndex = afterIndex;
                        break;
                    }
                }
            }
            int note = notes.get(noteIndex).intValue();
            Log.d("Note", "note = " + note + ", " + tiedTicks + ", " + noteTicks);
            // Chords always go into the first track; get(0) throws on an empty list, so addTrack
            // must have run, and the null test only catches a stored null.
            MidiTrack midiTrack = this.song.tracks.get(0);
            if (midiTrack != null) {
                // note-on events for the chord
                MidiEvent midiEvent = new MidiEvent();
                // The chord starts tiedTicks + 1 ticks after the previous event, and the release
                // below comes noteTicks - 1 later, so the chord spans tiedTicks + noteTicks in
                // all; [22, 5] gives 1921 and then 119.
                midiEvent.deltaTime = tiedTicks + 1;
                // Status 0x90 is note-on on the first MIDI channel; the second and third note-ons
                // have delta 0, so all three start together.
                midiEvent.status = (byte) 0x90;
                byte[] data = new byte[2];
                midiEvent.data = data;
                data[0] = (byte) note;
                data[1] = (byte) this.channel;
                // Inserting at size() - 1 puts each event after the earlier chords and just ahead
                // of end-of-track, which therefore stays last; this needs a non-empty list.
                midiTrack.events.add(midiTrack.events.size() - 1, midiEvent);
                MidiEvent midiEvent2 = new MidiEvent();
                midiEvent2.deltaTime = 0;
                midiEvent2.status = (byte) 0x90;
                byte[] data2 = new byte[2];
                midiEvent2.data = data2;
                // The chord is the given note plus the notes 4 and 8 semitones below it.
                data2[0] = (byte) (note - 4);
                data2[1] = (byte) this.channel;
                midiTrack.events.add(midiTrack.events.size() - 1, midiEvent2);
                MidiEvent midiEvent3 = new MidiEvent();
                midiEvent3.deltaTime = 0;
                midiEvent3.status = (byte) 0x90;
                byte[] data3 = new byte[2];
                midiEvent3.data = data3;
                data3[0] = (byte) (note - 8);
                data3[1] = (byte) this.channel;
                midiTrack.events.add(midiTrack.events.size() - 1, midiEvent3);
                // note-on with velocity 0 ends the chord
                MidiEvent midiEvent4 = new MidiEvent();
                // The other two releases follow at delta 0, so all three notes stop together.
                midiEvent4.deltaTime = noteTicks - 1;
                midiEvent4.status = (byte) 0x90;
                byte[] data4 = new byte[2];
                midiEvent4.data = data4;
                data4[0] = (byte) note;
                data4[1] = 0;
                midiTrack.events.add(midiTrack.events.size() - 1, midiEvent4);
                MidiEvent midiEvent5 = new MidiEvent();
                midiEvent5.deltaTime = 0;
                midiEvent5.status = (byte) 0x90;
                byte[] data5 = new byte[2];
                midiEvent5.data = data5;
                data5[0] = (byte) (note - 4);
                data5[1] = 0;
                midiTrack.events.add(midiTrack.events.size() - 1, midiEvent5);
                MidiEvent midiEvent6 = new MidiEvent();
                midiEvent6.deltaTime = 0;
                midiEvent6.status = (byte) 0x90;
                byte[] data6 = new byte[2];
                midiEvent6.data = data6;
                data6[0] = (byte) (note - 8);
                data6[1] = 0;
                midiTrack.events.add(midiTrack.events.size() - 1, midiEvent6);
            }
            // Skips every duration the tie chain consumed; an untied code moves on by one.
            durationIndex = nextIndex;
            noteIndex++;
        }
    }

    /**
     * Returns false when the song is null, the external file cannot be opened, an event cannot be
     * written, or an IOException occurs; the stream is closed either way. The internal copy
     * always goes to mltemp.mid whatever the name, and MODE_PRIVATE replaces the file.
     */
    public final boolean saveMidi(String name, boolean external) {
        MidiSong midiSong = this.song;
        if (midiSong == null) {
            return false;
        }
        FileOutputStream stream = null;
        try {
            if (external) {
                // The name gets a .mid suffix; if FileUtil returns no file, the method returns
                // false before anything is written.
                File file = FileUtil.getExternalFile("MelodyLine", name.concat(".mid"));
                if (file != null) {
                    try {
                        stream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        Log.e("FileUtil", "error : getWritableStream");
                        stream = null;
                    }
                } else {
                    stream = null;
                }
                if (stream == null) {
                    return false;
                }
            } else {
                // openFileOutput can throw FileNotFoundException, an IOException, which the catch
                // below turns into false.
                stream = this.context.openFileOutput("mltemp.mid", Context.MODE_PRIVATE);
            }
            byte[] buffer = new byte[4];
            byte[] headerId = "MThd".getBytes();
            stream.write(headerId, 0, headerId.length);
            // The header chunk length is always 6: two bytes each for format, track count and
            // division.
            writeInt32(6, buffer, 0);
            stream.write(buffer, 0, 4);
            // Format 1: several tracks played at the same time.
            buffer[0] = 0;
            buffer[1] = 1;
            stream.write(buffer, 0, 2);
            // The count is reset from the list here, so the increment in addTrack does not decide
            // what is written; only its low byte goes out, after a 0 high byte.
            this.song.header.trackCount = (short) this.song.tracks.size();
            buffer[0] = 0;
            buffer[1] = (byte) this.song.header.trackCount;
            stream.write(buffer, 0, 2);
            // Division 0x01E0 is 480 ticks per quarter note, the unit of every value from
            // ticksFor, so 1920 ticks span four quarters.
            buffer[0] = 1;
            buffer[1] = (byte) 0xE0;
            stream.write(buffer, 0, 2);
            int trackIndex = 0;
            while (trackIndex < this.song.header.trackCount) {
                MidiTrack midiTrack = this.song.tracks.get(trackIndex);
                byte[] trackId = "MTrk".getBytes("US-ASCII");
                stream.write(trackId, 0, trackId.length);
                // The chunk length has to precede the events, so getTrackLength counts the bytes
                // writeEvents is about to write; a track holding only addTrack's events comes to
                // 36 bytes.
                midiTrack.chunk.length = getTrackLength(midiTrack.events);
                writeInt32(midiTrack.chunk.length, buffer, 0);
                stream.write(buffer, 0, 4);
                // Throwing sends the failure into the catch, which closes the stream before
                // returning false.
                if (!writeEvents(stream, midiTrack.events)) throw new IOException("error write : events");
                trackIndex++;
            }
            stream.close();
            return true;
        } catch (IOException e) {
            Log.e("MidiEditor", e.toString());
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    // the write has already failed
                }
            }
            return false;
        }
    }

    public MidiWriter(Context context) {
        this.context = context;
    }

    /** Writes a big-endian 32-bit value. */
    public static void writeInt32(int value, byte[] buffer, int offset) {
        // Takes the bytes from the highest down, so 6 becomes 00 00 00 06; the buffer needs four
        // bytes from offset.
        buffer[offset] = (byte) ((value >> 24) & 255);
        buffer[offset + 1] = (byte) ((value >> 16) & 255);
        buffer[offset + 2] = (byte) ((value >> 8) & 255);
        buffer[offset + 3] = (byte) (value & 255);
    }

    /** Encodes a MIDI variable-length quantity and returns the number of bytes used. */
    public static int writeVarLength(int value, byte[] buffer, int offset) {
        // Splits the value into four 7-bit groups; bits above 27 are dropped, so only values below
        // 2^28 are encoded whole.
        byte top = (byte) ((value >> 21) & 127);
        byte upper = (byte) ((value >> 14) & 127);
        byte middle = (byte) ((value >> 7) & 127);
        byte low = (byte) (value & 127);
        // Leading zero groups are skipped, and every byte but the last gets the 0x80 continuation
        // bit; 480 gives middle 3 and low 96, written as 0x83 0x60 with result 2, while 0 gives
        // one zero byte.
        if (top > 0) {
            buffer[offset] = (byte) (top | 128);
            buffer[offset + 1] = (byte) (upper | 128);
            buffer[offset + 2] = (byte) (middle | 128);
            buffer[offset + 3] = low;
            return 4;
        } else if (upper > 0) {
            buffer[offset] = (byte) (upper | 128);
            buffer[offset + 1] = (byte) (middle | 128);
            buffer[offset + 2] = low;
            return 3;
        } else if (middle <= 0) {
            buffer[offset] = low;
            return 1;
        } else {
            buffer[offset] = (byte) (middle | 128);
            buffer[offset + 1] = low;
            return 2;
        }
    }

    public static int ticksFor(int duration) {
        // Codes 1..7 halve from 1920 down to 30, 8..14 are 1.5 times those, and 15..21 are 1.75
        // times (52 is 52.5 truncated). Codes 3 and 24 have no branch and fall to the 480 default,
        // which fits the halving, and any other unlisted code also gives 480.
        if (duration == 1) {
            return 1920;
        }
        if (duration == 2) {
            return 960;
        }
        if (duration == 4) {
            return 240;
        }
        if (duration == 5) {
            return 120;
        }
        if (duration == 6) {
            return 60;
        }
        if (duration == 7) {
            return 30;
        }
        if (duration == 8) {
            return 2880;
        }
        if (duration == 9) {
            return 1440;
        }
        if (duration == 10) {
            return 720;
        }
        if (duration == 11) {
            return 360;
        }
        if (duration == 12) {
            return 180;
        }
        if (duration == 13) {
            return 90;
        }
        if (duration == 14) {
            return 45;
        }
        if (duration == 15) {
            return 3360;
        }
        if (duration == 16) {
            return 1680;
        }
        if (duration == 17) {
            return 840;
        }
        if (duration == 18) {
            return 420;
        }
        if (duration == 19) {
            return 210;
        }
        if (duration == 20) {
            return 105;
        }
        if (duration == 21) {
            return 52;
        }
        // Codes 22..42, the tied codes in addNotes, give the same ticks as the code 21 lower.
        if (duration == 22) {
            return 1920;
        }
        if (duration == 23) {
            return 960;
        }
        if (duration == 25) {
            return 240;
        }
        if (duration == 26) {
            return 120;
        }
        if (duration == 27) {
            return 60;
        }
        if (duration == 28) {
            return 30;
        }
        if (duration == 29) {
            return 2880;
        }
        if (duration == 30) {
            return 1440;
        }
        if (duration == 31) {
            return 720;
        }
        if (duration == 32) {
            return 360;
        }
        if (duration == 33) {
            return 180;
        }
        if (duration == 34) {
            return 90;
        }
        if (duration == 35) {
            return 45;
        }
        if (duration == 36) {
            return 3360;
        }
        if (duration == 37) {
            return 1680;
        }
        if (duration == 38) {
            return 840;
        }
        if (duration == 39) {
            return 420;
        }
        if (duration == 40) {
            return 210;
        }
        if (duration == 41) {
            return 105;
        }
        return duration == 42 ? 52 : 480;
    }

    /** Computes the byte length of the track's event data; 0 on an invalid event. */
    public final int getTrackLength(ArrayList<MidiEvent> events) {
        // Counts, per event, the delta's encoded size, a status byte and then a body sized by
        // event kind.
        if (events != null) {
            byte[] buffer = new byte[4];
            byte lastStatus = 0;
            int length = 0;
            for (MidiEvent midiEvent : events) {
                length += writeVarLength(midiEvent.deltaTime, buffer, 0);
                int status = midiEvent.status & 255;
                // writeEvents makes the same test, so the counted and written status bytes agree;
                // change both together.
                if (status != lastStatus || 128 > status || status >= 240) {
                    length++;
                }
                if (128 <= status) {
                    if (status < 240) {
                        byte[] data = midiEvent.data;
                        if (data != null && data.length > 0) {
                            // Channel events add their data bytes; an empty body adds nothing
                            // here, but writeEvents fails on it.
                            length += data.length;
                        }
                    } else if (status == 255) {
                        // Meta events add a type byte, then either a single zero length byte or an
                        // encoded length plus the data; the tempo event from addTrack counts 1 + 1
                        // + 1 + 1 + 3 = 7 bytes, and end-of-track counts 4.
                        length++;
                        byte[] data = midiEvent.data;
                        if (data == null || data.length <= 0) {
                            length++;
                        } else {
                            length = length + writeVarLength(data.length, buffer, 0) + midiEvent.data.length;
                        }
                    } else if (status != 240 && status != 247) {
                        // Status 0xF1 to 0xFE other than 0xF7 gives 0, as does any status below
                        // 0x80 in the else below; writeEvents rejects the same events, so saveMidi
                        // then fails.
                        return 0;
                    } else {
                        // Sysex events (0xF0, 0xF7) add nothing for empty data, unlike meta
                        // events.
                        byte[] data = midiEvent.data;
                        if (data != null && data.length > 0) {
                            length = length + writeVarLength(data.length, buffer, 0) + midiEvent.data.length;
                        }
                    }
                    lastStatus = midiEvent.status;
                } else {
                    return 0;
                }
            }
            return length;
        }
        // Null events count as 0 bytes, matching writeEvents, which writes nothing for them.
        return 0;
    }

    public void addTrack(int keySignature, int bpm, int program) {
        this.channel = 127;
        MidiTrack midiTrack = new MidiTrack();
        this.song.header.trackCount++;
        this.song.tracks.add(midiTrack);
        MidiEvent midiEvent = new MidiEvent();
        midiEvent.deltaTime = 0;
        midiEvent.status = (byte) 0xFF;
        // Time signature per the MIDI standard: 4/4 (numerator 4, denominator 2^2), 24 clocks per
        // metronome click and eight 32nd notes per quarter.
        midiEvent.metaType = 0x58;
        byte[] data = new byte[4];
        midiEvent.data = data;
        data[0] = 4;
        data[1] = 2;
        data[2] = 24;
        data[3] = 8;
        midiTrack.events.add(midiEvent);
        MidiEvent midiEvent2 = new MidiEvent();
        midiEvent2.deltaTime = 0;
        midiEvent2.status = (byte) 0xFF;
        midiEvent2.metaType = 0x59;
        byte[] data2 = new byte[2];
        midiEvent2.data = data2;
        // Key signature: the first byte is the sharp (positive) or flat (negative) count, and 0 in
        // the second marks major.
        data2[0] = (byte) keySignature;
        data2[1] = 0;
        midiTrack.events.add(midiEvent2);
        // microseconds per quarter note
        int microsPerQuarter = 60000000 / bpm;
        MidiEvent midiEvent3 = new MidiEvent();
        midiEvent3.deltaTime = 0;
        midiEvent3.status = (byte) 0xFF;
        midiEvent3.metaType = 0x51;
        byte[] data3 = new byte[3];
        midiEvent3.data = data3;
        data3[0] = (byte) ((microsPerQuarter & 0xFF0000) >> 16);
        data3[1] = (byte) ((microsPerQuarter & 0xFF00) >> 8);
        data3[2] = (byte) (microsPerQuarter & 255);
        midiTrack.events.add(midiEvent3);
        MidiEvent midiEvent4 = new MidiEvent();
        midiEvent4.deltaTime = 0;
        // Program change on the first channel, the same channel as the 0x90 note events that
        // addNotes adds.
        midiEvent4.status = (byte) 0xC0;
        byte[] data4 = new byte[1];
        midiEvent4.data = data4;
        data4[0] = (byte) program;
        midiTrack.events.add(midiEvent4);
        MidiEvent midiEvent5 = new MidiEvent();
        midiEvent5.deltaTime = 0;
        midiEvent5.status = (byte) 0xB0;
        byte[] data5 = new byte[2];
        midiEvent5.data = data5;
        // Controller 7 is channel volume, set here to full 127; controller 10 below is pan,
        // centred at 64.
        data5[0] = 7;
        data5[1] = Byte.MAX_VALUE;
        midiTrack.events.add(midiEvent5);
        MidiEvent midiEvent6 = new MidiEvent();
        midiEvent6.deltaTime = 0;
        midiEvent6.status = (byte) 0xB0;
        byte[] data6 = new byte[2];
        midiEvent6.data = data6;
        data6[0] = 10;
        data6[1] = 64;
        midiTrack.events.add(midiEvent6);
        // end of track
        MidiEvent midiEvent7 = new MidiEvent();
        // This event must stay last, and addNotes inserts before it; with no data the writer emits
        // a 00 length byte after the type.
        midiEvent7.deltaTime = 1;
        midiEvent7.status = (byte) 0xFF;
        midiEvent7.metaType = 0x2F;
        midiTrack.events.add(midiEvent7);
    }

    /**
     * Errors are logged and end the write early with false, so saveMidi reports the partial write
     * as a failure.
     */
    public final boolean writeEvents(FileOutputStream stream, ArrayList<MidiEvent> events) {
        // Null events write nothing and count as success.
        if (events != null) {
            byte[] buffer = new byte[4];
            byte lastStatus = 0;
            try {
                for (MidiEvent midiEvent : events) {
                    // One buffer holds in turn the delta, status, type and length bytes, so each
                    // is written before the next is encoded into it.
                    stream.write(buffer, 0, writeVarLength(midiEvent.deltaTime, buffer, 0));
                    int status = midiEvent.status & 255;
                    if (status != lastStatus || 128 > status || status >= 240) {
                        buffer[0] = (byte) status;
                        stream.write(buffer, 0, 1);
                    }
                    // The status test above has already written this byte; saveMidi then reports
                    // failure.
                    if (128 > status) {
                        Log.d("MidiEditor", "parse error");
                        return false;
                    }
                    if (status >= 240) {
                        if (status != 255) {
                            if (status != 240 && status != 247) {
                                Log.d("MidiEditor", "error write : undefined event id");
                                return false;
                            }
                            byte[] data = midiEvent.data;
                            if (data != null && data.length > 0) {
                                stream.write(buffer, 0, writeVarLength(data.length, buffer, 0));
                                stream.write(data, 0, data.length);
                            }
                        } else {
                            buffer[0] = midiEvent.metaType;
                            stream.write(buffer, 0, 1);
                            byte[] data = midiEvent.data;
                            if (data != null && data.length > 0) {
                                stream.write(buffer, 0, writeVarLength(data.length, buffer, 0));
                                stream.write(data, 0, data.length);
                            } else {
                                // Empty meta data still needs a zero length byte, as end-of-track
                                // does.
                                buffer[0] = 0;
                                stream.write(buffer, 0, 1);
                            }
                        }
                    } else {
                        byte[] data = midiEvent.data;
                        if (data == null || data.length <= 0) {
                            Log.e("MidiEditor", "######################### error");
                            return false;
                        }
                        stream.write(data, 0, data.length);
                    }
                    lastStatus = midiEvent.status;
                }
            } catch (Exception e) {
                Log.e("MidiEditor", e.toString());
                return false;
            }
        }
        return true;
    }
}

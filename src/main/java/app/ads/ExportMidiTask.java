package app.ads;

import android.media.MediaScannerConnection;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;

import app.db.Melody;
import app.db.NoteEvent;
import app.db.NotePoint;
import app.db.Sizes;
import app.db.StaffView;
import app.midi.MidiWriter;
import app.util.FileUtil;
import app.util.TextHelper;

import com.midador.melodyline.MelodyLineActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Builds a MIDI file from activity.model on a background thread and reports back through
 * activity.handler with MSG_PREPARE_PLAY or MSG_EXPORT_MIDI.
 */
public class ExportMidiTask implements Runnable {
	
	public final MelodyLineActivity activity;
	
	public ExportMidiTask(MelodyLineActivity act) {
		activity = act;
	}
	
	@Override
	public void run() {
		
		// When saveTarget is 0, pitches and durations are rebuilt only as dirtyFlags require, and
		// the file is written with a null name. Any other saveTarget exports a named file.
		if (activity.saveTarget == 0) {
			int flags = activity.dirtyFlags;
			// Durations are refilled when FLAG_MODEL or FLAG_BPM is set.
			boolean updateDurations = (flags & (MelodyLineActivity.FLAG_MODEL | MelodyLineActivity.FLAG_BPM)) != 0;
			
			// Map note points to pitches
			if ((flags & MelodyLineActivity.FLAG_PLAY) == 0
					&& (flags & (MelodyLineActivity.FLAG_EXPORT_MIDI | MelodyLineActivity.FLAG_CLEF
					| MelodyLineActivity.FLAG_APPEARANCE)) != 0) {
				Melody model = activity.model;
				ArrayList<NotePoint> points = model.notes;
				ArrayList<Integer> pitches = model.pitches;
				ArrayList<NoteEvent> lines = model.lines;
				pitches.clear();
				int pointCount = points.size();
				NotePoint last = null;
				for (int n = 0; n < pointCount; n++) {
					NotePoint p = points.get(n);
					// Points too close to the previous note are skipped
					if (last == null || Math.abs(p.pointX - last.pointX) > Sizes.minDeltaX
							|| Math.abs(p.pointY - last.pointY) > Sizes.minDeltaY) {
						int lineCount = lines.size();
						// 61 is kept when no staff line matches, for example when lines is
						// empty.
						int pitch = 61;
						for (int li = 0; li < lineCount; li++) {
							NoteEvent line = lines.get(li);
							float upper = line.lineY + StaffView.quarterGap;
							float y = p.pointY;
							// A point within a quarter gap of a line takes that line's pitch. The
							// first line also takes points past its upper edge, and the last line
							// takes any point not yet matched.
							if (upper >= y && y > line.lineY - StaffView.quarterGap
									|| li == 0 && upper < y || li == lineCount - 1 && upper >= y) {
								pitch = line.pitch;
								break;
							}
						}
						pitches.add(Integer.valueOf(pitch));
						last = p;
					}
				}
			}
			
			// Fill durations from the current rhythm pattern
			if (updateDurations) {
				// A pattern whose list contains "(" is reloaded from patternDb by currentRowId
				// before its durations are used.
				if (activity.currentPattern.patternList.contains("(")) {
					activity.currentPattern = activity.patternDb.findPattern(activity.currentRowId);
				}
				Melody model = activity.model;
				boolean random = activity.playMode == 0;
				int noteCount = model.pitches.size();
				ArrayList<Integer> pattern = activity.currentPattern.parseNotes();
				int patternSize = pattern.size();
				model.durations.clear();
				model.offset = 0.0F;
				// Durations are drawn at random only when playMode is 0 and the pattern has more
				// than one entry. Otherwise the pattern is cycled in order.
				if (random && patternSize > 1) {
					Random rnd = new Random();
					int count = 0;
					do {
						int duration = pattern.get(rnd.nextInt(patternSize)).intValue();
						model.durations.add(Integer.valueOf(duration));
						float length = model.durationOf(duration);
						model.offset += length;
						// values from 1 to 21 use up a note
						if (1 <= duration && duration < 22) {
							count++;
						}
						// A zero-length duration ends the fill, so that entry is the last one in
						// the list.
						if (length == 0.0F) {
							Log.e("DUR", "invalid dur time:" + duration);
							break;
						}
					} while (count < noteCount);
				} else {
					// Each loop adds at least one duration, even with no notes. Example: pattern
					// [a, b, c] with 5 notes gives a, b, c, a, b.
					int index = 0;
					int count = 0;
					while (true) {
						int duration = pattern.get(index % patternSize).intValue();
						index++;
						model.durations.add(Integer.valueOf(duration));
						float length = model.durationOf(duration);
						model.offset += length;
						// values from 1 to 21 use up a note
						if (1 <= duration && duration < 22) {
							count++;
						}
						if (length == 0.0F) {
							Log.e("DUR", "invalid dur time:" + duration);
							break;
						}
						if (count >= noteCount) {
							break;
						}
					}
				}
			}
			
			// Write midi
			MidiWriter writer = new MidiWriter(activity.getApplicationContext());
			writer.addTrack(activity.key, activity.bpm, activity.instrument);
			writer.addNotes(activity.model.pitches, activity.model.durations);
			
			writer.saveMidi(null, false);
			// Clearing the flags makes the next run reuse the current pitches and durations.
			activity.dirtyFlags = 0;
			
			activity.handler.sendEmptyMessage(MelodyLineActivity.MSG_PREPARE_PLAY);
		} else {
			String fileName = null;
			ArrayList<Integer> durations = activity.model.durations;
			// With no durations, nothing is written and MSG_EXPORT_MIDI goes out without a name.
			if (durations != null && durations.size() > 0) {
				// Create midi
				MidiWriter writer = new MidiWriter(activity.getApplicationContext());
				writer.addTrack(activity.model.key, activity.model.bpm, activity.model.instrument);
				writer.addNotes(activity.model.pitches, durations);
				
				String title = activity.model.title;
				// A non-empty title goes through joinPair with "_" ahead of the
				// yyyy.MM.dd.kk.mm.ss timestamp. An empty title gives the timestamp alone.
				StringBuilder builder = TextHelper.newBuilder(title != null && title.length() > 0 ? TextHelper.joinPair(title, "_") : "");
				CharSequence now = DateFormat.format("yyyy.MM.dd.kk.mm.ss", System.currentTimeMillis());
				builder.append(now);
				fileName = builder.toString();
				if (writer.saveMidi(fileName, true)) {
					// The scan lets media apps see MelodyLine/<name>.mid.
					File file = FileUtil.getExternalFile("MelodyLine", fileName + ".mid");
					// Request media scan
					MediaScannerConnection.scanFile(activity, new String[] {file.getAbsolutePath()}, null, null);
				} else fileName = null;
			}
			// obj holds the file name only when saving succeeded.
			Message message = new Message();
			message.what = MelodyLineActivity.MSG_EXPORT_MIDI;
			if (fileName != null) message.obj = fileName;
			activity.handler.sendMessage(message);
		}
	}
}

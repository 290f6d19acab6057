/*
 * Runnable that reads one melody_line row by rowid and copies its settings and JSON-encoded note
 * data into the shared activity.model. It then rescales note positions that were stored in the old
 * layout. The only result it reports is a handler message, so the activity should read model after
 * that message arrives. model is filled in place, so a parse error partway through can leave the
 * settings and some lists already overwritten.
 */
package app.ads;

import android.database.Cursor;
import android.util.Log;

import app.db.Melody;
import app.db.NotePoint;
import app.db.PatternDatabase;
import app.db.StaffView;

import com.midador.melodyline.MelodyLineActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the melody_line row rowId into activity.model, then sends MSG_MELODY_LOADED on success
 * or MSG_OPEN_FAIL on failure.
 */
public class LoadMelodyTask implements Runnable {
	
	public final MelodyLineActivity activity;
	public final int rowId;
	
	public LoadMelodyTask(MelodyLineActivity act, int id) {
		activity = act;
		rowId = id;
	}
	
	@Override
	public void run() {
		boolean success = false;
		Melody model = activity.model;
		// If no row has this rowid, moveToFirst returns false, success stays false and
		// MSG_OPEN_FAIL is sent.
		Cursor cursor = PatternDatabase.database.query("melody_line", PatternDatabase.columns, "rowid = ?",
			new String[]{String.valueOf(rowId)}, null, null, null);
		if (cursor.moveToFirst()) {
			int titleIndex = cursor.getColumnIndex("title");
			int clefIndex = cursor.getColumnIndex("clef");
			int keyIndex = cursor.getColumnIndex("key");
			int bpmIndex = cursor.getColumnIndex("bpm");
			int instrumentIndex = cursor.getColumnIndex("instrument");
			int dataIndex = cursor.getColumnIndex("melody_datas");
			int convertIndex = cursor.getColumnIndex("convert_v1");
			String title = cursor.getString(titleIndex);
			int clef = cursor.getInt(clefIndex);
			int key = cursor.getInt(keyIndex);
			int bpm = cursor.getInt(bpmIndex);
			int instrument = cursor.getInt(instrumentIndex);
			int convertV1 = cursor.getInt(convertIndex);
			String melodyData = cursor.getString(dataIndex);
			try {
				// Malformed melody_datas throws here, and the catch below turns that into a failed
				// load.
				JSONObject json = new JSONObject(melodyData);
				JSONArray posList = json.optJSONArray("pos_list");
				JSONArray noteList = json.optJSONArray("note_list");
				JSONArray durList = json.optJSONArray("dur_list");
				// A missing list counts as 0 entries, so the matching model list is cleared and
				// left empty.
				int posCount = posList != null ? posList.length() : 0;
				int noteCount = noteList != null ? noteList.length() : 0;
				int durCount = durList != null ? durList.length() : 0;
				model.title = title;
				model.clef = clef;
				model.key = key;
				model.bpm = bpm;
				model.instrument = instrument;
				model.convertV1 = convertV1;
				// Positions are stored as x, y pairs
				ArrayList<NotePoint> points = model.notes;
				points.clear();
				// Entries are read as x, y pairs. For example, ["10","20","30","40"] gives points
				// (10,20) and (30,40). An odd-length list makes getString(n + 1) throw on the last
				// pair, and the whole load then fails.
				for (int n = 0; n < posCount; n += 2) {
					points.add(new NotePoint(Float.parseFloat(posList.getString(n)),
						Float.parseFloat(posList.getString(n + 1))));
				}
				ArrayList<Integer> pitches = model.pitches;
				pitches.clear();
				for (int n = 0; n < noteCount; n++) {
					// An entry that is not an integer makes parseInt throw, and that is caught
					// below as a failure.
					pitches.add(Integer.valueOf(Integer.parseInt(noteList.getString(n))));
				}
				ArrayList<Integer> durations = model.durations;
				durations.clear();
				for (int n = 0; n < durCount; n++) {
					durations.add(Integer.valueOf(Integer.parseInt(durList.getString(n))));
				}
				success = true;
			} catch (Exception e) {
				Log.w("", e.toString());
			}
		}
		// The cursor is closed before the v1 rescale, which works only on the model.
		cursor.close();
		if (success) {
			// Rescale points saved in the v1 layout
			if (activity.model.convertV1 > 0) {
				for (NotePoint p : activity.model.notes) {
					// The new layout's center comes from lineView's staffCenterY, read again for
					// each point.
					StaffView view = activity.lineView;
					float oldY = p.pointY;
					float centerY = view.staffCenterY;
					// oldLines is capped at 7. For example, centerY 170 gives 8, which becomes 7.
					// The old y is then scaled by lineGap / 20 and shifted by centerY - oldLines *
					// lineGap - halfGap.
					int oldLines = (int)(centerY / 20.0F);
					if (oldLines > 7) oldLines = 7;
					// Example with lineGap 24 and halfGap 12: centerY 170 gives oldLines 7, and
					// oldY 100 becomes 1.2 * 100 + (170 - 168 - 12) = 110. convertV1 is not
					// cleared here, so the model still carries the flag.
					p.pointY = StaffView.lineGap / 20.0F * oldY
						+ (centerY - oldLines * StaffView.lineGap - StaffView.halfGap);
				}
			}
		}
		// One message is sent per run. MSG_OPEN_FAIL covers both a missing row and a parse
		// failure.
		activity.handler.sendEmptyMessage(success
			? MelodyLineActivity.MSG_MELODY_LOADED : MelodyLineActivity.MSG_OPEN_FAIL);
	}
}

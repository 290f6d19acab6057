/*
 * Runnable that serializes activity.model into a new melody_line row. Note positions, pitches and
 * durations are combined into one JSON string in melody_datas, and title, clef, key, bpm and
 * instrument go into their own columns. The outcome reaches the activity only as a handler
 * message.
 */
package app.ads;

import android.content.ContentValues;
import android.util.Log;

import app.db.Melody;
import app.db.NotePoint;
import app.db.PatternDatabase;

import com.midador.melodyline.MelodyLineActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each save inserts a new melody_line row and never updates an existing one. It sends MSG_SAVED on
 * success or MSG_SAVE_FAIL on failure.
 */
public class SaveMelodyTask implements Runnable {
	
	public final MelodyLineActivity activity;
	
	public SaveMelodyTask(MelodyLineActivity act) {
		activity = act;
	}
	
	@Override
	public void run() {
		Melody model = activity.model;
		JSONObject json = new JSONObject();
		// values stays null if building the JSON throws. Nothing is then inserted and MSG_SAVE_FAIL
		// is sent.
		ContentValues values = null;
		try {
			// Points are flattened into x, y pairs, the layout LoadMelodyTask reads back. For
			// example, points (10,20) and (30,40) give [10,20,30,40].
			ArrayList<Float> positions = new ArrayList<>();
			for (NotePoint p : model.notes) {
				positions.add(Float.valueOf(p.pointX));
				positions.add(Float.valueOf(p.pointY));
			}
			json.put("pos_list", new JSONArray(positions));
			json.put("note_list", new JSONArray(model.pitches));
			json.put("dur_list", new JSONArray(model.durations));
			values = new ContentValues();
		} catch (Exception e) {
			Log.w("", e.toString());
		}
		long rowId = -1L;
		if (values != null) {
			// With a null title no title value is put, so the insert does not set that column.
			if (model.title != null) {
				values.put("title", model.title);
			}
			values.put("clef", Integer.valueOf(model.clef));
			values.put("key", Integer.valueOf(model.key));
			values.put("bpm", Integer.valueOf(model.bpm));
			values.put("instrument", Integer.valueOf(model.instrument));
			values.put("location", Integer.valueOf(1));
			values.put("melody_datas", json.toString());
			values.put("timestamp", Long.valueOf(System.currentTimeMillis()));
			// The row is written in the current layout, so LoadMelodyTask will not rescale its
			// points when it loads them.
			values.put("convert_v1", Integer.valueOf(0));
			rowId = PatternDatabase.database.insert("melody_line", null, values);
			// insert returns -1 on failure, so only a positive id counts. convertV1 is cleared
			// only then, which keeps the in-memory model matching the row that was stored.
			if (rowId > 0L) {
				model.convertV1 = 0;
			}
		}
		boolean success = rowId > 0L;
		activity.handler.sendEmptyMessage(success
			? MelodyLineActivity.MSG_SAVED : MelodyLineActivity.MSG_SAVE_FAIL);
	}
}

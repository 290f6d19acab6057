/*
 * Keeps one shared instance holding the score font and user settings read from the "Prefs"
 * preferences. Each getter reads its value on first call and caches it, with -1 marking a value
 * not read yet. A separate flag is stored as a time whose parity tells whether it is on.
 */
package app.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

public class Settings {

	public static Settings instance = null;

	/**
	 * Static, and reassigned by every constructor call.
	 */
	public static SharedPreferences preferences = null;

	public Typeface scoreFont = null;

	public int clef = -1;
	public int instrument = -1;
	public int bpm = -1;
	public long pattern = -1;
	public int key = -1;

	public static final Settings getInstance(Context context) {
		if (instance == null) {
			instance = new Settings(context);
		}
		return instance;
	}

	public Settings(Context context) {
		preferences = context.getSharedPreferences("Prefs", 0);

		scoreFont = Typeface.createFromAsset(context.getAssets(), "fonts/scorefont_a.ttf");	
	}

	public int getClef() {
		if (clef == -1) {
			clef = preferences.getInt("clef", 0);
		}
		return clef;
	}

	public int getInstrument() {
		if (instrument == -1) {
			// Keeps a nonnegative stored value within 0 to 127; 130 reads as 2.
			instrument = preferences.getInt("instrument", 0) % 128;
		}
		return instrument;
	}

	public int getBpm() {
		if (bpm == -1) {
			bpm = preferences.getInt("bpm", 120);
		}
		return bpm;
	}

	public long getPattern() {
		if (pattern == -1) {
			pattern = preferences.getLong("pattern", 0);
		}
		return pattern;
	}

	public void setPattern(long rowId) {
		// Skips the write when unchanged; apply saves in the background.
		if (pattern != rowId) {
			pattern = rowId;
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("pattern", pattern);
			editor.apply();
		}
	}

	public int getKey() {
		if (key == -1) {
			key = preferences.getInt("key", 0);
		}
		return key;
	}

	// Return enabled when time is even, disable when time is odd
	public boolean isGmjbActive() {
		long time = preferences.getLong("gmjb", -1);
		// A missing value reads as -1; the first such call stores an odd time, so later calls also
		// return false.
		if (time > -1) {
			return time % 2 == 0;
		} else {
			setGmjbTime(false);
		}
		return false;
	}

	public void setGmjbTime(boolean positive) {
		long time = System.currentTimeMillis();
		long remainder = time % 2;

		if (positive == true) {
			// Must be even
			if (remainder == 1) {
				// Example: 1001 becomes 1000 to make the value even.
				time--;
			}
		} else {
			// Must be odd
			if (remainder == 0) {
				time++;
			}
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("gmjb", time);
		editor.apply();
	}
}

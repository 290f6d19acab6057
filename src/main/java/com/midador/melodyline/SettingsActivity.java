/*
 * Edits the tempo and clef kept in Settings. The picker and radio buttons are filled from the
 * stored values on start. Done writes back only the values that changed, to both the Settings
 * fields and the shared preferences, and then closes the screen. RESULT_OK is set only when
 * something changed; otherwise the caller gets the default canceled result.
 */
package com.midador.melodyline;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import app.ads.BannerAdActivity;
import app.db.Settings;
import app.util.TextHelper;

public class SettingsActivity extends BannerAdActivity {
    public Settings settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		settings = Settings.getInstance(getApplicationContext());
		
		NumberPicker picker = (NumberPicker) findViewById(R.id.np_bpm);
		// Tempo range is 16 to 200; with wrapping off, scrolling stops at either end instead of
		// jumping from 200 to 16.
		picker.setMinValue(16);
		picker.setMaxValue(200);
		picker.setWrapSelectorWheel(false);
		picker.setValue(settings.getBpm());
		
		RadioButton highClef = (RadioButton) findViewById(R.id.rb_high_clef);
		highClef.setTypeface(settings.scoreFont);
		RadioButton lowClef = (RadioButton) findViewById(R.id.rb_low_clef);
		lowClef.setTypeface(settings.scoreFont);
		
		// Clef glyphs of the score font
		highClef.setText("[");
		lowClef.setText("]");
		
		// Clef 0 checks the high clef; any other value checks the low clef.
		if (settings.getClef() == 0)
			highClef.setChecked(true);
		else
			lowClef.setChecked(true);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_done: {
			RadioButton lowClef = (RadioButton) findViewById(R.id.rb_low_clef);
			// Low clef maps to 1 and high clef to 0, matching the check in onCreate.
			int clefValue = lowClef.isChecked() ? 1 : 0;
			
			NumberPicker picker = (NumberPicker) findViewById(R.id.np_bpm);
			int value = picker.getValue();
			
			if (settings.getBpm() != value || settings.getClef() != clefValue) {
				// Each value is written to its field and its preference separately, so an
				// unchanged one is not rewritten.
				if (settings.bpm != value) {
					settings.bpm = value;
					TextHelper.putIntPref(Settings.preferences, "bpm", value);
				}
				if (settings.clef != clefValue) {
					settings.clef = clefValue;
					TextHelper.putIntPref(Settings.preferences, "clef", clefValue);
				}
                setResult(RESULT_OK);
			}
			
			finish();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}

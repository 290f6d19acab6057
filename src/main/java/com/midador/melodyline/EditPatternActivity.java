/*
 * Lets the user build a duration pattern one symbol at a time with on-screen buttons, while a
 * touch listener keeps the soft keyboard away. onCreate loads an existing pattern when the intent
 * carries a positive row id; otherwise it starts a new one of type 2. Note buttons insert a letter
 * chosen by the pending dot modifier and the current page. The OK button checks the text, updates
 * or inserts the database row, returns the row id and finishes. savedText and savedCursor record
 * the text and cursor after each insert or delete done here.
 */
package com.midador.melodyline;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.BannerAdActivity;
import app.ads.NoKeyboardTouchListener;
import app.ads.PatternTextWatcher;
import app.db.DurationPattern;
import app.db.PatternDatabase;
import app.db.ScaleTable;
import app.db.Settings;

public class EditPatternActivity extends BannerAdActivity {

	public DurationPattern pattern;
	public EditText editor;
	public Settings settings;
	public PatternDatabase database;

	public String savedText;
	public int savedCursor;
	public boolean ignoreChanges;

	public int page = 0;
	public boolean dotPending = false;
	public boolean dot2Pending = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pattern);

		settings = Settings.getInstance(getApplicationContext());
		database = PatternDatabase.getInstance(getApplicationContext());
		
		Typeface font = settings.scoreFont;

		editor = (EditText) findViewById(R.id.et_note);
		
		editor.setTypeface(font);
		editor.setTextSize(40);
		
		Intent intent = getIntent();
		long rowid = intent.getLongExtra("edit_rowid", 0);
		
		// The extra defaults to 0 when it is absent, so only a value above zero selects edit mode.
		if(rowid > 0) { // Edit an existing pattern
			pattern = database.findPattern(rowid);

			editor.setText(pattern.patternList);

			// Move cursor position to the end of line.
			int cursor = pattern.patternList.length();
			editor.setSelection(cursor);
			saveState(editor);
		}
		else { // New pattern
			pattern = new DurationPattern();
			pattern.type = 2;
			pattern.rowId = 0;
			editor.setSelection(0);
		}

		// score character setting
		
		TextView textView = (TextView) findViewById(R.id.bt_bar);
		textView.setTypeface(font);
		
		textView = (TextView) findViewById(R.id.bt_dot);
		textView.setTypeface(font);
		
		textView = (TextView) findViewById(R.id.bt_dot2);
		textView.setTypeface(font);		
		
		textView = (TextView) findViewById(R.id.bt_n1);
		textView.setTypeface(font);
		
		textView = (TextView) findViewById(R.id.bt_n2);
		textView.setTypeface(font);
		
		textView = (TextView) findViewById(R.id.bt_n4);
		textView.setTypeface(font);

		textView = (TextView) findViewById(R.id.bt_n8);
		textView.setTypeface(font);
		
		textView = (TextView) findViewById(R.id.bt_n16);
		textView.setTypeface(font);

		textView = (TextView) findViewById(R.id.bt_n32);
		textView.setTypeface(font);
		
		textView = (TextView) findViewById(R.id.bt_n64);
		textView.setTypeface(font);
		
		textView = (TextView) findViewById(R.id.bt_more);
		textView.setTypeface(font);
		
		textView = (TextView) findViewById(R.id.bt_left);
		textView.setTypeface(font);
		
		textView = (TextView) findViewById(R.id.bt_right);
		textView.setTypeface(font);
		
		textView = (TextView) findViewById(R.id.bt_del);
		textView.setTypeface(font);
		
		editor.setOnTouchListener(
				new NoKeyboardTouchListener(this));

		editor.requestFocus();

		editor.addTextChangedListener(
				new PatternTextWatcher(this));

	}

	/**
	 * Dispatches every editor button by view id. Note buttons break out of the switch to reach the
	 * insert and modifier reset at the end. Bar, dot, delete, cursor, page and OK buttons return
	 * early, so they leave the pending dot flags as they are.
	 */
	public void onClickNoteButton(View view)
	{
		String append = "";

		switch(view.getId()) {
			// Each note key picks one of three letter rows: no dot gives A to G, a single dot H to
			// N, and a double dot O to U. Page 1 uses the lowercase form, so the eighth key with a
			// single dot pending on page 1 appends k.
			case R.id.bt_n1:
				if(dotPending) {
					append = (page == 0) ? "H" : "h";
				}
				else if(dot2Pending) {
					append = (page == 0) ? "O" : "o";
				}
				else {
					append = (page == 0) ? "A" : "a";
				}
				break;
			case R.id.bt_n2:
				if(dotPending) {
					append = (page == 0) ? "I" : "i";
				}
				else if(dot2Pending) {
					append = (page == 0) ? "P" : "p";
				}
				else {
					append = (page == 0) ? "B" : "b";
				}
				break;
			case R.id.bt_n4:
				if(dotPending) {
					append = (page == 0) ? "J" : "j";
				}
				else if(dot2Pending) {
					append = (page == 0) ? "Q" : "q";
				}
				else {
					append = (page == 0) ? "C" : "c";
				}
				break;
			case R.id.bt_n8:
				if(dotPending) {
					append = (page == 0) ? "K" : "k";
				}
				else if(dot2Pending) {
					append = (page == 0) ? "R" : "r";
				}
				else {
					append = (page == 0) ? "D" : "d";
				}
				break;
			case R.id.bt_n16:
				if(dotPending) {
					append = (page == 0) ? "L" : "l";
				}
				else if(dot2Pending) {
					append = (page == 0) ? "S" : "s";
				}
				else {
					append = (page == 0) ? "E" : "e";
				}
				break;
			case R.id.bt_n32:
				if(dotPending) {
					append = (page == 0) ? "M" : "m";
				}
				else if(dot2Pending) {
					append = (page == 0) ? "T" : "t";
				}
				else {
					append = (page == 0) ? "F" : "f";
				}
				break;
			case R.id.bt_n64:
				if(dotPending) {
					append = (page == 0) ? "N" : "n";
				}
				else if(dot2Pending) {
					append = (page == 0) ? "U" : "u";
				}
				else {
					append = (page == 0) ? "G" : "g";
				}
				break;
			case R.id.bt_bar:
				// The bar line does not consume pending dot modifiers.
				insertText("Z");
				return;
			case R.id.bt_dot:
				// Dot and double dot exclude each other: turning one on switches the other off and
				// clears its highlight.
				setDotHighlight(R.id.bt_dot, dotPending = !dotPending);
				if(dotPending && dot2Pending) {
					setDotHighlight(R.id.bt_dot2, dot2Pending = false);
				}
				return;
			case R.id.bt_dot2:
				setDotHighlight(R.id.bt_dot2, dot2Pending = !dot2Pending);
				if(dot2Pending && dotPending) {
					setDotHighlight(R.id.bt_dot, dotPending = false);
				}
				return;
			// Removes the character just before the cursor. Nothing happens when the cursor is at
			// the start.
			case R.id.bt_del: {
				int cursor = editor.getSelectionStart();
				if(cursor <= 0) {
					return;
				}
				// ignoreChanges is raised only around the programmatic delete, and the state is
				// saved afterwards from the updated text.
				ignoreChanges = true;
				editor.getText().delete(cursor - 1, cursor);
				ignoreChanges = false;

				saveState(editor);
				return;
			}
			case R.id.bt_left: {
				int cursor = editor.getSelectionStart();
				if(cursor <= 0) {
					return;
				}
				editor.setSelection(cursor - 1);
				return;
			}
			case R.id.bt_right: {
				int cursor = editor.getSelectionStart();
				int length = editor.length();

				// The cursor may move right until it equals the text length, the last valid
				// position.
				if(cursor + 1 > length) {
					return;
				}
				editor.setSelection(cursor + 1);
				return;
			}
			case R.id.bt_more: {
				// page toggles between 0 and 1. The labels change to match, and the switch above
				// uses page to pick uppercase or lowercase letters.
				page = (page + 1) % 2;

				TextView t1 = (TextView) findViewById(R.id.bt_n1);
				TextView t2 = (TextView) findViewById(R.id.bt_n2);
				TextView t4 = (TextView) findViewById(R.id.bt_n4);
				TextView t8 = (TextView) findViewById(R.id.bt_n8);
				TextView t16 = (TextView) findViewById(R.id.bt_n16);
				TextView t32 = (TextView) findViewById(R.id.bt_n32);
				TextView t64 = (TextView) findViewById(R.id.bt_n64);
				TextView tmore = (TextView) findViewById(R.id.bt_more);

				if(page == 0) {
					t1.setText("1");
					t2.setText("2");
					t4.setText("3");
					t8.setText("4");
					t16.setText("5");
					t32.setText("6");
					t64.setText("7");
					tmore.setText("#$");
				}
				else {
					t1.setText("!");
					t2.setText("@");
					t4.setText("#");
					t8.setText("$");
					t16.setText("%");
					t32.setText("^");
					t64.setText("&");
					tmore.setText("34");
				}
				return;
			}
			case R.id.bt_ok:
				String input = editor.getText().toString();

				// Check the input duration range
				boolean durationOk = false;
				// The pattern is accepted if at least one character maps to a duration from 1 to 21.
				if(input != null && input.length() > 0) {
					int length = input.length();
					for(int i=0; i<length; i++) {
						int duration = ScaleTable.parseDuration(input.substring(i, i+1));
						if(1 <= duration && duration < 22) {
							durationOk = true;
							break;
						}
					}
				}

				// When no character gives a valid duration, a toast is shown and the activity
				// still finishes, with no result set.
				if(durationOk) {
					pattern.patternList = input;

					if(pattern.rowId > 0) {

						ContentValues newValues =
								database.toContentValues(pattern);

						// An existing row is updated in place, matched by its rowid.
						PatternDatabase.database.update("duration_pattern",
								newValues, "rowid = ?",
								new String[] {String.valueOf(pattern.rowId)});
						
						// Move the chord.
						if(settings.isGmjbActive() == false) {
							// The stored chord steps through chords[0], [8], [16] and [24] to
							// [32]. Any other value, including [32], goes to the last entry, so a
							// stored chords[16] becomes chords[24].
							int chord = Settings.preferences.
									getInt("chord", ScaleTable.chords[0]);

							int newchord;
							if(chord == ScaleTable.chords[0]) {
								newchord = ScaleTable.chords[8];
							}
							else if(chord == ScaleTable.chords[8]) {
								newchord = ScaleTable.chords[16];
							}
							else if(chord == ScaleTable.chords[16]) {
								newchord = ScaleTable.chords[24];
							}
							else if(chord == ScaleTable.chords[24]) {
								newchord = ScaleTable.chords[32];
							}
							else {
								newchord = ScaleTable.chords[ScaleTable.chords.length-1];
							}

							Settings.preferences.edit().putInt("chord", newchord).apply();
						}

					}
					else // new
					{
						// A new pattern takes the row id returned by insertPattern, and that id is
						// sent back in the result below.
						pattern.rowId = database.
								insertPattern(pattern);
					}
					
					// save and set result
					Intent result = new Intent();
					result.putExtra("rowid", pattern.rowId);
					setResult(RESULT_OK, result);
				}
				else {
					Toast.makeText(getApplicationContext(),
							R.string.no_note_input, Toast.LENGTH_SHORT).show();
				}
				// save and finish 
				finish();
				return;
			default:
				return;
		}
		
		insertText(append);
		resetModifiers();
	}

	/**
	 * Inserts only the first character of text at the cursor. It does nothing once the text holds
	 * 100 characters, which caps the pattern length at 100.
	 */
	public final void insertText(String text)
	{
		if(editor.getText().length() >= 100) {
			return;
		}

		ignoreChanges = true;
		int cursor = editor.getSelectionStart();
		editor.getText().replace(cursor, cursor, text, 0, 1);

		ignoreChanges = false;
		saveState(editor);
	}

	/**
	 * A yellow background marks an active modifier. When the modifier is off, the button's
	 * selector drawable is put back.
	 */
	public final void setDotHighlight(int id, boolean highlight)
	{
		TextView textView = (TextView) findViewById(id);
		if(highlight) {
			textView.setBackgroundColor(Color.YELLOW);
		}
		else {
			textView.setBackgroundResource(R.drawable.selector_note_edit);
		}
	}

	/**
	 * Runs after each note insert, so a dot modifier applies to one note only. Only the flags that
	 * were set get their highlight cleared.
	 */
	public final void resetModifiers()
	{
		if(dotPending) {
			setDotHighlight(R.id.bt_dot, false);
		}
		if(dot2Pending) {
			setDotHighlight(R.id.bt_dot2, false);
		}

		dotPending = dot2Pending = false;
	}

	/**
	 * Records the full text and the selection start as the last known editor state.
	 */
	public final void saveState(EditText editText)
	{
		savedText = editText.getText().toString();
		savedCursor = editText.getSelectionStart();
	}
}

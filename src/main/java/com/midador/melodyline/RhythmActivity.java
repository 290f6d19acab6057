/*
 * Shows the duration patterns stored in PatternDatabase, newest first and capped at five rows, and
 * lets the user choose the current pattern kept in Settings. On start the stored pattern's row is
 * selected, or the top row if it is not found. Tapping a row moves selectedPosition, rebinds the
 * rows and refreshes the menu, where edit and delete appear only for custom patterns (type 2).
 * Adding and duplicating pass a premium check. New and edited patterns come back through
 * onActivityResult, which requeries the adapter's cursor, and Done writes the selected rowid back
 * to Settings.
 */
package com.midador.melodyline;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BannerAdActivity;
import app.ads.DeleteRhythmClickListener;
import app.db.DurationPattern;
import app.db.PatternDatabase;
import app.db.PatternRecord;
import app.db.Settings;
import app.util.DialogHelper;

public class RhythmActivity extends BannerAdActivity {
	public PatternDatabase database;
    /**
     * Settings instance, used for the current pattern, the premium state and the score font.
     */
    public Settings patterns;
	/**
	 * Adapter position of the highlighted row; it is set to a row on start by
	 * selectCurrentPattern.
	 */
	public int selectedPosition;
	public PatternAdapter adapter;

    /**
     * Maps the pattern stored in Settings to a row position; when no cursor row has that rowid,
     * the top row is selected and its rowid stored instead, so Settings and the screen agree.
     */
    public final void selectCurrentPattern() {
        long currentPattern = patterns.getPattern();
        selectedPosition = adapter.findPattern(currentPattern);
        if (selectedPosition < 0) {
            selectedPosition = 0;
            long rowId = adapter.getRowId(0);
            patterns.setPattern(rowId);
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a canceled editor, change nothing.
		if (resultCode == RESULT_OK) {
        	switch (requestCode) {
        	// Request 6 is the add editor; a rowid of 0 or less, which is also the default when
        	// the extra is absent, means nothing was saved.
        	case 6: {
        		long rowId = data.getLongExtra("rowid", 0);
            	if (rowId > 0) {
                    // Requery before bumping the selection: the new row shifts every existing row
                    // down by one, e.g. a selection at 2 becomes 3 and still points at the same
                    // pattern.
                    adapter.requery();
                    // The new pattern is inserted at the top of the list
                    selectedPosition++;
                    scrollListTo(0);
                    adapter.notifyDataSetChanged();
            	}
        		break;
        	}
        	case 7: {
        		// Request 7 is the edit screen; rows keep their positions, so only the cursor is
        		// refreshed.
        		adapter.requery();
        		adapter.notifyDataSetChanged();
        		break;
        	}
        	case 10: {
        		// Request 10 returns from the premium screen; ads are hidden only if the premium
        		// state is now active.
        		if (patterns.isGmjbActive())
    				hideAds();
        		break;
        	}
        	}
        }
        super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rhythm);
		
		database = PatternDatabase.getInstance(getApplicationContext());
		patterns = Settings.getInstance(getApplicationContext());

        RecyclerView list = (RecyclerView) findViewById(R.id.rv_list);
        list.setHasFixedSize(true);
        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        list.setLayoutManager(new LinearLayoutManager(this));
		// The adapter, and with it the cursor, must exist before selectCurrentPattern searches
		// that cursor.
		adapter = new PatternAdapter();
		list.setAdapter(adapter);
		
		selectCurrentPattern();
		// Rebuilds the menu now that selectedPosition points at a row.
		invalidateOptionsMenu();
		scrollListTo(selectedPosition);
	}

	@Override
	public void onDestroy() {
		adapter.release();
		super.onDestroy();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pattern, menu);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem edit = menu.findItem(R.id.menu_edit);
		MenuItem delete = menu.findItem(R.id.menu_delete);
		
		// The selected row's type decides the edit and delete items; the seeded patterns (types 0
		// and 1) hide both.
		PatternRecord record = adapter.getPattern(selectedPosition);
		boolean custom = (record.type == 2);
		edit.setVisible(custom);
		delete.setVisible(custom);
		
    	return super.onPrepareOptionsMenu(menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_done: {
			// Stores the rowid rather than the position, so the choice does not depend on list
			// order.
			patterns.setPattern(adapter.getRowId(selectedPosition));
			finish();
			
			return true;
		}
		case R.id.menu_add: {
			// getItemCount is capped at five, so more than four means the list is full: with 4
			// rows the editor opens, with 5 a user without premium gets the premium dialog.
			if (!patterns.isGmjbActive() && adapter.getItemCount() > 4) {
				showPremiumDialog();
			} else {
				Intent intent = new Intent(this, EditPatternActivity.class);
				// The result arrives as request 6 in onActivityResult.
				startActivityForResult(intent, 6);
			}
			return true;
		}
		case R.id.menu_duplicate: {
			if (!patterns.isGmjbActive() && adapter.getItemCount() > 4) {
				showPremiumDialog();
			} else {
				// After a successful copy the new row lands at the top, so the selection moves
				// down one to stay on the source pattern and the list scrolls up to show the copy.
				if (adapter.duplicate(selectedPosition)) {
					adapter.requery();
					selectedPosition++;
					scrollListTo(0);
					adapter.notifyDataSetChanged();
				}
			}
			return true;
		}
		case R.id.menu_edit: {
			Intent intent = new Intent(this, EditPatternActivity.class);
			// The editor gets the selected pattern's rowid under "edit_rowid"; its result comes
			// back as request 7.
			intent.putExtra("edit_rowid", adapter.getRowId(selectedPosition));
			startActivityForResult(intent, 7);
			return true;
		}
		case R.id.menu_delete: {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_del_pattern, null);
            final TextView textView = (TextView) view.findViewById(R.id.tv_pattern);
            // The pattern text is drawn in the score font, as in the list rows.
            textView.setTypeface(patterns.scoreFont);
            // Reads the selected row's record straight from the adapter's cursor to show its
            // pattern text.
            textView.setText(database.readRecord(selectedPosition, adapter.cursor).patternList);
			builder.setTitle(R.string.delete);
			builder.setPositiveButton(android.R.string.ok, new DeleteRhythmClickListener(this));
            builder.setNegativeButton(android.R.string.cancel, null);
            
            final AlertDialog dialog = builder.create();
            dialog.setView(view);
            dialog.show();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public final void showPremiumDialog() {
		// Confirming opens InfoActivity with "buy_premium" set; its result comes back as request
		// 10 and is handled in onActivityResult.
		DialogHelper.showConfirm(this, getString(R.string.premium_feature), getString(R.string.premium_detail3),
				new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	Intent intent = new Intent(RhythmActivity.this, InfoActivity.class);
	        	intent.putExtra("buy_premium", true);
	        	startActivityForResult(intent, 10);
	        }
	    }, null);
	}
	
	public final void scrollListTo(int position) {
		// Looks the list up again on each call, since the activity keeps no field for it.
		RecyclerView list = (RecyclerView) findViewById(R.id.rv_list);
		list.getLayoutManager().scrollToPosition(position);
    }
	
	public class PatternAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		public Cursor cursor;
		
		public PatternAdapter() {
			requery();
		}
		
		// Shows at most five patterns
		@Override
		public int getItemCount() {
			int count = (cursor != null) ? cursor.getCount() : 0;
			// e.g. eight stored patterns show as five rows, the ones with the five highest rowids.
			return (count > 5) ? 5 : count;
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View itemView = inflater.inflate(R.layout.row_pattern, parent, false);
			return new PatternHolder(itemView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PatternHolder rowHolder = (PatternHolder) holder;
			PatternRecord record = getPattern(position);
			rowHolder.dateView.setText(DialogHelper.formatDate(record.timestamp));
			rowHolder.nameRadio.setText(record.patternList);
			// Custom patterns (type 2) are drawn blue, all others magenta.
			int color = (record.type != 2) ? Color.MAGENTA : Color.BLUE;
			rowHolder.nameRadio.setTextColor(color);
			rowHolder.nameRadio.setChecked(selectedPosition == position);
			rowHolder.nameRadio.setTag(position);
		}

		public void requery() {
			release();
			// With no selection every stored pattern is queried, highest rowid first.
			cursor = PatternDatabase.database.query("duration_pattern", PatternDatabase.columns, null, null, null, null,
					"rowid desc");
		}
		
		void release() {
	        if (cursor != null) {
	        	cursor.close();
	        	cursor = null;
	        }
		}
		
		// Stores a custom copy of the pattern at the given position
		boolean duplicate(int position) {
			// Loads the full pattern by rowid, marks the copy as custom and inserts it as a new
			// row; returns false if the source is not found or the insert gives no positive rowid.
			DurationPattern pattern = database.findPattern(getPattern(position).rowId);
			if (pattern != null) {
				pattern.type = 2;
				return database.insertPattern(pattern) > 0;
			}
			return false;
		}
		
		int findPattern(long rowId) {
			// Walks the cursor rows in order and returns the position of the first matching rowid,
			// or -1 for an empty cursor or no match.
			if (cursor.moveToFirst()) {
				int rowIdIndex = cursor.getColumnIndex("rowid");
				do {
					if (rowId == cursor.getLong(rowIdIndex)) {
						return cursor.getPosition();
					}
				} while (cursor.moveToNext());
			}
    		return -1;
		}

		public PatternRecord getPattern(int position) {
			// The record is built by PatternDatabase from the cursor row at this position.
			return database.readRecord(position, cursor);
		}
		
		public long getRowId(int position) {
			return getPattern(position).rowId;
		}
	}

	public class PatternHolder extends RecyclerView.ViewHolder {
		public RadioButton nameRadio;
		public TextView dateView;
		
		public PatternHolder(View itemView) {
			super(itemView);
			
			nameRadio = (RadioButton) itemView.findViewById(R.id.rb_pattern);
			nameRadio.setOnClickListener(rowClickListener);
			// Pattern text uses the score font, so the typeface is set once per holder.
			nameRadio.setTypeface(patterns.scoreFont);

			dateView = (TextView) itemView.findViewById(R.id.tv_date);
		}
    }
	
	public View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Recovers the position stored as the tag at bind time.
			selectedPosition = (Integer) v.getTag();
			adapter.notifyDataSetChanged();
			// Lets onPrepareOptionsMenu show or hide edit and delete for the newly selected row.
			invalidateOptionsMenu();
		}
	};
}

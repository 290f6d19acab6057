/*
 * Lists saved melody lines from PatternDatabase in a RecyclerView of radio rows and lets the user
 * pick one to open, rename or delete. Tapping a row stores its adapter position in
 * selectedPosition and rebinds every row so only that radio stays checked. The menu handlers then
 * read the record at that position from the adapter's cursor. Opening returns the row's rowid to
 * the caller through the result intent and closes the screen. The adapter owns one open cursor,
 * which is replaced on each requery and closed in onDestroy.
 */
package com.midador.melodyline;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BannerAdActivity;
import app.ads.DeleteMelodyClickListener;
import app.ads.RenameMelodyClickListener;
import app.db.PatternDatabase;
import app.db.PatternRecord;
import app.util.DialogHelper;

public class OpenActivity extends BannerAdActivity {
	/**
	 * Adapter position of the chosen row, or -1 while nothing is chosen; it indexes the cursor,
	 * not a database id.
	 */
	public int selectedPosition;
	public PatternDatabase database;
	public SavedAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open);
		
		// Kept ahead of the adapter, whose constructor queries PatternDatabase.database at once.
		database = PatternDatabase.getInstance(getApplicationContext());

        RecyclerView list = (RecyclerView) findViewById(R.id.rv_list);
        list.setHasFixedSize(true);
        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        list.setLayoutManager(new LinearLayoutManager(this));
        selectedPosition = -1;
		adapter = new SavedAdapter();
		list.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		// Closes the adapter's cursor before the activity goes away, so the query result is not
		// left open.
		adapter.release();
		super.onDestroy();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_open, menu);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// These actions need a selected row
		if (selectedPosition < 0) {
			// Only the three row actions are guarded here; any other menu id falls through to the
			// second switch untouched.
			switch (item.getItemId()) {
			case R.id.menu_open:
			case R.id.menu_title:
			case R.id.menu_delete: {
				Toast.makeText(this, R.string.please_select, Toast.LENGTH_LONG).show();
				return true;
			}
			}
		}
		
		switch (item.getItemId()) {
		case R.id.menu_open: {
			// The caller gets the database rowid of the selected row under the "rowid" extra with
			// RESULT_OK; leaving with back instead keeps the default canceled result.
			Intent intent = new Intent();
			intent.putExtra("rowid", adapter.getRowId(selectedPosition));
			setResult(RESULT_OK, intent);
			finish();
			
			return true;
		}
		case R.id.menu_title: {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_edit_title, null);
            builder.setTitle(R.string.title);
            
            final PatternRecord record = adapter.getMelodyLine(selectedPosition);
            final EditText text = (EditText) view.findViewById(R.id.et_title);
            // Prefills the field and puts the caret after the last character, e.g. a 5-letter
            // title gets selection 5; a null or empty title leaves the field blank.
            if (record.title != null && record.title.length() > 0) {
				text.setText(record.title);
				text.setSelection(record.title.length());
			}
            // The listener is handed the edit field and the record read above, which is the row
            // selected when the dialog opened.
            builder.setPositiveButton(android.R.string.ok, new RenameMelodyClickListener(this, text, record));
            builder.setNegativeButton(android.R.string.cancel, null);
            
            final AlertDialog dialog = builder.create();
            dialog.setView(view);
            dialog.show();

			return true;
		}
		case R.id.menu_delete: {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_del_saved, null);
			builder.setTitle(R.string.delete);
            
            PatternRecord record = adapter.getMelodyLine(selectedPosition);
            final TextView textView = (TextView) view.findViewById(R.id.tv_title);
			// Both null and empty titles show the placeholder text in the confirmation.
			if (record.title == null || record.title.length() == 0)
				textView.setText(R.string.no_title);
			else
				textView.setText(record.title);
			builder.setPositiveButton(android.R.string.ok, new DeleteMelodyClickListener(this));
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

	public class SavedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * Holds the rows of the current query and is repositioned freely by getMelodyLine; it is
		 * null after release.
		 */
		public Cursor cursor;
		
		public SavedAdapter() {
			requery();
		}
		
		@Override
		public int getItemCount() {
			// Reports zero rows once release has cleared the cursor.
			return (cursor != null) ? cursor.getCount() : 0;
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View itemView = inflater.inflate(R.layout.row_open, parent, false);
			return new RowHolder(itemView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			RowHolder rowHolder = (RowHolder) holder;
			PatternRecord record = getMelodyLine(position);
			rowHolder.dateView.setText(DialogHelper.formatDate(record.timestamp));
			if (record.title != null)
				rowHolder.nameRadio.setText(record.title);
			else
				rowHolder.nameRadio.setText(R.string.no_title);
			// Radios in separate rows are not grouped, so each bind sets its own checked state
			// from selectedPosition.
			rowHolder.nameRadio.setChecked(selectedPosition == position);
			// The position is kept as the tag so rowClickListener can recover which row was
			// tapped.
			rowHolder.nameRadio.setTag(position);
		}
		
		// Saved melody lines only, newest first
		public void requery() {
			// The old cursor is closed first so requerying does not leave the previous result
			// open.
			release();
			cursor = PatternDatabase.database.query("melody_line", PatternDatabase.columns, "location = ?",
					new String[]{String.valueOf(1)}, null, null, "rowid desc");
		}
		
		void release() {
	        if (cursor != null) {
	        	cursor.close();
	        	cursor = null;
	        }
		}
		
		public PatternRecord getMelodyLine(int position) {
			PatternRecord record;
			// moveToPosition fails for -1 or any index at or past the row count, and then null is
			// returned; e.g. position 3 with 3 rows gives null.
			if (cursor.moveToPosition(position)) {
				// Column indexes are looked up by name on each call, so the order of
				// PatternDatabase.columns does not matter here.
				int rowIdIndex = cursor.getColumnIndex("rowid");
				int titleIndex = cursor.getColumnIndex("title");
				int timestampIndex = cursor.getColumnIndex("timestamp");
				record = new PatternRecord();
				record.rowId = cursor.getLong(rowIdIndex);
				record.title = cursor.getString(titleIndex);
				record.timestamp = cursor.getLong(timestampIndex);
			} else {
				record = null;
			}
			return record;
		}
		
		public long getRowId(int position) {
			// Reads the whole record at the position and keeps only its rowid.
			return getMelodyLine(position).rowId;
		}
	}

	public class RowHolder extends RecyclerView.ViewHolder {
		public RadioButton nameRadio;
		public TextView dateView;
		
		public RowHolder(View itemView) {
			super(itemView);
			
			nameRadio = (RadioButton) itemView.findViewById(R.id.rb_name);
			// Every row shares the one listener; the rows are told apart by the tag set in
			// onBindViewHolder.
			nameRadio.setOnClickListener(rowClickListener);

			dateView = (TextView) itemView.findViewById(R.id.tv_date);
		}
    }
	
	public View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the boxed int set at bind time.
			selectedPosition = (Integer) v.getTag();
			// Rebinding all rows unchecks the previous radio and checks the new one.
			adapter.notifyDataSetChanged();
			// Rebuilds the options menu after the selection changes.
			invalidateOptionsMenu();
		}
	};
}

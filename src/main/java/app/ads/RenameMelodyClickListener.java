/*
 * Dialog button handler that stores the EditText's current text as the title of the given record's
 * melody_line row, then reloads the OpenActivity list.
 */
package app.ads;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.EditText;

import app.db.PatternDatabase;
import app.db.PatternRecord;

import com.midador.melodyline.OpenActivity;

public class RenameMelodyClickListener implements DialogInterface.OnClickListener {
	
	public final OpenActivity activity;
	public final EditText text;
	public final PatternRecord item;
	
	public RenameMelodyClickListener(OpenActivity act, EditText editText, PatternRecord r) {
		activity = act;
		text = editText;
		item = r;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String name = text.getText().toString();
		// The row comes from the record passed in at construction, not from the list's current
		// selection. The rename therefore hits the row the dialog was built for, even if the
		// selection has changed since.
		long rowId = item.rowId;
		ContentValues values = new ContentValues();
		// A null name is stored as an empty string, so the title column always gets a value.
		values.put("title", name == null ? "" : name);
		PatternDatabase.database.update("melody_line", values, "rowid = ?", new String[]{String.valueOf(rowId)});
		// The update count is not checked, so the list reloads and adapter.notifyDataSetChanged() runs even if no
		// row changed.
		activity.adapter.requery();
		activity.adapter.notifyDataSetChanged();
	}
}

/*
 * Dialog button handler that deletes the melody_line row shown at the OpenActivity's selected list
 * position, then refreshes that list.
 */
package app.ads;

import android.content.DialogInterface;

import app.db.PatternDatabase;

import com.midador.melodyline.OpenActivity;

public class DeleteMelodyClickListener implements DialogInterface.OnClickListener {
	
	public final OpenActivity activity;
	
	public DeleteMelodyClickListener(OpenActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Delete melody
		long rowId = activity.adapter.getRowId(activity.selectedPosition);
		// selectedPosition must map to a real adapter row when the dialog is confirmed. The delete
		// counts as a success only if at least one row was removed.
		boolean success = PatternDatabase.database.delete("melody_line", "rowid = ?",
			new String[]{String.valueOf(rowId)}) > 0;
		
		if (success) {
			// After the delete the old position no longer maps to that melody, so the selection is
			// cleared before the list reloads.
			activity.selectedPosition = -1;
			activity.adapter.requery();
		}
		// adapter.notifyDataSetChanged() runs whether or not the delete succeeded.
		activity.adapter.notifyDataSetChanged();
	}
}

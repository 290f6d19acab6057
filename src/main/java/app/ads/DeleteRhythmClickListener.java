/*
 * Dialog button handler that deletes the duration_pattern row at RhythmActivity's selected
 * position. Only when a row was actually removed does it reload the list, reselect a pattern,
 * scroll to it and rebuild the options menu.
 */
package app.ads;

import android.content.DialogInterface;

import app.db.PatternDatabase;

import com.midador.melodyline.RhythmActivity;

/** Dialog listener used to delete rhythm patterns */
public class DeleteRhythmClickListener implements DialogInterface.OnClickListener {
	
	public final RhythmActivity activity;
	
	public DeleteRhythmClickListener(RhythmActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Delete item
		long id = activity.adapter.getRowId(activity.selectedPosition);
		// A rowid that no longer exists makes delete return 0, so success is false and the list is
		// left as it was.
		boolean success = PatternDatabase.database.delete("duration_pattern", "rowid = ?",
			new String[]{String.valueOf(id)}) > 0;
		
		if (success) {
			activity.adapter.requery();
			// This runs after requery so it sees the reloaded rows, and scrollListTo reads
			// selectedPosition only after it has run.
			activity.selectCurrentPattern();
			activity.scrollListTo(activity.selectedPosition);
			activity.invalidateOptionsMenu();
		}
		// adapter.notifyDataSetChanged() runs whether or not the delete succeeded.
		activity.adapter.notifyDataSetChanged();
	}
}

/*
 * Reverts every edit of the pattern editor to activity.savedText and activity.savedCursor, unless
 * EditPatternActivity has raised ignoreChanges for an edit of its own.
 */
package app.ads;

import android.text.Editable;
import android.text.TextWatcher;

import com.midador.melodyline.EditPatternActivity;

/**
 * Text that did not come from the note keys (ignoreChanges false) is put back to the saved state.
 */
public class PatternTextWatcher implements TextWatcher {

    public final EditPatternActivity activity;

    public PatternTextWatcher(EditPatternActivity act) {
        activity = act;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.ignoreChanges) return;
        // The flag is raised around setText because setText runs afterTextChanged on this watcher
        // again; without it each revert would trigger another without end. savedCursor must lie
        // within savedText's length for setSelection.
        activity.ignoreChanges = true;
        activity.editor.setText(activity.savedText);
        activity.editor.setSelection(activity.savedCursor);
        activity.ignoreChanges = false;
    }
}

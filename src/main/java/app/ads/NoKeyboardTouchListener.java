/*
 * Moves the cursor of EditPatternActivity's editor to the character under a lifted finger and
 * consumes every touch, so the view's own touch handling never runs.
 */
package app.ads;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.midador.melodyline.EditPatternActivity;

/**
 * A touch on the pattern text moves the cursor there, but never opens the soft keyboard.
 */
public class NoKeyboardTouchListener implements View.OnTouchListener {

    public final EditPatternActivity activity;

    public NoKeyboardTouchListener(EditPatternActivity act) {
        activity = act;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            EditText editor = activity.editor;
            int offset = editor.getOffsetForPosition(event.getX(), event.getY());
            // getOffsetForPosition gives -1 when the editor has no layout yet; the selection is
            // then left as it was.
            if (offset >= 0) {
                editor.setSelection(offset);
            }
        }
        // Consumed, so the EditText never shows the keyboard.
        return true;
    }
}

/*
 * Passes a PopupWindow's dismiss event on to a PopupCallback, so one object handles both a choice
 * and a close.
 */
package app.db;

import android.widget.PopupWindow;

public class PopupDismissListener implements PopupWindow.OnDismissListener {

    public final PopupCallback listener;

    public PopupDismissListener(PopupCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss() {
        listener.onDismiss();
    }
}

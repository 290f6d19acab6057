/*
 * On a click in a ListPopupWindow's list, closes the popup and then passes the row's position and
 * id to the callback.
 */
package app.db;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

public class PopupItemClickListener implements AdapterView.OnItemClickListener {

    public final ListPopupWindow popup;
    public final PopupCallback listener;

    public PopupItemClickListener(ListPopupWindow popup, PopupCallback listener) {
        this.popup = popup;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissing first means a dismiss listener on this popup runs its onDismiss before
        // onItemSelected.
        popup.dismiss();
        listener.onItemSelected(position, id);
    }
}

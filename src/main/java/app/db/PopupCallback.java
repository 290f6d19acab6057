/*
 * Receives a list popup's chosen row, by position and id, and the popup's closing.
 */
package app.db;

public interface PopupCallback {

    public void onItemSelected(int position, long id);

    public void onDismiss();
}

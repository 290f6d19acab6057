/*
 * Builds popup menus anchored to a view, OK/Cancel dialogs and the date text of saved rows.
 * showPopup turns parallel arrays into two lists of maps, one shown through the row_popup layout
 * and one carrying the ids, and hands both to MapAdapter; the click and dismiss wrappers get the
 * same callback. The popup is shown before it is returned, so callers hold a live window.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListPopupWindow;

import androidx.appcompat.app.AlertDialog;

import app.db.MapAdapter;
import app.db.PopupCallback;
import app.db.PopupDismissListener;
import app.db.PopupItemClickListener;

import com.midador.melodyline.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Popup menus, confirm dialogs and dates of the app's screens.
 */
public class DialogHelper {

    /**
     * Shows the first count entries as a popup list at the anchor, on the theme's background (the
     * callers pass none). Each row reports its id from ids to the callback.
     */
    public static ListPopupWindow showPopup(Activity activity, View anchor, Drawable background,
            int[] icons, String[] titles, int[] ids, int count, PopupCallback callback) {
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Map<String, Integer>> items = new ArrayList<>();
        // count, not the arrays' lengths, bounds the loop, so icons, titles and ids each need at
        // least count entries or the call ends in ArrayIndexOutOfBoundsException; a count of 0
        // shows an empty list.
        for (int i = 0; i < count; i++) {
            Map<String, Object> row = new HashMap<>();
            // The keys "icon" and "title" match the from array given to MapAdapter below, which
            // pairs them in order with iv_icon and tv_title.
            row.put("icon", icons[i]);
            row.put("title", titles[i]);
            rows.add(row);
            Map<String, Integer> item = new HashMap<>();
            item.put("id", ids[i]);
            items.add(item);
        }
        ListPopupWindow popup = new ListPopupWindow(activity);
        popup.setAdapter(new MapAdapter(activity, rows, R.layout.row_popup,
                new String[] {"icon", "title"}, new int[] {R.id.iv_icon, R.id.tv_title}, items));
        popup.setAnchorView(anchor);
        // Half the display width in pixels, e.g. 540 on a screen 1080 pixels wide, whatever the
        // length of the titles.
        popup.setContentWidth(anchor.getResources().getDisplayMetrics().widthPixels / 2);
        // A modal popup takes all touch and key input while shown, and a touch outside it
        // dismisses it.
        popup.setModal(true);
        popup.setOnItemClickListener(new PopupItemClickListener(popup, callback));
        popup.setOnDismissListener(new PopupDismissListener(callback));
        popup.show();
        return popup;
    }

    /** An OK / Cancel dialog; either listener may be null. */
    public static AlertDialog showConfirm(Activity activity, String title, String message,
            DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positive)
                .setNegativeButton(android.R.string.cancel, negative)
                .show();
    }

    /** The date text of a saved row, from milliseconds. */
    public static String formatDate(long timestamp) {
        // The time is shown in the device's time zone; kk counts hours from 1 to 24, so the hour
        // after midnight reads 24 rather than 00.
        return DateFormat.format("yyyy.MM.dd kk:mm", timestamp).toString();
    }
}

package app.ads;

import android.content.Intent;

import app.db.PopupCallback;

import com.midador.melodyline.InfoActivity;
import com.midador.melodyline.MelodyLineActivity;
import com.midador.melodyline.R;
import com.midador.melodyline.RhythmActivity;
import com.midador.melodyline.SettingsActivity;

/**
 * rowId carries the menu item id, cast to int to compare with R.id values. Unknown ids do nothing.
 * The request codes are REQ_SETTINGS, REQ_PATTERN and REQ_INFO.
 */
public class MenuItemListener implements PopupCallback {
	
	public final MelodyLineActivity activity;
	
	public MenuItemListener(MelodyLineActivity act) {
		activity = act;
	}
	
	@Override
	public void onItemSelected(int position, long rowId) {
		int id = (int)rowId;
		if (id == R.id.menu_settings) {
			activity.startActivityWithAd(new Intent(activity, SettingsActivity.class),
				MelodyLineActivity.REQ_SETTINGS);
		} else if (id == R.id.menu_rhythm) {
			activity.startActivityWithAd(new Intent(activity, RhythmActivity.class),
				MelodyLineActivity.REQ_PATTERN);
		} else if (id == R.id.menu_info) {
			activity.startActivityWithAd(new Intent(activity, InfoActivity.class),
				MelodyLineActivity.REQ_INFO);
		}
	}
	
	@Override
	public void onDismiss() { }
}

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
 * The request codes are 1, 2 and 10.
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
				1);
		} else if (id == R.id.menu_rhythm) {
			activity.startActivityWithAd(new Intent(activity, RhythmActivity.class),
				2);
		} else if (id == R.id.menu_info) {
			activity.startActivityWithAd(new Intent(activity, InfoActivity.class),
				10);
		}
	}
	
	@Override
	public void onDismiss() { }
}

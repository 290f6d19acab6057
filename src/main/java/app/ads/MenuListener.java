/*
 * Handles popup menu picks on the melody screen. Open starts OpenActivity through the activity's
 * ad-aware launcher with REQ_OPEN. Save and MIDI export show progress and then run a task on a new
 * thread, and both depend on settings.isGmjbActive(). Without it, save is allowed only while the
 * melody_line table is empty, and export always shows the premium confirm dialog. The stored
 * activity is handed to every task and dialog listener created here.
 */
package app.ads;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.widget.Toast;

import app.db.PatternDatabase;
import app.db.PopupCallback;
import app.util.DialogHelper;

import com.midador.melodyline.MelodyLineActivity;
import com.midador.melodyline.OpenActivity;
import com.midador.melodyline.R;

public class MenuListener implements PopupCallback {
    public final MelodyLineActivity activity;

    public MenuListener(MelodyLineActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onItemSelected(int position, long id) {
        int itemId = (int) id;
		if (itemId == R.id.menu_open) {
            Intent intent = new Intent(activity, OpenActivity.class);
            intent.putExtra("location", 1);
            activity.startActivityWithAd(intent, MelodyLineActivity.REQ_OPEN);
		} else if (itemId == R.id.menu_save) {
			if (!activity.settings.isGmjbActive()) {
				// Counts saved rows: a count of 0 lets the save go ahead, while 1 or more shows
				// the premium dialog.
				long count = DatabaseUtils.queryNumEntries(PatternDatabase.database, "melody_line");

				if (count > 0) {
					DialogHelper.showConfirm(activity, activity.getString(R.string.premium_feature), activity.getString(R.string.premium_detail4),
                            new BuyPremiumClickListener(activity), null);
					return;
				}
			}

            activity.showProgress();
            new Thread(new SaveMelodyTask(activity)).start();
		} else if (itemId == R.id.menu_export_midi) {
			if (!activity.settings.isGmjbActive()) {
                DialogHelper.showConfirm(activity, activity.getString(R.string.premium_feature), activity.getString(R.string.premium_detail2),
                        new BuyPremiumDialogListener(activity), null);
            } else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                activity.saveTarget = 1;
                activity.showProgress();
                new Thread(new ExportMidiTask(activity)).start();
			} else {
                // Export needs mounted external storage; without it only a short toast is shown.
                Toast.makeText(activity.getApplicationContext(), R.string.no_sdcard, Toast.LENGTH_SHORT).show();
            }
		}
	}

    @Override
	public void onDismiss() {
	}
}

/*
 * Dialog button handler that closes the MelodyLineActivity by calling finish, whichever button it
 * is attached to.
 */
package app.ads;

import android.content.DialogInterface;

import com.midador.melodyline.MelodyLineActivity;

public class FinishClickListener implements DialogInterface.OnClickListener {
	
	public final MelodyLineActivity activity;
	
	public FinishClickListener(MelodyLineActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}

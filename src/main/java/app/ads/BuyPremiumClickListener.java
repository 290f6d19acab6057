package app.ads;

import android.content.DialogInterface;
import android.content.Intent;

import com.midador.melodyline.InfoActivity;
import com.midador.melodyline.MelodyLineActivity;

/**
 * Opens InfoActivity with buy_premium set to true, using REQ_INFO, the same request code as the
 * info menu entry.
 */
public class BuyPremiumClickListener implements DialogInterface.OnClickListener {
	
	public final MelodyLineActivity activity;
	
	public BuyPremiumClickListener(MelodyLineActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, InfoActivity.class);
		intent.putExtra("buy_premium", true);
		activity.startActivityWithAd(intent, MelodyLineActivity.REQ_INFO);
	}
}

/*
 * Tests the settings, instrument and info screens and the back dialog. Each screen is reached from
 * the main screen and built by hand from the intent that screen started. menuScreen opens one
 * entry of the main menu popup, checks which activity was asked for and builds it. playedEvents
 * plays a fixed set of taps and parses the mltemp.mid that playing writes. Changes reach the main
 * screen only when the test calls its onActivityResult.
 */
package com.midador.melodyline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.BillingManager;
import app.db.Settings;

import com.android.billingclient.api.Purchase;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {

    static Activity menuScreen(MelodyLineActivity a, int entry, Class<? extends Activity> screen) {
        a.findViewById(R.id.ib_menu).performClick();
        choosePopup(a, entry);
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static List<int[]> playedEvents(MelodyLineActivity a) throws Exception {
        return midiEvents(new File(played(a, 10, 100, 60, 140).getFilesDir(), "mltemp.mid"));
    }

    @Test
    public void settingsStoreBpmAndClefAndTheStaffFollows() throws Exception {
        MelodyLineActivity a = mainScreen();
        SettingsActivity settings = (SettingsActivity) menuScreen(a, R.string.setting, SettingsActivity.class);
        NumberPicker bpm = settings.findViewById(R.id.np_bpm);
        assertEquals(120, bpm.getValue());
        bpm.setValue(300);
        // The picker's top value is 200, so 300 is clamped to 200.
        assertEquals(200, bpm.getValue());
        bpm.setValue(90);
        ((RadioButton) settings.findViewById(R.id.rb_low_clef)).setChecked(true);
        shadowOf(settings).clickMenuItem(R.id.menu_done);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Done writes bpm and clef to the shared preferences, and the low clef is stored as 1.
        assertEquals(90, Settings.preferences.getInt("bpm", 0));
        assertEquals(1, Settings.preferences.getInt("clef", 0));

        // Request code 1, and the main screen rereads the settings without any result data.
        a.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(1, a.lineView.clefType);
        // the F clef's middle line is D3
        assertEquals(50, a.model.lines.get(16).pitch);
        List<int[]> events = playedEvents(a);
        // 60000000 / 90 = 666666 microseconds per quarter note.
        assertEquals(60000000 / 90, tempo(events));
        // The same taps give pitches below 72 once the F clef is in use, as its lines sit lower.
        for (int p : a.model.pitches) assertTrue(p < 72);
    }

    @Test
    public void pickedInstrumentIsTheProgramOfTheNextFile() throws Exception {
        MelodyLineActivity a = mainScreen();
        a.findViewById(R.id.ib_instrument).performClick();
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        InstrActivity instr = Robolectric.buildActivity(InstrActivity.class, intent).setup().get();
        // 128 entries, the General MIDI program count, numbered from 0.
        assertEquals(128, instr.adapter.getItemCount());
        RecyclerView list = instr.findViewById(R.id.rv_list);
        // Scrolling and idling lay out row 40, since findViewHolderForAdapterPosition gives null
        // for a row that is not laid out.
        list.scrollToPosition(40);
        idle();
        RadioButton violin = list.findViewHolderForAdapterPosition(40).itemView.findViewById(R.id.rb_name);
        // Program 40, counted from 0, is Violin in General MIDI.
        assertEquals("Violin", violin.getText().toString());
        violin.performClick();
        shadowOf(instr).clickMenuItem(R.id.menu_done);
        assertEquals(40, Settings.preferences.getInt("instrument", 0));

        // Request code 9, with the instrument screen's own result.
        a.onActivityResult(9, shadowOf(instr).getResultCode(), shadowOf(instr).getResultIntent());
        // Event 3's third field is the program of the written file.
        assertEquals(40, playedEvents(a).get(3)[2]);
    }

    /**
     * JSON for one Purchase with productId, orderId and purchaseTime. The orderId is what the
     * receipt dialog shows later.
     */
    static final String PURCHASE = "{\"productId\":\"save_melody\",\"orderId\":\"GPA.1\",\"purchaseTime\":1}";

    @Test
    public void infoActionsAndPurchaseEndingInTheStoreError() throws Exception {
        MelodyLineActivity a = mainScreen();
        InfoActivity info = (InfoActivity) menuScreen(a, R.string.info, InfoActivity.class);
        assertEquals("v1.0", ((TextView) info.findViewById(R.id.tv_version)).getText().toString());
        info.findViewById(R.id.layout_share).performClick();
        assertTrue(shadowOf(info).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
                .contains(info.getString(R.string.market_url)));
        info.findViewById(R.id.layout_mail).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(info).getNextStartedActivity().getAction());
        info.findViewById(R.id.layout_rate).performClick();
        assertEquals(info.getString(R.string.download_url),
                shadowOf(info).getNextStartedActivity().getData().toString());
        info.findViewById(R.id.layout_home).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(info).getNextStartedActivity().getAction());

        info.findViewById(R.id.layout_purchase).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // With no store connected, the purchase ends in a toast of the message followed by
        // response code -1, which Play Billing uses for a disconnected service, and premium stays
        // off.
        assertEquals("Service connection is disconnected.-1", ShadowToast.getTextOfLatestToast());
        assertFalse(Settings.getInstance(info).isGmjbActive());

        // once the store reports the purchase, the entry shows the receipt
        c.a.a.a.g ok = new c.a.a.a.g();
        // Calls d on the billing manager with a new g and one Purchase built from PURCHASE.
        // Afterwards premium reads as active without any store.
        BillingManager.getInstance().d(ok, Collections.singletonList(new Purchase(PURCHASE)));
        assertTrue(Settings.getInstance(info).isGmjbActive());
        info.findViewById(R.id.layout_purchase).performClick();
        TextView order = ShadowDialog.getLatestDialog().findViewById(R.id.tv_orderid);
        // The receipt dialog shows the orderId from PURCHASE.
        assertEquals("Id : GPA.1", order.getText().toString());
        assertEquals(info.getString(R.string.purchase_info),
                ((TextView) info.findViewById(R.id.tv_purchase)).getText().toString());
    }

    @Test
    public void backAsksToConfirmAndOkFinishes() {
        MelodyLineActivity a = startApp();
        a.onBackPressed();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }
}

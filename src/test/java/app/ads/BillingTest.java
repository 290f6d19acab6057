/*
 * Tests BillingManager, the shared singleton that AppTest clears before each test. The first test
 * runs it on a Robolectric activity where no store answers; the second sets the listener by hand
 * and feeds result codes and Purchase objects straight to billing.d. Recorder keeps every listener
 * call as text, so each test checks the whole sequence and its order as one string.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.midador.melodyline.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BillingTest extends AppTest {

    static class Recorder implements BillingManager.PurchaseListener {
        final List<String> calls = new ArrayList<>();

        public void onError(int errorCode, String errorMessage) {
            calls.add("error " + errorCode);
        }

        public void onRestored() {
            calls.add("restored");
        }

        public void onPurchased() {
            calls.add("purchased");
        }
    }

    /**
     * Builds a c.a.a.a.g whose field a holds the given code, the first argument passed to
     * billing.d below.
     */
    static c.a.a.a.g result(int code) {
        c.a.a.a.g result = new c.a.a.a.g();
        result.a = code;
        return result;
    }

    @Test
    public void withoutTheStoreTheAppRestoresUnpaidAndAPurchaseEndsInAnError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager billing = BillingManager.getInstance();
        Recorder recorder = new Recorder();
        billing.startConnection(activity, recorder);
        // With no store the query still completes: purchasesQueried is set and purchased stays
        // false.
        assertTrue(billing.purchasesQueried);
        assertFalse(billing.purchased);
        // once queried, a new screen gets the restored state at once
        billing.startConnection(activity, recorder);
        billing.purchase(activity);
        // One restored per startConnection, then the purchase attempt reports -1; skuDetails is
        // still null afterward.
        assertEquals("[restored, restored, error -1]", recorder.calls.toString());
        assertNull(billing.skuDetails);
    }

    @Test
    public void onlyACompletedPurchaseOfTheProductCounts() throws Exception {
        BillingManager billing = BillingManager.getInstance();
        Recorder recorder = new Recorder();
        billing.listener = recorder;
        // Neither purchase counts: the save_melody one carries purchaseState 4 and the other is
        // for a different productId.
        billing.d(result(0), Arrays.asList(
                new Purchase("{\"productId\":\"save_melody\",\"purchaseState\":4}"),
                new Purchase("{\"productId\":\"other\",\"orderId\":\"X\"}")));
        assertFalse(billing.purchased);
        billing.d(result(1), null);
        billing.d(result(6), null);
        // Over the three calls the listener hears exactly purchased and then error 6; code 1
        // brings no error call.
        assertEquals("[purchased, error 6]", recorder.calls.toString());

        // A save_melody purchase without a purchaseState field sets purchased and copies its
        // orderId and purchaseTime into BillingManager.
        billing.d(result(0), Arrays.asList(new Purchase(
                "{\"productId\":\"save_melody\",\"orderId\":\"GPA.7\",\"purchaseTime\":42}")));
        assertTrue(billing.purchased);
        assertEquals("GPA.7 42", billing.orderId + " " + billing.purchaseTime);
    }
}

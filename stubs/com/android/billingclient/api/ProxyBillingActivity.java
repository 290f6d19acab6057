/* Stand-in for the store billing library (not served by any registry here): the screen that would run the store's buy intent.
 * There is no store app here, so it closes at once. */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

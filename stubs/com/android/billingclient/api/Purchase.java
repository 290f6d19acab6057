/* Stand-in for the store billing library (not served by any registry here): a purchase, kept as its JSON. */
package com.android.billingclient.api;

import c.a.a.a.g;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public final JSONObject c;

    public Purchase(String json) throws JSONException {
        c = new JSONObject(json);
    }

    /** The result of a purchases query. */
    public static class a_2 {
        public final List<Purchase> a;

        public a_2(g result, List<Purchase> purchases) {
            // Drops the result argument, which the library keeps and returns.
            a = purchases;
        }
    }
}

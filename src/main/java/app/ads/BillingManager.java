/*
 * Runs a single in-app purchase of the "save_melody" product through the billing client.
 * startConnection builds the client and binds to the store service, and the connection callback
 * then queries owned "inapp" purchases. purchase fetches SKU details once and then launches the
 * buy flow. Query results, the store's purchase-update callback d and failed flow launches all
 * pass through handlePurchases and the registered PurchaseListener. The shared fields purchased,
 * orderId and purchaseTime hold the latest owned purchase. startConnection must run before
 * purchase or launchBillingFlow, because both cast billingClient and call it.
 */
package app.ads;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;

import app.task.a0;
import app.task.b0;
import app.task.e0;
import app.task.f0;
import app.task.u;
import app.task.v;
import app.task.w;
import app.task.x;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements h so the client built in startConnection can be handed this instance; that instance
 * is later read back from clientImpl.d.b.a and cast to BillingManager, so d also receives launch
 * failures.
 */
public class BillingManager implements c.a.a.a.h {
    /**
     * Shared instance, created on the first getInstance call.
     */
    public static BillingManager instance;

    /**
     * Synchronized so two threads that both find instance null still end up sharing one object.
     */
    public static synchronized BillingManager getInstance() {
        if (instance == null)
            instance = new BillingManager();
        return instance;
    }

    /**
     * Null until startConnection runs; every later use casts it to c.a.a.a.d.
     */
    public c.a.a.a.c_2 billingClient;
    /**
     * Set true by handlePurchases when an owned save_melody purchase is found; nothing in this
     * class sets it back to false.
     */
    public boolean purchased = false;
    /**
     * Rebuilt to exactly one entry on each startConnection and copied into skuParams.b.
     */
    public List<String> skus = new ArrayList<>();
    /**
     * Taken from the matched purchase JSON; optString gives "" when the key is absent.
     */
    public String orderId;
    /**
     * optLong gives 0 when purchaseTime is absent from the purchase JSON.
     */
    public long purchaseTime;
    /**
     * Replaced on every startConnection and may be null, so each callback checks it before use.
     */
    public PurchaseListener listener;

    /**
     * Cached from the first successful lookup in purchase; once set, purchase goes straight to
     * launchBillingFlow.
     */
    public SkuDetails skuDetails;

    /**
     * Builds a new client only when none exists or no connection callback has run yet; otherwise
     * it calls onRestored at once and keeps the old client and purchase fields.
     */
    public void startConnection(Context context, PurchaseListener purchaseListener) {
        listener = purchaseListener;

        if (this.billingClient == null || !purchasesQueried) {
            skus.clear();
            skus.add("save_melody");
            // A copy of skus, so later changes to skus do not alter the list that purchase reads.
            skuParams.b = new ArrayList<>(skus);
            skuParams.a = "inapp";
            // The client receives this manager as its third argument, which is how updates reach
            // d.
            c.a.a.a.d clientImpl = new c.a.a.a.d(null, context, this);
            billingClient = clientImpl;
            c.a.a.a.e stateListener = connectionListener;
            c.a.a.a.g result;
            // When a() is true, the listener is still called below with result k instead of
            // reconnecting.
            if (clientImpl.a()) {
                c.c.b.a.e.e.a_2.a("BillingClient", "Service connection is valid. No need to re-initialize.");
                result = c.a.a.a.s.k;
            } else {
                // The log messages show that state 1 means a connection is in progress and state 3
                // means the client is closed; both reject the call, and any other value starts
                // binding.
                int connectionState = clientImpl.a;
                if (connectionState == 1) {
                    c.c.b.a.e.e.a_2.b("BillingClient",
                            "Client is already in the process of connecting to billing service.");
                    result = c.a.a.a.s.d;
                } else if (connectionState == 3) {
                    c.c.b.a.e.e.a_2.b("BillingClient",
                            "Client was already closed and can't be reused. Please create another instance.");
                    result = c.a.a.a.s.l;
                } else {
                    // Set before binding, so a second call made meanwhile takes the state-1
                    // branch.
                    clientImpl.a = 1;
                    w broadcastManager = clientImpl.d;
                    v receiver = broadcastManager.b;
                    Context receiverContext = broadcastManager.a;
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    // receiver.b stops the same broadcast receiver from being registered twice.
                    if (!receiver.b) {
                        receiverContext.registerReceiver(receiver.c_4.b, filter);
                        receiver.b = true;
                    }
                    c.c.b.a.e.e.a_2.a("BillingClient", "Starting in-app billing setup.");
                    // h is built with stateListener before binding; on a successful bind the
                    // method returns without calling stateListener itself.
                    clientImpl.h = new c.a.a.a.r(clientImpl, stateListener);
                    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                    intent.setPackage("com.android.vending");
                    // Only the first resolved service is tried, and it must belong to
                    // com.android.vending and have a class name.
                    List<ResolveInfo> services = clientImpl.f.getPackageManager().queryIntentServices(intent, 0);
                    if (services != null && !services.isEmpty()) {
                        ServiceInfo serviceInfo = services.get(0).serviceInfo;
                        if (serviceInfo != null) {
                            String packageName = serviceInfo.packageName;
                            String className = serviceInfo.name;
                            String message;
                            if ("com.android.vending".equals(packageName) && className != null) {
                                ComponentName component = new ComponentName(packageName, className);
                                Intent bindIntent = new Intent(intent);
                                bindIntent.setComponent(component);
                                bindIntent.putExtra("playBillingLibraryVersion", clientImpl.b);
                                // Flag 1 is Context.BIND_AUTO_CREATE.
                                if (clientImpl.f.bindService(bindIntent, clientImpl.h, 1)) {
                                    c.c.b.a.e.e.a_2.a("BillingClient", "Service was bonded successfully.");
                                    return;
                                }
                                message = "Connection to Billing service is blocked.";
                            } else {
                                message = "The device doesn't have valid Play Store.";
                            }
                            c.c.b.a.e.e.a_2.b("BillingClient", message);
                        }
                    }
                    // Every failure to find or bind the service lands here; the state is reset to
                    // 0 so a later call can try again.
                    clientImpl.a = 0;
                    c.c.b.a.e.e.a_2.a("BillingClient", "Billing service unavailable on device.");
                    result = c.a.a.a.s.c;
                }
            }
            // Reached for every outcome except a successful bind, so the listener runs at once
            // when the client is already connected, connecting, closed or unavailable.
            stateListener.a(result);
        } else {
            purchaseListener.onRestored();
        }
    }

    /**
     * Set true at the start of the connection callback whatever the result, so once any callback
     * has run, startConnection stops rebuilding the client.
     */
    public boolean purchasesQueried;
    /**
     * Ignores the result it is given and checks the client's own a() instead; it queries owned
     * inapp purchases and blocks the calling thread for up to 5000 ms.
     */
    public c.a.a.a.e connectionListener = new c.a.a.a.e() {
        @Override
        public void a(c.a.a.a.g result) {
            purchasesQueried = true;
            c.a.a.a.d clientImpl = (c.a.a.a.d) billingClient;
            Purchase.a_2 purchasesResult;
            if (!clientImpl.a()) {
                purchasesResult = new Purchase.a_2(c.a.a.a.s.l, null);
            } else if (TextUtils.isEmpty("inapp")) {
                c.c.b.a.e.e.a_2.b("BillingClient", "Please provide a valid SKU type.");
                purchasesResult = new Purchase.a_2(c.a.a.a.s.f, null);
            } else {
                // The same 5000 ms limits both the task and the wait. A timeout or cancel maps to
                // result m, any other exception to j, and both leave the purchase list null.
                Future future = clientImpl.e(new c.a.a.a.l(clientImpl, "inapp"), 5000L, null);
                try {
                    purchasesResult = (Purchase.a_2) future.get(5000L, TimeUnit.MILLISECONDS);
                } catch (TimeoutException | CancellationException e) {
                    purchasesResult = new Purchase.a_2(c.a.a.a.s.m, null);
                } catch (Exception e) {
                    purchasesResult = new Purchase.a_2(c.a.a.a.s.j, null);
                }
            }
            List<Purchase> purchases = purchasesResult.a;
            // A null list skips handlePurchases, but onRestored still fires so the caller always
            // gets an answer.
            if (purchases != null)
                handlePurchases(purchases);
            if (listener != null)
                listener.onRestored();
        }
    };

    /**
     * Code 0 with a list applies the purchases and then reports onPurchased. Code 1 is dropped
     * silently. Any other code goes to onError, and so does 0 with a null list, which reports code
     * 0.
     */
    @Override
    public void d(c.a.a.a.g result, List<Purchase> purchases) {
        int responseCode = result.a;
        if (responseCode == 0 && purchases != null) {
            handlePurchases(purchases);
            if (listener != null)
                listener.onPurchased();
        } else if (responseCode != 1) {
            if (listener != null)
                listener.onError(responseCode, result.b);
        }
    }

    /**
     * Scans in order and stops at the first owned save_melody purchase, recording it. Other
     * products and pending purchases are skipped, and if nothing matches, the fields keep their
     * old values.
     */
    public final void handlePurchases(List<Purchase> purchases) {
        for (Purchase p : purchases) {
            // state 4 is pending, everything else counts as purchased
            int purchaseState = p.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
            // A missing purchaseState reads as 1 and so counts as purchased.
            if (purchaseState != 1 || !p.c.optString("productId").equals("save_melody"))
                continue;

            // A missing acknowledged flag defaults to true, so only purchases that explicitly say
            // false are acknowledged.
            if (!p.c.optBoolean("acknowledged", true)) {
                JSONObject json = p.c;
                // token is preferred over purchaseToken; when both are absent the result is the
                // empty string, which is only logged below and never sent.
                String purchaseToken = json.optString("token", json.optString("purchaseToken"));
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                c.a.a.a.a_2 acknowledgeParams = new c.a.a.a.a_2();
                acknowledgeParams.a = purchaseToken;
                c.a.a.a.d clientImpl = (c.a.a.a.d) billingClient;
                c.a.a.a.b_2 ackListener = acknowledgeListener;
                // the acknowledge listener ignores every result, so failures are not reported
                if (clientImpl.a()) {
                    if (TextUtils.isEmpty(acknowledgeParams.a)) {
                        c.c.b.a.e.e.a_2.b("BillingClient", "Please provide a valid purchase token.");
                    } else if (clientImpl.m
                            && clientImpl.e(new a0(clientImpl, acknowledgeParams, ackListener), 30000L,
                                    new b0(ackListener)) == null) {
                        // Reached only when m is set and e returned null; the result of b() is
                        // discarded.
                        clientImpl.b();
                    }
                }
            }
            // Recorded whether or not an acknowledge request was sent or succeeded.
            purchased = true;
            orderId = p.c.optString("orderId");
            purchaseTime = p.c.optLong("purchaseTime");
            break;
        }
    }

    public c.a.a.a.b_2 acknowledgeListener = new c.a.a.a.b_2() {
    };

    /**
     * Filled by startConnection with type inapp and the SKU list; purchase throws
     * IllegalArgumentException while a or b is null.
     */
    public c.a.a.a.i skuParams = new c.a.a.a.i();

    @SuppressWarnings("all")
    public void purchase(Activity activity) {
        if (skuDetails != null) {
            launchBillingFlow(activity);
        } else {
            c.a.a.a.c_2 billingClient = this.billingClient;
            c.a.a.a.i params = skuParams;
            String skuType = params.a;
            if (skuType == null) {
                throw new IllegalArgumentException("SKU type must be set");
            }
            List<String> skusList = params.b;
            if (skusList == null) {
                throw new IllegalArgumentException("SKU list or SkuWithOffer list must be set");
            }
            c.a.a.a.j listener = new c.a.a.a.j() {
                @Override
                public void a(c.a.a.a.g result, List<SkuDetails> skuDetailsList) {
                    // An empty list or a first entry other than save_melody counts as an error and
                    // is reported with the lookup's own code, which can be 0 when the list was
                    // simply empty.
                    if (skuDetailsList == null || skuDetailsList.size() <= 0 ||
                            !skuDetailsList.get(0).a().equals("save_melody")) {
                        if (BillingManager.this.listener != null) {
                            BillingManager.this.listener.onError(result.a, result.b);
                        }
                    } else {
                        // Cached so that later purchases skip this lookup.
                        BillingManager.this.skuDetails = skuDetailsList.get(0);
                        launchBillingFlow(activity);
                    }
                }
            };

            c.a.a.a.d clientImpl = (c.a.a.a.d) billingClient;
            c.a.a.a.g billingResult;
            if (!clientImpl.a()) {
                billingResult = c.a.a.a.s.l;
            } else if (TextUtils.isEmpty(skuType)) {
                c.c.b.a.e.e.a_2.b("BillingClient",
                        "Please fix the input params. SKU type can't be empty.");
                billingResult = c.a.a.a.s.f;
            } else {
                ArrayList<u> skuWithOffers =
                        new ArrayList<>();
                for (String sku : skusList) {
                    // An empty SKU throws instead of being skipped.
                    if (TextUtils.isEmpty(sku)) {
                        throw new IllegalArgumentException("SKU must be set.");
                    }
                    skuWithOffers.add(new u(sku));
                }

                // A non-null future means the request is running and listener will be called
                // later, so the method returns here.
                Future future = clientImpl.e(new c.a.a.a.n(
                        clientImpl, skuType
                        , skuWithOffers, listener),
                        30000L, new x(listener));

                if (future != null) {
                    return;
                }
                // A null future ends the request; the result of b() goes straight to listener with
                // null details.
                billingResult = clientImpl.b();
            }
            // Every synchronous failure reaches the listener with a null list, which turns it into
            // onError.
            listener.a(billingResult, null);
        }
    }

    @SuppressWarnings("all")
    public final void launchBillingFlow(Activity activity) {
        SkuDetails details = skuDetails;
        ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
        skuDetailsList.add(details);
        // With exactly one entry this never throws, and the size > 1 block below is skipped; a
        // null cached skuDetails makes the loop below throw.
        if (skuDetailsList.isEmpty()) {
            throw new IllegalArgumentException("SkuDetails must be provided.");
        }
        int size = skuDetailsList.size();
        for (int i = 0; i < size; i++) {
            if (skuDetailsList.get(i) == null) {
                throw new IllegalArgumentException("SKU cannot be null.");
            }
        }
        if (skuDetailsList.size() > 1) {
            SkuDetails firstDetails = skuDetailsList.get(0);

            String firstSkuType = firstDetails.b();

            size = skuDetailsList.size();
            for (int i = 0; i < size; i++) {
                if (!firstSkuType.equals(skuDetailsList.get(i).b())) {
                    throw new IllegalArgumentException("SKUs should have the same type.");
                }
            }

            String skuPackageName = firstDetails.c();

            size = skuDetailsList.size();
            for (int i = 0; i < size; i++) {
                if (!skuPackageName.equals(skuDetailsList.get(i).c())) {
                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                }
            }
        }
        c.a.a.a.f billingFlowParams = new c.a.a.a.f();
        // a is true only when the SKU's c() is non-empty; the other fields keep these fixed
        // defaults.
        billingFlowParams.a = !skuDetailsList.get(0).c().isEmpty();
        billingFlowParams.b = null;
        billingFlowParams.e = null;
        billingFlowParams.c = null;
        billingFlowParams.d = null;
        billingFlowParams.f = 0;
        billingFlowParams.g = skuDetailsList;
        billingFlowParams.h = false;
        c.a.a.a.d clientImpl = (c.a.a.a.d) billingClient;
        c.a.a.a.g billingResult;
        if (!clientImpl.a()) {
            billingResult = c.a.a.a.s.l;
        } else {
            ArrayList<SkuDetails> arrayList =
                    new ArrayList<>();
            arrayList.addAll(billingFlowParams.g);
            SkuDetails skuDetails2 = arrayList.get(0);
            String skuType = skuDetails2.b();
            // Each missing capability gives its own result: subs without i gives n, an old SKU
            // without j gives o, extras without l give g, and several items without o give p.
            if (skuType.equals("subs") && !clientImpl.i) {
                c.c.b.a.e.e.a_2.b("BillingClient",
                        "Current client doesn't support subscriptions.");
                billingResult = c.a.a.a.s.n;
            } else {
                String oldSku = billingFlowParams.c;
                if (oldSku != null && !clientImpl.j) {
                    c.c.b.a.e.e.a_2.b("BillingClient",
                            "Current client doesn't support subscriptions update.");
                    billingResult = c.a.a.a.s.o;
                } else if (((!billingFlowParams.h && billingFlowParams.b == null &&
                        billingFlowParams.e == null && billingFlowParams.f == 0 &&
                        !billingFlowParams.a) ? false : true) && !clientImpl.l) {
                    c.c.b.a.e.e.a_2.b("BillingClient",
                            "Current client doesn't support extra params for buy intent.");
                    billingResult = c.a.a.a.s.g;
                } else if (arrayList.size() > 1 && !clientImpl.o) {
                    c.c.b.a.e.e.a_2.b("BillingClient",
                            "Current client doesn't support multi-item purchases.");
                    billingResult = c.a.a.a.s.p;
                } else {
                    // Joins the items with ", " for the log line only; two items would give
                    // "first, second".
                    String string2 = "";
                    for (int i3 = 0; i3 < arrayList.size(); i3++) {
                        String join = String.valueOf(string2);
                        String valueOf = String.valueOf(arrayList.get(i3));
                        string2 = new StringBuilder(join.length() + valueOf.length()).append(join).append(valueOf).toString();
                        if (i3 < arrayList.size() - 1) {
                            string2 = String.valueOf(string2).concat(", ");
                        }
                    }

                    int length = String.valueOf(string2).length();
                    int length2 = skuType.length();
                    c.c.b.a.e.e.a_2.a("BillingClient",
                            new StringBuilder(length + 41 + length2).append("Constructing buy intent for ")
                                    .append(string2).append(", item type: ").append(skuType).toString());

                    Callable callable;
                    // With l set, a bundle of extras is sent through e0. Without l, an old SKU
                    // uses f0 and anything else uses k, and neither of those receives the bundle.
                    if (clientImpl.l) {
                        boolean enablePendingPurchases = clientImpl.m;
                        boolean enablePendingPurchases2 = clientImpl.q;
                        String playBillingVersion = clientImpl.b;

                        Bundle bundle = new Bundle();
                        bundle.putString("playBillingLibraryVersion", playBillingVersion);
                        int prorationMode = billingFlowParams.f;
                        if (prorationMode != 0) {
                            bundle.putInt("prorationMode", prorationMode);
                        }
                        if (!TextUtils.isEmpty(billingFlowParams.b)) {
                            bundle.putString("accountId", billingFlowParams.b);
                        }
                        if (!TextUtils.isEmpty(billingFlowParams.e)) {
                            bundle.putString("obfuscatedProfileId", billingFlowParams.e);
                        }
                        if (billingFlowParams.h) {
                            bundle.putBoolean("vr", true);
                        }
                        String str2 = billingFlowParams.c;
                        if (!TextUtils.isEmpty(str2)) {
                            bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(str2)));
                        }
                        if (!TextUtils.isEmpty(billingFlowParams.d)) {
                            bundle.putString("oldSkuPurchaseToken", billingFlowParams.d);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("oldSkuPurchaseId", null);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("paymentsSessionData", null);
                        }
                        // enablePendingPurchases is sent only when both m and q are set.
                        if (enablePendingPurchases && enablePendingPurchases2) {
                            bundle.putBoolean("enablePendingPurchases", true);
                        }

                        ArrayList<String> arrayList2 = new ArrayList();
                        ArrayList<String> arrayList3 = new ArrayList();
                        ArrayList<String> arrayList4 = new ArrayList();
                        ArrayList<Integer> arrayList5 = new ArrayList();
                        boolean offerIdTokenListExists = false;
                        boolean offerListExists = false;
                        boolean offerTypeListExists = false;

                        int skuCount2 = arrayList.size();
                        for (int i9 = 0; i9 < skuCount2; i9++) {
                            String str4;
                            int optInt;
                            SkuDetails itemDetails = arrayList.get(i9);

                            // A details token is added only when it is non-empty, so this list can
                            // be shorter than the SKU list, while the three offer lists get one
                            // entry per item.
                            if (!itemDetails.b.optString("skuDetailsToken").isEmpty()) {
                                arrayList2.add(itemDetails.b.optString("skuDetailsToken"));
                            }

                            // offer_id_token is read from the raw string a; unparsable JSON counts
                            // as no token.
                            try {
                                str4 = new JSONObject(itemDetails.a).optString("offer_id_token");
                            } catch (JSONException e) {
                                str4 = "";
                            }
                            String optString = itemDetails.b.optString("offer_id");
                            optInt = itemDetails.b.optInt("offer_type");

                            arrayList3.add(str4);
                            offerIdTokenListExists |= !TextUtils.isEmpty(str4);

                            arrayList4.add(optString);
                            offerListExists |= !TextUtils.isEmpty(optString);

                            arrayList5.add(optInt);
                            offerTypeListExists |= optInt != 0;
                        }

                        if (!arrayList2.isEmpty()) {
                            bundle.putStringArrayList("skuDetailsTokens", arrayList2);
                        }
                        // Offer tokens require o; without it d receives result h and the flow
                        // stops before any request is made.
                        if (offerIdTokenListExists) {
                            if (!clientImpl.o) {
                                ((BillingManager) clientImpl.d.b.a).d(c.a.a.a.s.h, null);
                                return;
                            }
                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", arrayList3);
                        }
                        if (offerListExists) {
                            bundle.putStringArrayList("SKU_OFFER_ID_LIST", arrayList4);
                        }
                        if (offerTypeListExists) {
                            bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", arrayList5);
                        }
                        boolean skuPackageNameExists = false;
                        if (!TextUtils.isEmpty(skuDetails2.c())) {
                            bundle.putString("skuPackageName", skuDetails2.c());
                            skuPackageNameExists = true;
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("accountName", null);
                        }
                        // Items after the first go into additionalSkus; with the single cached
                        // item this stays unset.
                        if (arrayList.size() > 1) {
                            ArrayList<String> arrayList6 = new ArrayList(arrayList.size() - 1);
                            for (int i13 = 1; i13 < arrayList.size(); i13++) {
                                arrayList6.add(arrayList.get(i13).a());
                            }
                            bundle.putStringArrayList("additionalSkus", arrayList6);
                        }
                        // A PROXY_PACKAGE extra on the launching activity's intent is forwarded
                        // with its installed versionName, or with "package not found" when the
                        // package is absent.
                        if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                            String stringExtra = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                            bundle.putString("proxyPackage", stringExtra);
                            try {
                                bundle.putString("proxyPackageVersion", clientImpl.e.getPackageManager().getPackageInfo(stringExtra, 0).versionName);
                            } catch (PackageManager.NameNotFoundException e2) {
                                bundle.putString("proxyPackageVersion", "package not found");
                            }
                        }

                        // API version used for the buy intent call
                        int buyIntentMethod;
                        // Checked in order, so p plus a package name wins even when m is set; with
                        // none of p, m or h set the value is 6.
                        if (clientImpl.p && skuPackageNameExists) {
                            buyIntentMethod = 15;
                        } else if (clientImpl.m) {
                            buyIntentMethod = 9;
                        } else if (billingFlowParams.h) {
                            buyIntentMethod = 7;
                        } else {
                            buyIntentMethod = 6;
                        }
                        callable = new e0(clientImpl, buyIntentMethod, skuDetails2, skuType, billingFlowParams, bundle);
                    } else if (oldSku != null) {
                        callable = new f0(clientImpl, billingFlowParams, skuDetails2);
                    } else {
                        callable = new c.a.a.a.k(clientImpl, skuDetails2, skuType);
                    }

                    // Blocks the calling thread for up to 5000 ms while the buy-intent request
                    // runs.
                    Future future = clientImpl.e(callable, 5000L, null);
                    try {
                        Bundle buyIntentBundle = (Bundle) future.get(5000L,
                                TimeUnit.MILLISECONDS);
                        int responseCode = c.c.b.a.e.e.a_2.d(buyIntentBundle, "BillingClient");
                        String string = c.c.b.a.e.e.a_2.e(buyIntentBundle, "BillingClient");
                        // A non-zero code read from the bundle goes to clientImpl.d(errorResult),
                        // and no activity is started.
                        if (responseCode != 0) {
                            c.c.b.a.e.e.a_2.b("BillingClient", new StringBuilder(52).append("Unable to buy item, Error response code: ").append(responseCode).toString());
                            c.a.a.a.g errorResult = new c.a.a.a.g();
                            errorResult.a = responseCode;
                            errorResult.b = string;
                            clientImpl.d(errorResult);
                            return;
                        }
                        // ProxyBillingActivity receives the BUY_INTENT PendingIntent taken from
                        // the response bundle.
                        Intent intent2 = new Intent(activity, ProxyBillingActivity.class);
                        intent2.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                        activity.startActivity(intent2);
                    } catch (TimeoutException | CancellationException e3) {
                        // A timeout or cancel reports m through this manager's d; any other
                        // exception reports l.
                        int length3 = String.valueOf(string2).length();
                        c.c.b.a.e.e.a_2.b("BillingClient",
                                new StringBuilder(length3 + 68).append("Time out while launching billing flow: ;").append(" for sku: ").append(string2)
                                        .append("; try to reconnect").toString());
                        ((BillingManager) clientImpl.d.b.a).d(c.a.a.a.s.m, null);
                        return;
                    } catch (Exception e4) {
                        int length4 = String.valueOf(string2).length();
                        c.c.b.a.e.e.a_2.b("BillingClient",
                                new StringBuilder(length4 + 69).append("Exception while launching billing flow: ;").append(" for sku: ").append(string2)
                                        .append("; try to reconnect").toString());
                        ((BillingManager) clientImpl.d.b.a).d(c.a.a.a.s.l, null);
                        return;
                    }
                    return;
                }
            }
        }
        ((BillingManager) clientImpl.d.b.a).d(billingResult, null);
    }

    /**
     * 구매 처리
     */
    public interface PurchaseListener {
        /**
         * Receives the billing response code and its message; the code can be 0 when a lookup
         * returned no details.
         */
        void onError(int errorCode, String errorMessage);
        /**
         * Called after a purchase query finishes, or at once when startConnection skips
         * reconnecting.
         */
        void onRestored();
        /**
         * Called from d after a successful update has been applied.
         */
        void onPurchased();
    }
}

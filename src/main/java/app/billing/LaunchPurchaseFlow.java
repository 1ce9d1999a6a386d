/*
 * Starts a purchase of the one SkuDetails it holds, from the given activity, through the manager's
 * billingClient. run validates the one-item list and fills an a1.g parameter object that has no
 * account ids and an empty a1.g.b_2 update block. It then checks flags on the client. On the main
 * path it builds a Bundle of buy-intent keys, submits an a1.n or a1.o_2 callable through client.A,
 * and waits up to 5000 ms for a response Bundle. A response code of 0 starts ProxyBillingActivity
 * with its BUY_INTENT. Every other path logs through client.i.e, and all of them except the
 * client.g check also pass a result to client.x.
 */
package app.billing;

import a1.b0_2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.velnorel.videoelements.BillingManager;

import j3.h3_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class LaunchPurchaseFlow implements Runnable {

    public final BillingManager manager;
    public final SkuDetails skuDetails;
    public final Activity activity;

    public LaunchPurchaseFlow(BillingManager billingManager, SkuDetails skuDetails, Activity activity) {
        this.manager = billingManager;
        this.skuDetails = skuDetails;
        this.activity = activity;
    }

    @Override
    public void run() {
        Log.d("VEBillingManager", "Launching in-app purchase flow.");
        // The list has exactly one element, so a null skuDetails from the constructor is rejected
        // by the contains(null) check with IllegalArgumentException before any client call.
        ArrayList list = new ArrayList<>();
        list.add(skuDetails);
        boolean hasSkus = !list.isEmpty();
        if (!hasSkus) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        if (!hasSkus) {
            throw null;
        }
        if (list.contains(null)) {
            throw new IllegalArgumentException("SKU cannot be null.");
        }
        // All SKUs of one purchase must share type and package, except play pass subscriptions
        if (list.size() > 1) {
            SkuDetails first = (SkuDetails) list.get(0);
            String firstType = first.getType();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                SkuDetails other = (SkuDetails) list.get(i);
                // A play_pass_subs type on either side exempts that pair. For example, first
                // "inapp" with other "subs" throws, while first "play_pass_subs" with anything
                // passes. The loop starts at index 0, so the first SKU is also compared with
                // itself, which always passes.
                if (!firstType.equals("play_pass_subs") && !other.getType().equals("play_pass_subs")
                        && !firstType.equals(other.getType())) {
                    throw new IllegalArgumentException("SKUs should have the same type.");
                }
            }
            // The package name comes from the first SKU's raw JSON; optString gives an empty
            // string when it is missing. The same play_pass_subs exemption applies.
            String packageName = first.b.optString("packageName");
            int otherSize = list.size();
            for (int i = 0; i < otherSize; i++) {
                SkuDetails other = (SkuDetails) list.get(i);
                if (!firstType.equals("play_pass_subs") && !other.getType().equals("play_pass_subs")
                        && !packageName.equals(other.b.optString("packageName"))) {
                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                }
            }
        }
        // Flow params without account ids and without a subscription update
        a1.g flowParams = new a1.g();
        // a is true only when the first SKU has a non-empty packageName, and a true a later counts
        // as an extra parameter. For example, packageName "p" makes hasExtraParams true, which
        // then requires client.n.
        flowParams.a = hasSkus && !((SkuDetails) list.get(0)).b.optString("packageName").isEmpty();
        flowParams.b = null;
        flowParams.c = null;
        int hasOldSku = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
        boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
        if (hasOldSku != 0 && hasExternalTransactionId) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        // All four fields are zero or null, so the bundle later gets no prorationMode,
        // oldSkuPurchaseToken or originalExternalTransactionId key.
        a1.g.b_2 subscriptionUpdate = new a1.g.b_2();
        subscriptionUpdate.a = null;
        subscriptionUpdate.c = 0;
        subscriptionUpdate.d = 0;
        subscriptionUpdate.b = null;
        flowParams.d = subscriptionUpdate;
        // f gets its own copy of the one-item list, and that copy is copied again into skuList
        // below.
        flowParams.f = new ArrayList<>(list);
        flowParams.g = false;
        j3.c ignored = j3.e_2.d;
        // e is read back as productDetailsList. Whether it is empty decides the client.t check,
        // which bundle branch runs, and whether api version 17 is chosen.
        flowParams.e = j3.i_2.g;
        a1.e_2 client = manager.billingClient;
        // Nothing proceeds unless client.g and the a field of its b, cast to b0_2, are both
        // non-null. Otherwise only an entry with 12 and a1.v.r is logged, and client.x is not
        // called.
        if (client.g != null && ((b0_2) client.g.b).a != null) {
            a1.w_2 logger;
            a1.h_2 result;
            h3_2 logEntry;
            // When client.v() is false, a1.v.k is logged with 2 here and then passed to client.x
            // after the outer else block.
            if (!client.v()) {
                logger = client.i;
                result = a1.v.k;
                logEntry = e3.b_2.u(2, 2, result);
                logger.e(logEntry);
            } else {
                ArrayList skuList = new ArrayList<>();
                skuList.addAll(flowParams.f);
                j3.e_2 productDetailsList = flowParams.e;
                Iterator skuIterator = skuList.iterator();
                // Only the first SKU and the first product entry are used. The first SKU's
                // productId and type become the sku and skuType handed to the callable.
                SkuDetails firstSku = (SkuDetails) (skuIterator.hasNext() ? skuIterator.next() : null);
                Iterator productIterator = productDetailsList.iterator();
                a1.g.a_2 firstProduct = (a1.g.a_2) (productIterator.hasNext() ? productIterator.next() : null);
                if (firstSku == null) {
                    throw null;
                }
                String sku = firstSku.b.optString("productId");
                String skuType = firstSku.getType();
                // SKUs of type "subs" continue only when client.l is set, and any other type
                // continues regardless. A blocked "subs" SKU goes to the else branch, which logs 9
                // with a1.v.m.
                if (!skuType.equals("subs") || client.l) {
                    a1.g.b_2 updateParams;
                    boolean hasExtraParams;
                    // Any account id, profile id, external transaction id, non-zero mode, true a
                    // or true g counts as an extra parameter. With the values set above, only a
                    // can make this true.
                    if (flowParams.b == null && flowParams.c == null && (updateParams = flowParams.d).b == null
                            && updateParams.c == 0 && updateParams.d == 0 && !flowParams.a && !flowParams.g) {
                        hasExtraParams = false;
                    } else {
                        hasExtraParams = true;
                    }
                    a1.w_2 errorLogger;
                    int errorReason;
                    a1.h_2 errorResult;
                    // Three capability checks run in order and stop at the first failure, each
                    // logging its own reason and passing its result to client.x. Extra params need
                    // client.n, more than one SKU needs client.s, and a non-empty
                    // productDetailsList needs client.t.
                    if (hasExtraParams && !client.n) {
                        j3.p_2.e("BillingClient", "Current client doesn't support extra params for buy intent.");
                        errorLogger = client.i;
                        errorReason = 18;
                        errorResult = a1.v.g;
                        errorLogger.e(e3.b_2.u(errorReason, 2, errorResult));
                        client.x(errorResult);
                        return;
                    }
                    if (skuList.size() > 1 && !client.s) {
                        j3.p_2.e("BillingClient", "Current client doesn't support multi-item purchases.");
                        errorLogger = client.i;
                        errorReason = 19;
                        errorResult = a1.v.n;
                        errorLogger.e(e3.b_2.u(errorReason, 2, errorResult));
                        client.x(errorResult);
                        return;
                    }
                    if (!productDetailsList.isEmpty() && !client.t) {
                        j3.p_2.e("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                        errorLogger = client.i;
                        errorReason = 20;
                        errorResult = a1.v.p;
                        errorLogger.e(e3.b_2.u(errorReason, 2, errorResult));
                        client.x(errorResult);
                        return;
                    }
                    a1.w_2 failureLogger;
                    h3_2 failureEntry;
                    // Failures after this point break out of the labelled block to one call on
                    // failureLogger with failureEntry, and result then reaches client.x. Success
                    // and the earlier checks leave by return instead.
                    launch:
                    {
                        int responseReason;
                        Callable callable;
                        // With client.n set, an a1.n callable gets the full Bundle and a chosen
                        // api version, and a null response is logged with 78. Without client.n, an
                        // a1.o_2 callable gets only sku and skuType, and 80 is kept instead.
                        if (client.n) {
                            boolean enablePendingPurchases = client.o;
                            boolean enableAlternativeBilling = client.v_2;
                            String libraryVersion = client.e;
                            // Extra params for the buy intent
                            Bundle bundle = new Bundle();
                            // Within this branch the client's e string is always stored under
                            // playBillingLibraryVersion.
                            bundle.putString("playBillingLibraryVersion", libraryVersion);
                            a1.g.b_2 prorationParams = flowParams.d;
                            int replacementMode = prorationParams.d;
                            // d takes precedence over c for prorationMode: d = 0 and c = 2 stores
                            // 2, while d = 4 and c = 2 stores 4. If both are zero, as in the block
                            // built above, no key is added.
                            if (replacementMode != 0) {
                                bundle.putInt("prorationMode", replacementMode);
                            } else {
                                int prorationMode = prorationParams.c;
                                if (prorationMode != 0) {
                                    bundle.putInt("prorationMode", prorationMode);
                                }
                            }
                            if (!TextUtils.isEmpty(flowParams.b)) {
                                bundle.putString("accountId", flowParams.b);
                            }
                            if (!TextUtils.isEmpty(flowParams.c)) {
                                bundle.putString("obfuscatedProfileId", flowParams.c);
                            }
                            if (flowParams.g) {
                                bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putStringArrayList("skusToReplace",
                                        new ArrayList<>(Arrays.asList(new String[]{null})));
                            }
                            if (!TextUtils.isEmpty(flowParams.d.a)) {
                                bundle.putString("oldSkuPurchaseToken", flowParams.d.a);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("oldSkuPurchaseId", null);
                            }
                            if (!TextUtils.isEmpty(flowParams.d.b)) {
                                bundle.putString("originalExternalTransactionId", flowParams.d.b);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("paymentsPurchaseParams", null);
                            }
                            // These two keys reflect client.o and client.v_2 as read at the start
                            // of this branch, and they are only added when true.
                            if (enablePendingPurchases) {
                                bundle.putBoolean("enablePendingPurchases", true);
                            }
                            if (enableAlternativeBilling) {
                                bundle.putBoolean("enableAlternativeBilling", true);
                            }
                            boolean hasPackageName;
                            // skuList holds at least the first SKU here, because an empty list
                            // would already have thrown on firstSku, so this branch is the one
                            // taken.
                            if (!skuList.isEmpty()) {
                                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                ArrayList<String> offerIdTokens = new ArrayList<>();
                                ArrayList<String> offerIds = new ArrayList<>();
                                ArrayList<Integer> offerTypes = new ArrayList<>();
                                ArrayList<String> serializedDocIds = new ArrayList<>();
                                boolean hasOfferIdToken = false;
                                boolean hasOfferId = false;
                                boolean hasOfferType = false;
                                boolean hasSerializedDocId = false;
                                // Each per-SKU list gets one entry per SKU, including empty
                                // strings and 0, so positions line up across the lists. A list
                                // goes into the bundle only if at least one of its entries is
                                // non-empty or non-zero. skuDetailsTokens is the exception: it
                                // skips empty values entirely.
                                for (SkuDetails details : (ArrayList<SkuDetails>) skuList) {
                                    if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                        skuDetailsTokens.add(details.b.optString("skuDetailsToken"));
                                    }
                                    String offerIdToken = details.b.optString("offerIdToken");
                                    // An empty offerIdToken falls back to the snake_case key
                                    // offer_id_token.
                                    if (offerIdToken.isEmpty()) {
                                        offerIdToken = details.b.optString("offer_id_token");
                                    }
                                    String offerId = details.b.optString("offer_id");
                                    int offerType = details.b.optInt("offer_type");
                                    String serializedDocId = details.b.optString("serializedDocid");
                                    offerIdTokens.add(offerIdToken);
                                    hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                    // For two SKUs where only the second has offer_id "o2",
                                    // SKU_OFFER_ID_LIST becomes ["", "o2"].
                                    offerIds.add(offerId);
                                    hasOfferId |= !TextUtils.isEmpty(offerId);
                                    offerTypes.add(Integer.valueOf(offerType));
                                    hasOfferType |= offerType != 0;
                                    hasSerializedDocId |= !TextUtils.isEmpty(serializedDocId);
                                    serializedDocIds.add(serializedDocId);
                                }
                                if (!skuDetailsTokens.isEmpty()) {
                                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }
                                if (hasOfferIdToken) {
                                    bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                }
                                if (hasOfferId) {
                                    bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                }
                                if (hasOfferType) {
                                    bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                }
                                if (hasSerializedDocId) {
                                    bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                }
                                int size = skuList.size();
                                hasPackageName = true;
                                // The first SKU already travels as the callable's sku argument, so
                                // only SKUs from index 1 on go into additionalSkus and
                                // additionalSkuTypes. With the single SKU here, both keys are left
                                // out.
                                if (size > 1) {
                                    ArrayList<String> additionalSkus = new ArrayList<>(skuList.size() - 1);
                                    ArrayList<String> additionalSkuTypes = new ArrayList<>(skuList.size() - 1);
                                    for (int i = 1; i < skuList.size(); i++) {
                                        additionalSkus.add(((SkuDetails) skuList.get(i)).b.optString("productId"));
                                        additionalSkuTypes.add(((SkuDetails) skuList.get(i)).getType());
                                    }
                                    bundle.putStringArrayList("additionalSkus", additionalSkus);
                                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                }
                            } else {
                                hasPackageName = true;
                                ArrayList<String> additionalSkus = new ArrayList<>(productDetailsList.size() - 1);
                                ArrayList<String> additionalSkuTypes = new ArrayList<>(productDetailsList.size() - 1);
                                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                ArrayList<String> offerIdTokens = new ArrayList<>();
                                ArrayList<String> serializedDocIds = new ArrayList<>();
                                if (productDetailsList.size() > 0) {
                                    throw null;
                                }
                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                if (!skuDetailsTokens.isEmpty()) {
                                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }
                                if (!serializedDocIds.isEmpty()) {
                                    bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                }
                                if (!additionalSkus.isEmpty()) {
                                    bundle.putStringArrayList("additionalSkus", additionalSkus);
                                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                }
                            }
                            // A bundle with an offer-id-token list requires client.q. Without it,
                            // 21 with a1.v.o is queued for the shared log, and the labelled block
                            // is left before anything is submitted.
                            if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.q) {
                                failureLogger = client.i;
                                result = a1.v.o;
                                failureEntry = e3.b_2.u(21, 2, result);
                                break launch;
                            }
                            // skuPackageName comes from the first SKU only. When it is empty,
                            // hasPackageName becomes false, which rules out api version 15 below.
                            if (!TextUtils.isEmpty(firstSku.b.optString("packageName"))) {
                                bundle.putString("skuPackageName", firstSku.b.optString("packageName"));
                            } else {
                                if (firstProduct != null) {
                                    throw null;
                                }
                                hasPackageName = false;
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("accountName", null);
                            }
                            // A PROXY_PACKAGE extra on the activity's intent is forwarded together
                            // with that package's versionName, read through
                            // client.h.getPackageManager(). An unknown package records "package
                            // not found" instead of failing, and a null intent is only logged.
                            Intent callerIntent = activity.getIntent();
                            if (callerIntent == null) {
                                j3.p_2.e("BillingClient", "Activity's intent is null.");
                            } else if (!TextUtils.isEmpty(callerIntent.getStringExtra("PROXY_PACKAGE"))) {
                                String proxyPackage = callerIntent.getStringExtra("PROXY_PACKAGE");
                                bundle.putString("proxyPackage", proxyPackage);
                                try {
                                    bundle.putString("proxyPackageVersion",
                                            client.h.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                } catch (PackageManager.NameNotFoundException e) {
                                    bundle.putString("proxyPackageVersion", "package not found");
                                }
                            }
                            // The first match wins: 17 when client.t is set and productDetailsList
                            // is non-empty, else 15 when client.r and hasPackageName, else 9 when
                            // client.o, else 6. For example, client.t false, client.r true and a
                            // SKU with a packageName gives 15. The same SKU without a packageName
                            // and with client.o true gives 9.
                            int apiVersion = client.t && !productDetailsList.isEmpty() ? 17
                                    : client.r && hasPackageName ? 15 : client.o ? 9 : 6;
                            responseReason = 78;
                            callable = new a1.n(client, apiVersion, sku, skuType, flowParams, bundle);
                        } else {
                            responseReason = 80;
                            callable = new a1.o_2(client, sku, skuType);
                        }
                        // The same 5000 ms value also bounds future.get below. A null future is
                        // logged with 25 and a1.v.k, and that result goes to client.x.
                        Future future = client.A(callable, 5000L, null, client.f);
                        launched:
                        {
                            int failureReason;
                            try {
                                a1.h_2 launchResult;
                                if (future == null) {
                                    a1.w_2 timeoutLogger = client.i;
                                    launchResult = a1.v.k;
                                    timeoutLogger.e(e3.b_2.u(25, 2, launchResult));
                                } else {
                                    Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                    int responseCode = j3.p_2.a(response, "BillingClient");
                                    String debugMessage = j3.p_2.c(response, "BillingClient");
                                    // Only a value of 0 from j3.p_2.a starts the buy intent. Any
                                    // other value is logged, turned into a result by a1.v.a with
                                    // the text from j3.p_2.c, and passed to client.x.
                                    if (responseCode == 0) {
                                        // Hand the buy intent to the billing proxy activity
                                        Intent intent = new Intent(activity, ProxyBillingActivity.class);
                                        intent.putExtra("BUY_INTENT",
                                                (PendingIntent) response.getParcelable("BUY_INTENT"));
                                        activity.startActivity(intent);
                                        break launched;
                                    }
                                    j3.p_2.e("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                    launchResult = a1.v.a(debugMessage, responseCode);
                                    // A non-null response with a non-zero code is logged with 23.
                                    // responseReason, 78 or 80, applies only when the response
                                    // itself is null.
                                    client.i.e(e3.b_2.u(response != null ? 23 : responseReason, 2, launchResult));
                                }
                                client.x(launchResult);
                                return;
                            } catch (TimeoutException | CancellationException e) {
                                j3.p_2.f("BillingClient", "Time out while launching billing flow. Try to reconnect", e);
                                failureLogger = client.i;
                                failureReason = 4;
                                result = a1.v.l;
                            } catch (Exception e) {
                                j3.p_2.f("BillingClient", "Exception while launching billing flow. Try to reconnect",
                                        e);
                                failureLogger = client.i;
                                failureReason = 5;
                                result = a1.v.k;
                            }
                            failureEntry = e3.b_2.u(failureReason, 2, result);
                            break launch;
                        }
                        a1.h_2 okResult = a1.v.a;
                        // Success path: after startActivity nothing is logged and client.x is not
                        // called.
                        return;
                    }
                    // This call is shared by the client.q branch and both exception branches.
                    // result was set together with failureEntry, so client.x below receives the
                    // matching value.
                    failureLogger.e(failureEntry);
                } else {
                    j3.p_2.e("BillingClient", "Current client doesn't support subscriptions.");
                    logger = client.i;
                    result = a1.v.m;
                    logEntry = e3.b_2.u(9, 2, result);
                    logger.e(logEntry);
                }
            }
            // Every branch that falls through to here has assigned result, which is reported once
            // to client.x.
            client.x(result);
        } else {
            client.i.e(e3.b_2.u(12, 2, a1.v.r));
        }
    }
}

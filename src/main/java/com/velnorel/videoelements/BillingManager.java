/*
 * Receives purchase updates from the billing client, connects that client on demand, and turns
 * owned purchases into PurchaseRecord rows written to the default Realm. Work that needs a
 * connection (QuerySubscriptions, AcknowledgePurchase, LaunchPurchaseFlow) runs at once when
 * serviceConnected is true. Otherwise it goes to executeWhenReady, which binds the service and
 * runs the task from its listener only on a zero result. The update callback b feeds
 * handlePurchases, which may also swap the upgrade screen for VESubscriptionWelcome through the
 * listener's activity. executeWhenReady reads billingClient without a null check, so
 * startConnection must run before it.
 */
package com.velnorel.videoelements;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import io.realm.BaseRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.internal.OsSharedRealm;
import io.realm.internal.RealmNotifier;

import a1.e_2;
import a1.f_2;
import a1.h_2;
import a1.j_2;
import a1.u_2;
import a1.v;
import a1.w_2;

import e3.b_2;

import j3.h3_2;
import j3.k3_2;
import j3.n3_2;
import j3.p_2;
import j3.u0;
import j3.u3_2;

import app.billing.AcknowledgePurchase;
import app.billing.LaunchPurchaseFlow;
import app.billing.QuerySubscriptions;
import app.billing.RealmInsertTransaction;
import model.PurchaseRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;

public class BillingManager implements j_2 {
	@Override
	public void b(h_2 billingResult, List<Purchase> list) {
		// A zero result with a list goes to handlePurchases with notify set, so a new purchase can
		// open the welcome screen. A zero result with a null list falls into the switch and only
		// logs the setup message.
		if (billingResult.a == 0 && list != null) {
			handlePurchases(list, true);
		}
		else {
			String message;
			switch (billingResult.a) {
				case -3:
					message = "Billing service timeout occurred";
					break;

				case -2:
					message = "Billing feature is not supported on your device";
					break;

				case -1:
					// For -1 the client is bound again and QuerySubscriptions rerun, but only when
					// billingClient.v() is false, and nothing is logged.
					if (!billingClient.v()) executeWhenReady(new QuerySubscriptions(this));
					return;

				case 0:
					message = "Setup successful!";
					break;

				case 1:
					message = "User has cancelled Purchase!";
					break;

				case 2:
					// Case 2 returns without any log line.
					return;

				case 3:
				case 5:
					message = "Billing unavailable. Make sure your Google Play app is setup correctly";
					break;

				case 4:
					message = "Product is not available for purchase";
					break;

				case 6:
					message = "fatal error during API action";
					break;

				case 7:
					Log.d("VEBillingManager", "Failure to purchase since item is already owned");
					// Case 7 reruns QuerySubscriptions instead of logging a message: directly
					// while serviceConnected is true, otherwise after executeWhenReady connects.
					QuerySubscriptions thread = new QuerySubscriptions(this);
					if (serviceConnected) thread.run();
					else executeWhenReady(thread);
					return;

				case 8:
					message = "Failure to consume since item is not owned";
					break;

				default:
					message = "Billing unavailable. Please check your device";
					break;
			}

			// Every other outcome ends in this one debug log; nothing is shown to the user.
			Log.d("VEBillingManager", message);
		}
	}

	/**
	 * Builds a new e_2 with this as its purchase listener, then hands connectedTask to
	 * executeWhenReady unless billingClient.v() is already true. A null context throws before any
	 * client is made.
	 */
	public void startConnection() {
		if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
		billingClient = new e_2(context, this);

		if (!billingClient.v())
			executeWhenReady(connectedTask);
	}

	/**
	 * The local listener sets serviceConnected and runs task only when the result's a is 0. On any
	 * other outcome the task is dropped and serviceConnected keeps its old value.
	 */
	public void executeWhenReady(final Runnable task) {
		e_2 client = billingClient;
		f_2 listener = new f_2(){
			@Override
			public void a(h_2 billingResult) {
				if (billingResult.a == 0) {
					serviceConnected = true;
					if (task != null) task.run();
				}
			}
		};

		// When client.v() is true the listener gets v.j at once and nothing is bound again.
		if (client.v()) {
			p_2.d("BillingClient", "Service connection is valid. No need to re-initialize.");
			client.i.f(b_2.y(6));
			listener.a(v.j);
			return;
		}

		// client.d is set to 1 below before binding and back to 0 when binding fails, so a call
		// arriving during a bind returns here with v.d instead of binding twice; a value of 3 ends
		// with v.k.
		int code = client.d;
		if (code == 1) {
			p_2.e("BillingClient", "Client is already in the process of connecting to billing service.");

			client.i.e(b_2.u(37, 6, v.d));
			listener.a(v.d);
			return;
		}

		if (client.d == 3) {
			p_2.e("BillingClient", "Client was already closed and can't be reused. Please create another instance.");

			client.i.e(b_2.u(38, 6, v.k));
			listener.a(v.k);
			return;
		}

		client.d = 1;
		p_2.d("BillingClient", "Starting in-app billing setup.");

		// u_2 keeps the listener and is the ServiceConnection given to bindService, so after a
		// successful bind this method returns without calling the listener itself.
		client.k = new u_2(client, listener);

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		PackageManager pm = client.h.getPackageManager();
		// Only the first resolved service is used.
		List<ResolveInfo> list = pm.queryIntentServices(intent, 0);

		if (list == null || list.isEmpty()) {
			code = 41;
		}
		else {
			ServiceInfo info = list.get(0).serviceInfo;
			if (info == null) code = 1;
			else {
				String pkg = info.packageName;
				String cls = info.name;

				if (!"com.android.vending".equals(pkg) || cls == null) {
					p_2.e("BillingClient", "The device doesn't have valid Play Store.");
					code = 40;
				} else {
					ComponentName component = new ComponentName(pkg, cls);
					Intent newIntent = new Intent(intent);
					newIntent.setComponent(component);
					newIntent.putExtra("playBillingLibraryVersion", client.e);
					if (client.h.bindService(newIntent, client.k, Context.BIND_AUTO_CREATE)) {
						p_2.d("BillingClient", "Service was bonded successfully.");
						return;
					}

					p_2.e("BillingClient", "Connection to Billing service is blocked.");
					code = 39;
				}
			}
		}

		// Every failure path ends here. d goes back to 0 so a later call can try again, and the
		// number chosen above (41 none resolved, 1 no serviceInfo, 40 wrong package or no class,
		// 39 bind refused) is logged through b_2.u.
		client.d = 0;
		p_2.d("BillingClient", "Billing service unavailable on device.");

		client.i.e(b_2.u(code, 6, v.c));
		listener.a(v.c);
	}

	/**
	 * Keeps every purchase whose raw purchaseState is not 4, acknowledges each kept one whose
	 * acknowledged flag is false, and stores the kept ones in Realm; notify only controls the
	 * welcome screen. A missing purchaseState counts as 1 and a missing acknowledged flag as true,
	 * so such a purchase is kept but not acknowledged.
	 */
	public void handlePurchases(List<Purchase> purchases, boolean notify) {
		if (purchases.size() <= 0) return;
		ArrayList<Purchase> toAdd = new ArrayList<>();

		for (Purchase purchase : purchases) {
			// a raw state of 4 marks a pending purchase
			int code = purchase.c.optInt("purchaseState", 1);
			if (code != 4) {
				toAdd.add(purchase);
				if (!purchase.c.optBoolean("acknowledged", true)) {
					AcknowledgePurchase thread = new AcknowledgePurchase(this, purchase);
					if (serviceConnected) thread.run();
					else executeWhenReady(thread);
				}
			}
			else {
				purchase.c.optInt("purchaseState", 1);
			}
		}

		if (toAdd.size() > 0 && notify) {
			// The constructor only takes an UpgradeCallback, so this cast holds unless the public
			// listener field is replaced; a null listener skips the screen change.
			VEUpgradeActivity.UpgradeCallback callback = (VEUpgradeActivity.UpgradeCallback) listener;
			if(callback != null) {
				VEUpgradeActivity activity = callback.activity;
				if(!activity.suppressDialogs) {
					Intent intent = new Intent(activity, VESubscriptionWelcome.class);
					activity.startActivity(intent);
					// suppressDialogs is set once the welcome screen starts, so a second batch
					// arriving before finish() takes effect does not open it again.
					activity.suppressDialogs = true;
					activity.finish();
				}
			}
		}

		RealmList<PurchaseRecord> records = new RealmList<>();

		for (Purchase purchase : toAdd) {
			PurchaseRecord record = new PurchaseRecord();
			// The token falls back from "token" to "purchaseToken". orderId is set only when
			// non-empty, so the record otherwise keeps its default.
			record.token = purchase.c.optString("token", purchase.c.optString("purchaseToken"));
			String orderId = purchase.c.optString("orderId");
			if (!TextUtils.isEmpty(orderId)) record.orderId = orderId;

			ArrayList<String> ids = new ArrayList<>();
			if (purchase.c.has("productIds")) {
				JSONArray productIds = purchase.c.optJSONArray("productIds");
				if (productIds != null) {
					for (int i = 0; i < productIds.length(); i++)
						ids.add(productIds.optString(i));
				}
			}
			else if (purchase.c.has("productId"))
				ids.add(purchase.c.optString("productId"));

			// Only the first product id is stored, whichever of the two JSON forms supplied it.
			record.productId = ids.get(0);

			record.purchaseTime = purchase.c.optLong("purchaseTime");
			record.autoRenewing = purchase.c.optBoolean("autoRenewing");
			records.add(record);
		}

		if (records.size() > 0) {
			// asynchronous write transaction on the default Realm
			Realm realm = Realm.getDefaultInstance();
			RealmInsertTransaction transaction = new RealmInsertTransaction(records);
			// These checks run before anything is submitted. The write itself runs on BaseRealm.k,
			// and this thread's instance is closed right after submit without waiting for the
			// write to finish.
			realm.checkIfValid();
			if (realm.isFrozen())
				throw new IllegalStateException("Write transactions on a frozen Realm is not allowed.");

			OsSharedRealm sharedRealm = realm.g_3;
			a6.a_2 capabilities = (a6.a_2) sharedRealm.capabilities;
			boolean canDeliverNotification = capabilities.a != null && !capabilities.b;
			RealmConfiguration configuration = realm.e;
			RealmNotifier realmNotifier = sharedRealm.realmNotifier;
			ThreadPoolExecutor executor = BaseRealm.k;
			io.realm.b0_2 task = new io.realm.b0_2(realm, configuration, transaction, canDeliverNotification, realmNotifier);
			executor.submit(new w2.r_2(2, task));
			realm.close();
		}
	}

	/**
	 * Checks the current client and logs the check through client.i. Only a zero result launches
	 * LaunchPurchaseFlow, directly or after executeWhenReady connects. A null billingClient or any
	 * non-zero result ends without launching, with at most a debug log.
	 */
	public void launchPurchaseFlow(Activity activity, final SkuDetails details) {
		e_2 client = billingClient;
		boolean result = false;
		if (client != null) {
			h_2 billingResult;
			if (!client.v()) {
				// When client.v() is false the result is always v.k; its a only decides which
				// logger call records it.
				billingResult = v.k;
				if (billingResult.a != 0) client.i.e(b_2.u(2, 5, billingResult));
				else client.i.f(b_2.y(5));
			} else {
				h_2 okResult = v.a;
				// Here the result depends only on client.l: v.j when it is true, v.m otherwise.
				billingResult = client.l ? v.j : v.m;

				// A non-zero result builds an h3_2 payload holding the code, the message b and the
				// fixed values 9, 5 and 2. A zero result builds a k3_2 with 5 and 2. If building
				// fails, p_2.f logs it and the logger still receives null.
				int code = billingResult.a;
				if (code != 0){
					w_2 logger = client.i;
					h3_2 p = null;
					try {
						u0 outer = h3_2.q();
						u0 inner = n3_2.q();

						inner.f();
						n3_2.s((n3_2) inner.d, code);
						String msg = billingResult.b;
						inner.f();
						n3_2.t((n3_2) inner.d, msg);
						inner.f();
						n3_2.p((n3_2) inner.d, 9);
						outer.f();
						h3_2.t((h3_2) outer.d, (n3_2) inner.c());
						outer.f();
						h3_2.p((h3_2) outer.d, 5);
						u0 t = u3_2.p();

						t.f();
						u3_2.r((u3_2) t.d, 2);
						u3_2 yy = (u3_2) t.c();
						outer.f();
						h3_2.u((h3_2) outer.d, yy);
						p = (h3_2) outer.c();
					}
					catch (Exception w) { p_2.f("BillingLogger", "Unable to create logging payload", w); }

					logger.e(p);
				}
				else {
					w_2 logger = client.i;
					k3_2 p = null;
					try {
						u0 outer = k3_2.p();
						outer.f();
						k3_2.s((k3_2) outer.d, 5);
						u0 inner = u3_2.p();
						inner.f();
						u3_2.r((u3_2) inner.d, 2);
						u3_2 yy = (u3_2) inner.c();
						outer.f();
						k3_2.r((k3_2) outer.d, yy);
						p = (k3_2) outer.c();
					}
					catch (Exception w) { p_2.f("BillingLogger", "Unable to create logging payload", w); }

					logger.f(p);
				}
			}
			if (billingResult.a != 0)
				Log.d("VEBillingManager", "areSubscriptionsSupported() got an error response: " + billingResult.a);

			if (billingResult.a == 0) result = true;
		}

		// result is true only when a client exists and billingResult.a is 0.
		if (result) {
			LaunchPurchaseFlow thread = new LaunchPurchaseFlow(this, details, activity);
			if (serviceConnected) thread.run();
			else executeWhenReady(thread);
		}
	}

	/**
	 * Stores the context and listener only; no client exists until startConnection.
	 */
	public BillingManager(Context ctx, VEUpgradeActivity.UpgradeCallback listener) { this.context = ctx; this.listener = listener; }

	public e_2 billingClient;
    public UpgradeListener listener;
    public Context context;
	/**
	 * Set true only by executeWhenReady's listener on a zero result and never set false in this
	 * class.
	 */
	public boolean serviceConnected;
	/** run once startConnection's client is connected: the subscriptions query (AccountViewModel adds its product query) */
	public Runnable connectedTask = new QuerySubscriptions(this);

	public interface UpgradeListener {
		void processSuccess(Integer index);

		void processFaliure(Integer errorCode, String msg);
	}
}

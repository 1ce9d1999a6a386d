/*
 * Drives the real activities, view model and billing callbacks under Robolectric, with no billing
 * service connected. buy injects a purchase by calling the manager's purchase callback directly.
 * Prices come in by calling SkuDetailsCallback. Premium projects are written as gzipped .ve files
 * and opened through the projects screen. Every test therefore starts unconnected and free.
 * forgetPurchases empties Realm after each test so a purchase cannot carry into the next one.
 */
package com.velnorel.videoelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import app.billing.ClearRealmTransaction;
import app.editor.text.Clip;
import app.editor2.PreferenceStore;
import callbacks.SkuDetailsCallback;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import io.realm.BaseRealm;
import io.realm.Realm;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import util.EditorUtils;
import viewmodel.AccountViewModel;

/** Settings, the upgrade screen and the editor's premium warning: the free state and the premium state after a purchase. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Effect ids written into the test project; removing premium items resets them to NONE, as the
     * end of the warning test checks.
     */
    private static final String NONE = "cec7ab1a-68dc-4d99-b990-8b8b85b34185";
    private static final String FISH_EYE = "8ad16612-90f1-426a-b7b1-efa26c648fb0";
    private static final String GLITCH_2 = "cd637321-a019-4365-8f2b-1a20ee953dad";

    @After
    public void forgetPurchases() {
        Realm realm = Realm.getDefaultInstance();
        realm.r(new ClearRealmTransaction());
        realm.close();
    }

    @Test
    public void settingsShowsFreeUntilAPurchaseThenPremium() throws Exception {
        VESettingActivity settings = openSettings();
        assertEquals("Free", settings.accountTypeView.getText().toString());
        assertEquals(View.VISIBLE, settings.upgradeButton.getVisibility());
        // Only the started intent is checked; the upgrade screen itself is not created in this
        // test.
        settings.upgradeButton.performClick();
        assertEquals(VEUpgradeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The purchase goes through the settings view model's manager, then settings is opened
        // again, since the screen reads the account state when it is created.
        buy(new ViewModelProvider(settings).get(AccountViewModel.class).billingManager);
        settings = openSettings();
        assertEquals("Premium", settings.accountTypeView.getText().toString());
        assertEquals(View.GONE, settings.upgradeButton.getVisibility());
    }

    @Test
    public void settingsSavesTheSpinnersAndShowsThemAgain() {
        // Clearing the singleton makes the write go through a store the screen builds itself, so
        // the later read proves the values reached storage.
        PreferenceStore.instance = null; // a fresh start: the screen makes the store
        VESettingActivity settings = openSettings();
        // Positions 6 and 1 must be saved as the values 512 and 2, not as positions; idling the
        // main looper lets the spinner listeners run.
        settings.bufferSpinner.setSelection(6);
        settings.channelSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(512, PreferenceStore.instance.getInt("setting_buffer_size"));
        assertEquals(2, PreferenceStore.instance.getInt("setting_num_channel"));

        PreferenceStore.instance = null; // the app started again: a new store reads what was saved
        settings = openSettings();
        // Comparing the selected items with the values checks that the screen maps saved values
        // back to their positions.
        assertEquals(512, settings.bufferSpinner.getSelectedItem());
        assertEquals(2, settings.channelSpinner.getSelectedItem());
    }

    @Test
    public void settingsLinksOpenTheirPages() {
        VESettingActivity settings = openSettings();
        int[] links = {R.id.setting_activity_about_btn, R.id.setting_activity_tutorials, R.id.setting_activity_fb_btn,
                R.id.setting_activity_instagram_btn};
        String[] pages = {"https://vendor.example/app/index.html#about", "https://vendor.example/app/index.html#tutorials",
                "https://www.facebook.com/exampleapp", "http://instagram.com/_u/exampleapp"};
        // Link ids and expected pages are parallel arrays; each click must start exactly one VIEW
        // intent, taken in order from the started-activity queue.
        for (int i = 0; i < links.length; i++) {
            settings.findViewById(links[i]).performClick();
            Intent page = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
        settings.findViewById(R.id.setting_activity_invite_friend).performClick();
        // The share intent is wrapped, so it is read from EXTRA_INTENT; only the end of its text,
        // holding the package id, is checked.
        Intent invite = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.velnorel.videoelements"));
    }

    @Test
    public void upgradeShowsThePricesAndRefusesAPurchaseWithoutBilling() throws Exception {
        // For the same owner, ViewModelProvider returns the instance the activity uses, so
        // products fed to its productList update this screen.
        VEUpgradeActivity upgrade = Robolectric.setupActivity(VEUpgradeActivity.class);
        AccountViewModel account = new ViewModelProvider(upgrade).get(AccountViewModel.class);
        HashMap<String, Object> listeners = new HashMap<>();
        listeners.put("subs", account.productList);
        // Delivers two SkuDetails straight to the callback with result a1.v.a; the prices are
        // 4,990,000 and 29,990,000 micros, shown as $4.99 and $29.99.
        new SkuDetailsCallback(account.billingManager, listeners).b(a1.v.a, Arrays.asList(
                new SkuDetails("{\"productId\":\"video_elements_monthly\",\"type\":\"subs\",\"price_currency_code\":\"USD\",\"price_amount_micros\":4990000}"),
                new SkuDetails("{\"productId\":\"video_elements_yearly\",\"type\":\"subs\",\"price_currency_code\":\"USD\",\"price_amount_micros\":29990000}")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("$4.99 / Month", upgrade.monthlyButton.getText().toString());
        assertEquals("$29.99 / Year", upgrade.yearlyButton.getText().toString());
        // This figure fits a year of monthly payments, 12 × 4.99 = 59.88, against 29.99: a saving
        // of 49.9% with the fraction dropped.
        assertEquals("Save 49%", upgrade.savedText.getText().toString());

        // With billing unconnected, neither button may start a purchase screen or close the
        // upgrade screen.
        upgrade.monthlyButton.performClick();
        upgrade.yearlyButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(upgrade).getNextStartedActivity());
        assertFalse(upgrade.isFinishing());
    }

    @Test
    public void upgradeOpenedFromSettingsWithoutBillingSaysToConnect() {
        VESettingActivity settings = openSettings();
        settings.upgradeButton.performClick();
        // The intent settings started is replayed, so the upgrade screen gets the same extras it
        // would get in the app.
        Robolectric.buildActivity(VEUpgradeActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a connection the view model publishes an empty product list, and the screen
        // reports that with this alert.
        assertEquals("Make sure you are connected to network!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aPurchaseOpensTheWelcomeAndTheUpgradeScreenThenSaysAlreadySubscribed() throws Exception {
        VEUpgradeActivity upgrade = Robolectric.setupActivity(VEUpgradeActivity.class);
        // buy uses the upgrade screen's own manager, so this screen's purchase handling must start
        // the welcome screen and finish itself.
        buy(upgrade.billingManager);
        Intent welcome = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(VESubscriptionWelcome.class.getName(), welcome.getComponent().getClassName());
        assertTrue(upgrade.isFinishing());
        VESubscriptionWelcome welcomeScreen = Robolectric.buildActivity(VESubscriptionWelcome.class, welcome).setup().get();
        welcomeScreen.findViewById(R.id.welcome_exit_btn).performClick();
        assertTrue(welcomeScreen.isFinishing());

        // A second upgrade screen reads the stored purchase when it is created and shows the alert
        // at once.
        upgrade = Robolectric.setupActivity(VEUpgradeActivity.class);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Seems like you have already subscribed."));
        // Idling after OK lets the dismissal run too; either path must leave the screen finishing.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void failedBillingQueriesKeepThePurchasesAndReportANetworkError() throws Exception {
        VESettingActivity settings = openSettings();
        BillingManager manager = new ViewModelProvider(settings).get(AccountViewModel.class).billingManager;
        // connectedTask is run by hand after the purchase; its queries fail with no service, and
        // the stored purchase must survive, so settings still says Premium.
        buy(manager);
        manager.connectedTask.run();
        assertEquals("Premium", openSettings().accountTypeView.getText().toString());

        // After Realm is cleared, a new upgrade screen's queries fail the same way and the empty
        // product list brings up the network alert.
        forgetPurchases();
        VEUpgradeActivity upgrade = Robolectric.setupActivity(VEUpgradeActivity.class);
        new ViewModelProvider(upgrade).get(AccountViewModel.class).billingManager.connectedTask.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Make sure you are connected to network!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void premiumWarningListsTheProjectsPremiumItemsAndRemovesThem() throws Exception {
        // One clip with a premium fx and a premium right transition, so the banner must show.
        VEEditorActivity editor = openProject(FISH_EYE, GLITCH_2);
        View banner = editor.findViewById(R.id.top_menu_bar_premium_warning);
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView list = dialog.findViewById(R.id.premium_usage_recycler);
        // One adapter item per premium use, with the fx listed before the transition.
        PremiumWarning.UsageAdapter usages = (PremiumWarning.UsageAdapter) list.getAdapter();
        assertEquals(2, usages.getItemCount());
        assertEquals("Fx Effect- Fish Eye", usages.items.get(0).label);
        assertEquals("Transition- Glitch 2", usages.items.get(1).label);
        dialog.findViewById(R.id.premium_upgrade_btn).performClick();
        assertEquals(VEUpgradeActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        banner.performClick();
        // Remove all must hide the banner and reset both premium ids on the clip to NONE.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.premium_usage_remove_all_btn).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        Clip clip = editor.timelineManager.tracks.get(0).items.get(0).pieces.get(0);
        assertEquals(NONE, clip.labelTop);
        assertEquals(NONE, clip.mediaPathOut);
    }

    @Test
    public void aPremiumEffectPickedInTheEditorStopsTheExportWithTheWarning() throws Exception {
        VEEditorActivity editor = openProject(NONE, NONE);
        // The only clip is selected first so that the picked effect applies to it; position 6 is
        // bound into a fresh holder so it can be clicked without scrolling.
        editor.timelineManager.setSelectedClip(editor.timelineManager.tracks.get(0).items.get(0).pieces.get(0));
        editor.handleToolbarAction(104);
        RecyclerView effects = editor.findViewById(R.id.fx_picker_recycler);
        RecyclerView.ViewHolder fishEye = effects.getAdapter().createViewHolder(effects, 0);
        effects.getAdapter().bindViewHolder(fishEye, 6);
        fishEye.itemView.performClick();

        // Export is refused: no bottom sheet opens, and the warning lists the effect picked just
        // before.
        editor.findViewById(R.id.export_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(editor.bottomSheet);
        RecyclerView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.premium_usage_recycler);
        assertEquals("Fx Effect- Fish Eye", ((PremiumWarning.UsageAdapter) list.getAdapter()).items.get(0).label);
    }

    @Test
    public void premiumWarningStaysHiddenForASubscriber() throws Exception {
        // A purchase stored before the editor opens hides the banner even for a project with
        // premium items.
        buy(new ViewModelProvider(openSettings()).get(AccountViewModel.class).billingManager);
        VEEditorActivity editor = openProject(FISH_EYE, GLITCH_2);
        assertEquals(View.GONE, editor.findViewById(R.id.top_menu_bar_premium_warning).getVisibility());
    }

    /** Opens settings as the projects screen does, with the account state it passes on. */
    private static VESettingActivity openSettings() {
        // Settings is built from the intent the projects screen actually started, with whatever
        // extras it adds.
        VEProjectActivity projects = Robolectric.setupActivity(VEProjectActivity.class);
        projects.findViewById(R.id.project_activity_settings).performClick();
        return Robolectric.buildActivity(VESettingActivity.class, shadowOf(projects).getNextStartedActivity()).setup().get();
    }

    /** Hands the manager a monthly subscription as Play's purchases-updated call does, and waits until it is stored. */
    private static void buy(BillingManager manager) throws Exception {
        // The JSON carries the token the stored record is keyed by; purchaseState 0 and
        // acknowledged true are passed as they stand.
        manager.b(a1.v.a, Collections.singletonList(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"video_elements_monthly\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token\",\"acknowledged\":true,\"autoRenewing\":true}")));
        // get blocks until the submitted empty task has run on BaseRealm.k; idling afterwards runs
        // the main-thread callbacks the store posted.
        BaseRealm.k.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves a project of one image clip with this fx and right transition, and opens it from the projects screen. */
    private static VEEditorActivity openProject(String fxEffect, String rightTransition) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty file is enough: the project refers to it as media 5, which the registered
        // provider maps to this path.
        File image = new File(app.getCacheDir(), "photo.jpg");
        image.createNewFile();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).files.put(5L, image.getPath());
        File projects = new File(app.getFilesDir(), "projects");
        projects.mkdirs();
        // A minimal project: one base video track with one image item whose single piece ends at
        // frame 90, 3 s at 30 frames per second, and every effect NONE except the two passed in.
        String project = "{\"tracks\":[{\"type\":2,\"isBaseVideoTrack\":true,\"isVisible\":true,\"volume\":100,\"trackItems\":["
                + "{\"itemType\":6,\"filePath\":\"content://media/external/images/media/5\",\"trackItemPieces\":[{\"frameEndPosition\":90,"
                + "\"volume\":100,\"filter\":\"" + NONE + "\",\"inAnimation\":\"" + NONE + "\",\"outAnimation\":\"" + NONE + "\","
                + "\"leftTransition\":\"" + NONE + "\",\"fxEffect\":\"" + fxEffect + "\",\"rightTransition\":\"" + rightTransition + "\","
                + "\"transformProperty\":{},\"colorProperty\":{}}]}]}]}";
        // Written in the .ve format with EditorUtils.compress, so the projects screen lists it
        // like any saved project.
        Files.write(new File(projects, "Premium.ve").toPath(), EditorUtils.compress(project.getBytes(StandardCharsets.UTF_8)));

        VEProjectActivity home = Robolectric.setupActivity(VEProjectActivity.class);
        // Idling lets the list load before its first row, the only project, is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) home.findViewById(R.id.project_activity_recycler)).getChildAt(0).performClick();
        VEEditorActivity editor = Robolectric.buildActivity(VEEditorActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Polls up to 5,000 times with 1 ms sleeps, idling the main looper each time so the
        // loader's posted results run; the editor is returned even if scheduler is still null
        // afterwards.
        for (int wait = 0; editor.scheduler == null && wait < 5000; wait++) { // the project loads from a thread of its own
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return editor;
    }
}

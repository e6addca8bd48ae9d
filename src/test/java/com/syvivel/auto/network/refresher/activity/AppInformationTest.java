/*
 * Opens AppInformation through Robolectric, clicks its rows and checks the dialogs and intents
 * that follow. The purchase tests call onPurchasesUpdated directly with BillingResult and Purchase
 * objects built here. They then check the ad views and the remembered Prefs flag.
 */
package com.syvivel.auto.network.refresher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.pixplicity.easyprefs.library.Prefs;
import com.syvivel.auto.network.refresher.AppTestCase;
import com.syvivel.auto.network.refresher.R;
import com.syvivel.auto.network.refresher.classes.AdmobApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * The app information screen's rows, and the rules of the remove-ads purchase.
 */
public class AppInformationTest extends AppTestCase {

    /**
     * Expected package name, used for the package row and in the store link.
     */
    private static final String PACKAGE = "com.syvivel.auto.network.refresher";

    /**
     * Builds the screen through its whole start-up and idles 100 ms, so tasks posted during
     * start-up have run.
     */
    private AppInformation open() {
        AppInformation screen = Robolectric.buildActivity(AppInformation.class).setup().get();
        idle(0.1);
        return screen;
    }

    private String text(AppInformation screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Ads count as hidden only when both the ad slot and the buy row are gone.
     */
    private boolean adsHidden(AppInformation screen) {
        return screen.findViewById(R.id.adbanner_view).getVisibility() == View.GONE
                && screen.findViewById(R.id.inapp_rel).getVisibility() == View.GONE;
    }

    /**
     * A billing result carrying only a response code, which is all the purchase callback is fed
     * here.
     */
    static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /**
     * A purchase as the store would report it: this lies among the tests alone.
     */
    static Purchase purchase(String productId, int state) throws Exception {
        // The tests treat purchaseState 0 as paid and 4 as pending.
        return new Purchase("{\"productId\":\"" + productId + "\",\"purchaseToken\":\"token\",\"purchaseState\":"
                + state + "}", "signature");
    }

    @Test
    public void showsTheAppsIconNamePackageAndVersion() {
        AppInformation screen = open();
        assertEquals(app().getString(R.string.app_name), text(screen, R.id.txt_app_name));
        assertEquals(PACKAGE, text(screen, R.id.txt_pkg_name));
        // The test expects version code 1 and version name "1.0" from the build.
        assertEquals("1", text(screen, R.id.app_version_code_txt));
        assertEquals("1.0", text(screen, R.id.app_version_name_txt));
        // The icon is checked by the resource its background was created from.
        assertEquals(R.mipmap.ic_launcher,
                shadowOf(screen.findViewById(R.id.app_icon_img).getBackground()).getCreatedFromResId());
    }

    @Test
    public void rateShowsTheRatingDialogWhoseSubmitOpensTheStorePage() {
        AppInformation screen = open();
        screen.findViewById(R.id.rate_rel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The rating bar is found by walking the dialog's view tree, since it has no id the test
        // can use.
        RatingBar stars = findRatingBar(dialog.getWindow().getDecorView());
        // The dialog opens with four stars preselected.
        assertEquals(4, (int) stars.getRating());
        stars.setRating(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the positive button posted before the started intent is read.
        idle(0);
        Intent store = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE), store.getData());
    }

    /**
     * Depth-first search that returns the first RatingBar found, or null when there is none.
     */
    private static RatingBar findRatingBar(View view) {
        if (view instanceof RatingBar) {
            return (RatingBar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RatingBar found = findRatingBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void shareOffersTheAppsNameAndStoreLinkAndPrivacyAndLicencesOpenTheirScreens() {
        AppInformation screen = open();
        screen.findViewById(R.id.sharetop_rel).performClick();
        // Sharing goes through a chooser, so the share intent itself is read from its
        // EXTRA_INTENT.
        Intent chooser = nextStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app().getString(R.string.app_name) + " :\nhttps://play.google.com/store/apps/details?id=" + PACKAGE,
                share.getStringExtra(Intent.EXTRA_TEXT));

        screen.findViewById(R.id.privacy_rel).performClick();
        Intent privacy = nextStarted(screen);
        assertEquals(Activity_PPolicy.class.getName(), className(privacy));
        screen.findViewById(R.id.license_rel).performClick();
        assertEquals(Activity_Licenser.class.getName(), className(nextStarted(screen)));

        // The policy screen is built from the very intent the row sent, then its text and Back row
        // are checked.
        Activity_PPolicy policy = Robolectric.buildActivity(Activity_PPolicy.class, privacy).setup().get();
        assertEquals(app().getString(R.string.privacy_policy_text),
                ((TextView) policy.findViewById(R.id.page_txt)).getText().toString());
        policy.findViewById(R.id.back_rel).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void theGdprRowShowsOnlyInsideTheEeaAndAsksForConsentAgain() {
        AppInformation screen = open();
        // Without an EEA country the GDPR row stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.gdpr_update_rel).getVisibility());

        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // A German network country makes the next opened screen treat the user as inside the EEA.
        shadowOf(tm).setNetworkCountryIso("de");
        screen = open();
        // Opening inside the EEA shows a consent dialog first, answered here with its negative
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0.1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gdpr_update_rel).getVisibility());
        ((FrameLayout) screen.findViewById(R.id.adnative_banner_view)).removeAllViews();

        screen.findViewById(R.id.gdpr_update_rel).performClick();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0.1);
        assertEquals(1, ((FrameLayout) screen.findViewById(R.id.adnative_banner_view)).getChildCount());
    }

    @Test
    public void buyLaunchesTheBillingFlowWhichStaysUnpaid() {
        AppInformation screen = open();
        screen.findViewById(R.id.inapp_rel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirmation dialog's yes button reads BUY.
        assertEquals("BUY", ((TextView) dialog.findViewById(R.id.dialog_conform_btn_yes)).getText().toString());
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();
        // The click closes the dialog before the billing flow starts.
        assertFalse(dialog.isShowing());
        idle(0.1);
        // Under Robolectric the flow reports no purchase, so the ads stay and the flag stays
        // false.
        assertFalse(adsHidden(screen));
        assertFalse(Prefs.getBoolean(AdmobApplication.purchased, false));
    }

    @Test
    public void aPaidPurchaseHidesTheAdsAndIsRememberedAfterARestart() throws Exception {
        ActivityController<AppInformation> controller = Robolectric.buildActivity(AppInformation.class).setup();
        AppInformation screen = controller.get();
        // A paid purchase of the app's own product with response OK is the case that hides the
        // ads.
        screen.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase(AdmobApplication.Appinapp_product_code, 0)));
        assertTrue(adsHidden(screen));

        // The first screen is destroyed and a new one opened, so hidden ads there can come only
        // from the remembered flag.
        controller.pause().stop().destroy();
        screen = open();
        assertTrue(adsHidden(screen));
        // No native ad is requested on the new screen either.
        assertEquals(0, ((FrameLayout) screen.findViewById(R.id.adnative_banner_view)).getChildCount());
    }

    @Test
    public void unpaidPendingOrOtherProductsChangeNothing() throws Exception {
        AppInformation screen = open();
        // Each of these four calls is rejected: cancelled by the user, another product, a pending
        // state, and already-owned with a null list. The null list must not fail.
        screen.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED),
                Collections.singletonList(purchase(AdmobApplication.Appinapp_product_code, 0)));
        screen.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase("another_product", 0)));
        screen.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase(AdmobApplication.Appinapp_product_code, 4)));
        screen.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
        // Both the screen and the stored flag are unchanged after all four.
        assertFalse(adsHidden(screen));
        assertFalse(Prefs.getBoolean(AdmobApplication.purchased, false));
    }

    @Test
    public void backClosesTheScreen() {
        AppInformation screen = open();
        screen.findViewById(R.id.back_rel).performClick();
        // Runs anything the Back click posted before checking that the screen is finishing.
        idle(0);
        assertTrue(screen.isFinishing());
    }
}

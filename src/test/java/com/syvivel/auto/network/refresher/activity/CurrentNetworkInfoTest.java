/*
 * Checks the network info screen's rendered text under Robolectric, using shadowed telephony and
 * subscription services. setUp grants the phone-state permission and fills the default
 * TelephonyManager with the first SIM's values. Tests then add a second subscription, revoke the
 * permission or start a local upload endpoint before open() builds the screen. Upload checks wait
 * on the screen's uploadTest thread through uploadResult.
 */
package com.syvivel.auto.network.refresher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.syvivel.auto.network.refresher.AppTestCase;
import com.syvivel.auto.network.refresher.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import endpoint.UploadEndpoint;

/**
 * The network info screen: SIM and network details, and the upload speed it measures.
 */
public class CurrentNetworkInfoTest extends AppTestCase {

    private TelephonyManager telephony;

    @Before
    public void setUp() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("FirstCell");
        shadowOf(telephony).setNetworkOperator("26201");
        shadowOf(telephony).setNetworkCountryIso("de");
        shadowOf(telephony).setSimSerialNumber("8949000000000000001");
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony).setIsNetworkRoaming(true);
        // The first SIM's text lists both IMEIs by slot, while the second SIM's text shows only
        // slot 2's value, with no slot label.
        shadowOf(telephony).setImei(0, "350000000000001");
        shadowOf(telephony).setImei(1, "350000000000002");
    }

    private CurrentNetworkInfo_Activity open() {
        return Robolectric.buildActivity(CurrentNetworkInfo_Activity.class).setup().get();
    }

    private String text(CurrentNetworkInfo_Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String uploadResult(CurrentNetworkInfo_Activity screen) throws InterruptedException {
        // Waits at most 30 seconds for the upload thread, then idle(0) lets queued main-thread
        // work run so the result is on screen before it is read.
        screen.uploadTest.join(30000);
        idle(0);
        return text(screen, R.id.info_txt_upload);
    }

    @Test
    public void showsTheDetailsOfBothSimsThenOfTheOnlyOne() {
        TelephonyManager second = Shadow.newInstanceOf(TelephonyManager.class);
        shadowOf(second).setNetworkOperator("26202");
        shadowOf(second).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        shadowOf(second).setIsNetworkRoaming(false);
        // The second SIM's operator code, network type and roaming come from this manager, which
        // the default one returns for subscription id 2.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(2, second);
        SubscriptionManager subscriptions = (SubscriptionManager) app().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // Subscription 2's carrier name, country and ICC id are expected on the second SIM in
        // place of the default manager's values.
        shadowOf(subscriptions).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setCarrierName("FirstCell").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setCarrierName("SecondCell")
                        .setCountryIso("fr").setIccId("8933000000000000002").buildSubscriptionInfo());

        CurrentNetworkInfo_Activity screen = open();
        String sim = text(screen, R.id.info_txt_sim);
        for (String line : new String[]{"Operator: FirstCell", "Operator code: 26201", "Country: de",
                "SIM serial number: 8949000000000000001", "Network type: 4G (LTE)", "Roaming: ON",
                "IMEI (slot 1): 350000000000001", "IMEI (slot 2): 350000000000002"}) {
            // The trailing newline makes each value match whole, e.g. "Roaming: ON\n" fails if
            // anything follows ON on that line.
            assertTrue(sim, sim.contains(line + "\n"));
        }
        String sim2 = text(screen, R.id.info_txt_sim2);
        for (String line : new String[]{"Operator: SecondCell", "Operator code: 26202", "Country: fr",
                "SIM serial number: 8933000000000000002", "Network type: 2G", "Roaming: OFF",
                "IMEI: 350000000000002"}) {
            assertTrue(sim2, sim2.contains(line + "\n"));
        }

        shadowOf(subscriptions).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        // A fresh screen reads the changed list, and with one subscription the second view is
        // GONE.
        screen = open();
        assertTrue(text(screen, R.id.info_txt_sim).contains("Operator: FirstCell\n"));
        assertEquals(View.GONE, screen.findViewById(R.id.info_txt_sim2).getVisibility());
    }

    @Test
    public void detailsThePlatformRefusesStayEmpty() {
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Both the app permission and the shadow's own flag are revoked, so guarded values come
        // out empty after their labels while the operator name still shows.
        shadowOf(telephony).setReadPhoneStatePermission(false);
        String sim = text(open(), R.id.info_txt_sim);
        assertTrue(sim, sim.contains("SIM serial number: \n"));
        assertTrue(sim, sim.contains("IMEI (slot 1): \n"));
        assertTrue(sim, sim.contains("Operator: FirstCell\n"));
    }

    @Test
    public void uploadsToTheEndpointOfTheSettingAndShowsTheSpeed() throws Exception {
        // The endpoint listens on the configured upload URL's port, so the screen's upload reaches
        // it.
        int port = Uri.parse(app().getString(R.string.upload_url)).getPort();
        com.sun.net.httpserver.HttpServer server = UploadEndpoint.start(port);
        try {
            CurrentNetworkInfo_Activity screen = open();
            assertEquals(app().getString(R.string.network_info_uploading), text(screen, R.id.info_txt_upload));
            String result = uploadResult(screen);
            // E.g. "Upload speed: 12.34 Mbps" passes: stripping all but digits and dots leaves
            // 12.34, which must be above zero.
            assertTrue(result, result.matches("Upload speed: \\d+\\.\\d\\d Mbps"));
            assertTrue(result, Double.parseDouble(result.replaceAll("[^0-9.]", "")) > 0);
        } finally {
            // Stopped in finally with no delay, so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void aClosedPortGivesTheFailureText() throws Exception {
        // With no endpoint started, nothing listens on the configured port and the failure string
        // is expected.
        assertEquals(app().getString(R.string.network_info_upload_failed), uploadResult(open()));
    }
}

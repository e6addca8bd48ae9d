/*
 * Exercises the refresh screen and the auto-refresh screen on a simulated clock, asserting status
 * text, tile states and started screens at set times. setUp names the operator and sets the
 * network states before any screen is built. open() puts a fresh screen into the shared field that
 * status(), buttonsEnabled() and signal() read, so it must run first. Signals arrive either
 * through the shadow TelephonyManager or by calling the screen's phoneStateListener directly. gsm
 * and cdma build readings on either side of the limits the tests expect.
 */
package com.syvivel.auto.network.refresher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.syvivel.auto.network.refresher.AppTestCase;
import com.syvivel.auto.network.refresher.R;
import com.syvivel.auto.network.refresher.classes.PreferenceValues;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The refresh screen's three tiles, the signal listener's rules, the auto refresh and its done
 * screen.
 */
public class RefreshFunctionsTest extends AppTestCase {

    /**
     * Status lines that name the operator are built from this value by withOperator.
     */
    private static final String OPERATOR = "TestCell";
    private RefreshFunctionsActivity screen;

    @Before
    public void setUp() {
        shadowOf(telephony()).setNetworkOperatorName(OPERATOR);
        networks(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED);
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    private void open() throws InterruptedException {
        screen = Robolectric.buildActivity(RefreshFunctionsActivity.class).setup().get();
        composed((LottieAnimationView) screen.findViewById(R.id.refresh_lotti_refresh));
    }

    private String status() {
        return ((TextView) screen.findViewById(R.id.progtext)).getText().toString();
    }

    private String text(int id) {
        return app().getString(id);
    }

    private String withOperator(int part1, int part2) {
        // The two part strings with "TestCell" between them and single spaces, the exact form the
        // screen must show.
        return text(part1) + " " + OPERATOR + " " + text(part2);
    }

    private boolean buttonsEnabled() {
        // True only when all three tiles are enabled; tests expect them disabled while a refresh
        // runs.
        return screen.findViewById(R.id.refresh_rel_mobiledatarefresh).isEnabled()
                && screen.findViewById(R.id.refresh_rel_allrefresh).isEnabled()
                && screen.findViewById(R.id.refresh_rel_wifirefresh).isEnabled();
    }

    static SignalStrength gsm(int asu) {
        // Converts ASU to dBm as -113 + 2*asu, e.g. asu 20 gives -73 and asu 4 gives -105; 99
        // becomes Integer.MAX_VALUE, the platform's unavailable value.
        int rssi = asu == 99 ? Integer.MAX_VALUE : -113 + 2 * asu;
        return new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(rssi, 0, Integer.MAX_VALUE),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(),
                new CellSignalStrengthNr());
    }

    static SignalStrength cdma(int dbm, int ecio) {
        // The CDMA dBm and Ec/Io are the arguments, and the EVDO values after them are fixed.
        return new SignalStrength(new CellSignalStrengthCdma(dbm, ecio, -120, -160, -1), new CellSignalStrengthGsm(),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(),
                new CellSignalStrengthNr());
    }

    private void signal(SignalStrength signalStrength) {
        // Calls the listener directly, without going through its registration with
        // TelephonyManager.
        screen.phoneStateListener.onSignalStrengthsChanged(signalStrength);
    }

    private void wifiConnected(String ssid) {
        wifi().setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
        NetworkInfo network = network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        // Wi-Fi is set both as that type's network and as the active network.
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }

    @Test
    public void wifiTileWithWifiOffAsksToEnableIt() throws Exception {
        wifi().setWifiEnabled(false);
        open();
        screen.findViewById(R.id.refresh_rel_wifirefresh).performClick();
        // With Wi-Fi off, the tile only shows the toast and leaves Wi-Fi off.
        assertEquals("Please enable WiFi first...", ShadowToast.getTextOfLatestToast());
        assertFalse(wifi().isWifiEnabled());
    }

    @Test
    public void wifiTileCyclesWifiAndWalksTheLabelToTheNetworkBeingSet() throws Exception {
        wifiConnected("HomeNet");
        open();
        screen.findViewById(R.id.refresh_rel_wifirefresh).performClick();
        // Expected timeline after the click: Wi-Fi off and tiles disabled at once, stopping at 0.2
        // s, getting at 4 s, Wi-Fi back on with tiles enabled at 5 s, finding at 7 s and setting
        // at 17 s.
        assertFalse(wifi().isWifiEnabled());
        assertFalse(buttonsEnabled());
        idle(0.2);
        assertEquals("Stopping current connection...", status());
        idle(3.8);
        assertEquals("Getting list of WiFi info...", status());
        idle(1);
        assertTrue(wifi().isWifiEnabled());
        assertTrue(buttonsEnabled());
        idle(2);
        assertEquals("Finding best WiFi Network...", status());
        idle(10);
        assertTrue(status(), status().startsWith(text(R.string.status_setting_part1) + " "));
        // The SSID is only checked as contained, so characters around it in the label still pass.
        assertTrue(status(), status().contains("HomeNet"));
        assertTrue(status().endsWith(text(R.string.status_setting_part2)));
    }

    @Test
    public void wifiTileWithNoNetworkUpOffersTheWifiSettingsUnlessTheScreenWasLeft() throws Exception {
        wifi().setWifiEnabled(true);
        // This screen is left by back and destroyed 1 s after its click; 17 s later no dialog may
        // have appeared and Wi-Fi must still be on.
        ActivityController<RefreshFunctionsActivity> left = Robolectric.buildActivity(RefreshFunctionsActivity.class).setup();
        left.get().findViewById(R.id.refresh_rel_wifirefresh).performClick();
        idle(1);
        left.get().onBackPressed();
        left.pause().stop().destroy();
        idle(17);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(wifi().isWifiEnabled());

        open();
        screen.findViewById(R.id.refresh_rel_wifirefresh).performClick();
        idle(17);
        // On a screen kept open, with no Wi-Fi connection set up, a SweetAlertDialog is expected
        // within 17 s, and its confirm button opens the system Wi-Fi settings.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SweetAlertDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(screen).getAction());
    }

    @Test
    public void mobileDataTileEndsInSuccessWithTheOperatorOnAUsableSignal() throws Exception {
        open();
        screen.findViewById(R.id.refresh_rel_mobiledatarefresh).performClick();
        // The mobile tile disables all tiles and starts the animation at once, and its status
        // stages follow the Wi-Fi tile's times.
        assertFalse(buttonsEnabled());
        assertTrue(((LottieAnimationView) screen.findViewById(R.id.refresh_lotti_refresh)).isAnimating());
        idle(0.2);
        assertEquals(text(R.string.status_stopping), status());
        idle(3.8);
        assertEquals(text(R.string.status_getting), status());
        idle(3);
        assertEquals(text(R.string.status_finding), status());
        idle(10);
        assertEquals(withOperator(R.string.status_setting_part1, R.string.status_setting_part2), status());

        // The signal is applied at 17 s; success is expected exactly 7 s later, not at 6.9 s, and
        // must still show a minute after that.
        shadowOf(telephony()).setSignalStrength(gsm(20));
        idle(6.9);
        assertFalse(buttonsEnabled());
        idle(0.1);
        assertEquals(withOperator(R.string.status_success_part1, R.string.status_success_part2), status());
        assertTrue(buttonsEnabled());
        idle(60);
        assertEquals(withOperator(R.string.status_success_part1, R.string.status_success_part2), status());
    }

    @Test
    public void refreshAllWithoutUsableSignalFailsAt70sAndPostsTheResetNotification() throws Exception {
        // With the notification preference on, the click posts notification 29 at once.
        PreferenceValues.setNotificationServiceOnOff("NOTIFICATION", true, app());
        open();
        screen.findViewById(R.id.refresh_rel_allrefresh).performClick();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(29));
        // Three unusable readings: asu 99 (unavailable), asu 4 (-105 dBm), and CDMA with -100 dBm
        // and -140 Ec/Io.
        signal(gsm(99));
        signal(gsm(4));
        signal(cdma(-100, -140));
        // Without a usable reading the refresh fails at exactly 70 s, with the fail2 text, tiles
        // enabled again and the animation stopped.
        idle(69.9);
        assertFalse(buttonsEnabled());
        idle(0.1);
        assertEquals(text(R.string.status_fail2), status());
        assertTrue(buttonsEnabled());
        assertFalse(((LottieAnimationView) screen.findViewById(R.id.refresh_lotti_refresh)).isAnimating());
    }

    @Test
    public void signalRulesAcceptCdmaWhenEitherValuePassesItsLimit() throws Exception {
        // Each case opens a fresh screen and must reach success within 26 s: CDMA passes on dBm
        // alone (-90) or on Ec/Io alone (-120), and asu 5 (-103 dBm) passes where asu 4 failed.
        for (SignalStrength usable : new SignalStrength[]{cdma(-90, -140), cdma(-100, -120), gsm(5)}) {
            open();
            screen.findViewById(R.id.refresh_rel_mobiledatarefresh).performClick();
            idle(1);
            signal(usable);
            idle(25);
            assertEquals(withOperator(R.string.status_success_part1, R.string.status_success_part2), status());
        }
    }

    @Test
    public void aUsableSignalResumesFromTheStageShown() throws Exception {
        open();
        screen.findViewById(R.id.refresh_rel_allrefresh).performClick();
        // At 7 s the status reads finding; after a usable signal the stages carry on, with setting
        // at 12 s and success at 14 s.
        idle(7);
        assertEquals(text(R.string.status_finding), status());
        signal(gsm(10));
        idle(5);
        assertEquals(withOperator(R.string.status_setting_part1, R.string.status_setting_part2), status());
        idle(2);
        assertEquals(withOperator(R.string.status_success_part1, R.string.status_success_part2), status());
    }

    @Test
    public void autoRefreshOpensRefreshDoneOnAUsableSignalAndNothingOnceTheScreenIsLeft() throws Exception {
        RefreshActivity refresh = Robolectric.buildActivity(RefreshActivity.class).setup().get();
        // The signal is set right after setup, and RefreshActivity must open NetworkRenewDone
        // exactly 7 s later.
        shadowOf(telephony()).setSignalStrength(gsm(20));
        idle(6.9);
        assertNull(nextStarted(refresh));
        idle(0.1);
        assertEquals(NetworkRenewDone.class.getName(), className(nextStarted(refresh)));

        // A RefreshActivity destroyed straight away starts nothing, even 71 s later with a usable
        // signal.
        ActivityController<RefreshActivity> left = Robolectric.buildActivity(RefreshActivity.class).setup();
        left.pause().stop().destroy();
        shadowOf(telephony()).setSignalStrength(gsm(20));
        idle(71);
        assertNull(nextStarted(left.get()));
    }

    @Test
    public void autoRefreshOpensRefreshDoneWhoseBackOpensTheStartScreenAlone() throws Exception {
        // Setup time is subtracted so the check lands at 69.9 s after t0, taken before the
        // activity was built; with no signal set, NetworkRenewDone is still expected at 70 s.
        long t0 = SystemClock.uptimeMillis();
        RefreshActivity refresh = Robolectric.buildActivity(RefreshActivity.class).setup().get();
        idle(69.9 - (SystemClock.uptimeMillis() - t0) / 1000.0);
        assertEquals(null, nextStarted(refresh));
        idle(0.1);
        assertEquals(NetworkRenewDone.class.getName(), className(nextStarted(refresh)));
        assertTrue(((LottieAnimationView) refresh.findViewById(R.id.refresh_lotti_refresh)).getProgress() > 0);

        NetworkRenewDone done = Robolectric.buildActivity(NetworkRenewDone.class).setup().get();
        done.onBackPressed();
        Intent start = nextStarted(done);
        assertEquals(StartActivity.class.getName(), className(start));
        // Back from the done screen must start StartActivity with both new-task and clear-task
        // set, so the start screen is the only activity left; other flags are ignored by the mask.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, start.getFlags() & flags);
    }
}

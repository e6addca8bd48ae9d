/*
 * Runs the splash, home and purchase paths through the helpers of AppTestCase and LaunchTest. It
 * checks which activity is started and when, and which ad views are shown, hidden or filled.
 */
package com.syvivel.auto.network.refresher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.pixplicity.easyprefs.library.Prefs;
import com.syvivel.auto.network.refresher.AppTestCase;
import com.syvivel.auto.network.refresher.R;
import com.syvivel.auto.network.refresher.classes.AdmobApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The splash's consent and interstitial path, the native ad slots, and the remove-ads purchase
 * that stops every ad.
 */
public class AdsTest extends AppTestCase {

    /**
     * Launches the manifest's launcher activity and then calls LaunchTest.answer on it.
     */
    private Activity launch() throws Exception {
        Activity splash = LaunchTest.launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        LaunchTest.answer(splash);
        return splash;
    }

    @Test
    public void onlineTheSplashGoesThroughConsentAndTheInterstitialToTheStartScreen() throws Exception {
        Activity splash = launch();
        // The start screen is expected within the first 100 ms online, and no interstitial is
        // loaded by then.
        idle(0.1);
        assertEquals(StartActivity.class.getName(), className(nextStarted(splash)));
        assertTrue(splash.isFinishing());
        assertFalse(AdmobApplication.admobApp.isAdLoaded());
        // After another 20 seconds nothing else is started, so the splash opens the start screen
        // only once.
        idle(20);
        assertNull(nextStarted(splash));
    }

    @Test
    public void aNativeSlotShowsTheAdOnlineAndIsHiddenOffline() {
        Activity home = Robolectric.buildActivity(NetworkRefresh_HomeActivity.class).setup().get();
        idle(0.1);
        FrameLayout frame = home.findViewById(R.id.adnative_banner_view);
        // One child, the UnifiedNativeAdView, shows that the loaded ad was bound and put into the
        // frame.
        assertEquals(1, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof UnifiedNativeAdView);
        assertEquals(View.VISIBLE, home.findViewById(R.id.adbanner_view).getVisibility());

        // Each screen built after this sees no active network.
        goOffline();
        home = Robolectric.buildActivity(NetworkRefresh_HomeActivity.class).setup().get();
        idle(0.1);
        assertEquals(View.GONE, home.findViewById(R.id.adbanner_view).getVisibility());
    }

    @Test
    public void afterARememberedPurchaseNoAdIsRequestedAndTheSplashStillOpensTheStartScreen() throws Exception {
        // Set before the launch, so every ProVersion check made from here on returns true.
        Prefs.putBoolean(AdmobApplication.purchased, true);
        Activity splash = launch();
        // At 14.9 s nothing has started, and one more 0.1 s brings the start screen. The
        // remembered purchase therefore makes the splash wait the full 15 s.
        idle(14.9);
        assertFalse(AdmobApplication.admobApp.isAdLoaded());
        assertNull(nextStarted(splash));
        idle(0.1);
        Intent start = nextStarted(splash);
        assertEquals(StartActivity.class.getName(), className(start));
        assertTrue(splash.isFinishing());

        Activity home = Robolectric.buildActivity(NetworkRefresh_HomeActivity.class).setup().get();
        idle(0.1);
        // An empty frame and a hidden layout show that no native ad was requested.
        assertEquals(0, ((FrameLayout) home.findViewById(R.id.adnative_banner_view)).getChildCount());
        assertEquals(View.GONE, home.findViewById(R.id.adbanner_view).getVisibility());
    }
}

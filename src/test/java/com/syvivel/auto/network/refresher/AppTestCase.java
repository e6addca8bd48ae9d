/*
 * Gives screen tests helpers over Robolectric's shadows. They switch the shadow
 * ConnectivityManager's networks and advance the main looper by a set time. They also wait for
 * Lottie compositions and read which activity a screen has started.
 */
package com.syvivel.auto.network.refresher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/**
 * Shared set-up of the app's screen tests: the app as Robolectric starts it from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected ConnectivityManager connectivity() {
        return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * With no active network, InternetConnection.isOnline returns false.
     */
    protected void goOffline() {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    /**
     * Sets the phone's Wi-Fi and mobile networks to the given states, with no network active.
     */
    protected void networks(NetworkInfo.State wifi, NetworkInfo.State mobile) {
        // Clears the active network first, so only the per-type states below are set.
        goOffline();
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, mobile));
    }

    /**
     * A network reported as available, whose detailed state is CONNECTED only for State.CONNECTED
     * and DISCONNECTED otherwise.
     */
    protected static NetworkInfo network(int type, NetworkInfo.State state) {
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
    }

    /**
     * Runs the main-looper tasks due within the given time. Example: 0.1 becomes 100 ms, and 14.9
     * becomes 14900 ms.
     */
    protected void idle(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    /**
     * Lottie parses its animation off the main thread: idles the main looper until it is there.
     */
    protected LottieAnimationView composed(LottieAnimationView view) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about five seconds, and returns the view even if its
        // composition is still null.
        for (int i = 0; i < 500 && view.getComposition() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view;
    }

    /**
     * Takes the next started intent off the shadow's queue, so each intent is returned once; null
     * when none is waiting.
     */
    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected String className(Intent intent) {
        // Null-safe, so an assertion on "no activity started" compares with null instead of
        // throwing.
        return intent == null ? null : intent.getComponent().getClassName();
    }
}

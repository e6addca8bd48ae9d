/*
 * Starts the app from the launch intent the package manager resolves for the package, answers the
 * splash's runtime permission request and checks that the start screen follows three seconds
 * later. launch builds whichever activity an intent names. answer must come after the splash has
 * requested permissions, since it consumes that request. The first test also renders the start
 * screen to a PNG, which needs native graphics mode.
 */
package com.syvivel.auto.network.refresher.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.syvivel.auto.network.refresher.AppTestCase;
import com.syvivel.auto.network.refresher.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Starts the app the way Android does, from the manifest's launcher entry, and writes a
 * screenshot of the start screen to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTestCase {

    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) throws Exception {
        // The intent must carry an explicit component; the activity class is loaded by that name
        // and is built with the intent itself.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Answers the splash's permission request, the first screen it opened, as the system does
     * after the user's choice: grants all but the refused ones.
     */
    static void answer(Activity splash, String... refused) {
        // Robolectric records requestPermissions as a started activity with this action, so this
        // check also consumes that entry.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Entries left at 0 equal PERMISSION_GRANTED, and granted ones are also granted on the
        // application so later permission checks see them.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (Arrays.asList(refused).contains(request.requestedPermissions[i])) {
                results[i] = PackageManager.PERMISSION_DENIED;
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void offlineTheSplashOpensTheStartScreenWhoseRowsOpenHomeAndAppInformation() throws Exception {
        goOffline();
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = launch(launcher);
        // The nine permissions must be requested in exactly this order.
        assertArrayEquals(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.CHANGE_NETWORK_STATE", "android.permission.READ_PHONE_STATE"},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // The splash stays unanswered for ten seconds, yet the start screen is still expected only
        // 3 s after the answer.
        idle(10);
        answer(splash);
        // After 2.9 s nothing new is started; by 3.1 s the splash has opened the start screen and
        // is finishing.
        idle(2.9);
        assertEquals(null, nextStarted(splash));
        idle(0.2);
        Intent start = nextStarted(splash);
        assertEquals(StartActivity.class.getName(), className(start));
        assertTrue(splash.isFinishing());

        Activity startScreen = launch(start);
        idle(1);
        View root = startScreen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The target directory must already exist or FileOutputStream throws; PNG is lossless, so
        // 100 only fills the quality argument.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        startScreen.findViewById(R.id.start_rel_home).performClick();
        assertEquals(NetworkRefresh_HomeActivity.class.getName(), className(nextStarted(startScreen)));
        startScreen.findViewById(R.id.start_rel_info).performClick();
        assertEquals(AppInformation.class.getName(), className(nextStarted(startScreen)));
    }

    @Test
    public void aUserWhoRefusesThePhoneStateStillReachesTheStartScreen() throws Exception {
        goOffline();
        Activity splash = launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        answer(splash, Manifest.permission.READ_PHONE_STATE);
        // Refusing only the phone-state permission still leads to the start screen after about
        // three seconds.
        idle(3.1);
        assertEquals(StartActivity.class.getName(), className(nextStarted(splash)));
    }
}

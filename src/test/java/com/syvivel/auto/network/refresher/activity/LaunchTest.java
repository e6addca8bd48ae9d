package com.syvivel.auto.network.refresher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.syvivel.auto.network.refresher.AppTestCase;
import com.syvivel.auto.network.refresher.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way Android does, from the manifest's launcher entry, and writes a
 * screenshot of the start screen to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTestCase {

    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void offlineTheSplashOpensTheStartScreenWhoseRowsOpenHomeAndAppInformation() throws Exception {
        goOffline();
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = launch(launcher);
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
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        startScreen.findViewById(R.id.start_rel_home).performClick();
        assertEquals(NetworkRefresh_HomeActivity.class.getName(), className(nextStarted(startScreen)));
        startScreen.findViewById(R.id.start_rel_info).performClick();
        assertEquals(AppInformation.class.getName(), className(nextStarted(startScreen)));
    }
}

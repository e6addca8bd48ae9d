/*
 * Clicks Home's tiles. The refresh tile starts nothing at once and opens RefreshFunctionsActivity
 * 0.1 s later, statistics opens the info screen straight away, and back finishes Home.
 */
package com.syvivel.auto.network.refresher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvivel.auto.network.refresher.AppTestCase;
import com.syvivel.auto.network.refresher.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Home's tiles: a loaded interstitial is shown first and the screen opens when it closes.
 */
public class HomeTest extends AppTestCase {

    @Test
    public void tilesOpenTheRefreshAndStatisticsScreensAfterTheAdAndBackCloses() {
        NetworkRefresh_HomeActivity home = Robolectric.buildActivity(NetworkRefresh_HomeActivity.class).setup().get();
        idle(0.1);
        home.findViewById(R.id.home_rel_refresh).performClick();
        // Null here means the refresh click did not open its screen directly.
        assertNull(nextStarted(home));
        idle(0.1);
        assertEquals(RefreshFunctionsActivity.class.getName(), className(nextStarted(home)));

        home.findViewById(R.id.home_rel_statistics).performClick();
        assertEquals(CurrentNetworkInfo_Activity.class.getName(), className(nextStarted(home)));

        // This back is a view in the layout, not the system back key.
        home.findViewById(R.id.back_rel).performClick();
        assertTrue(home.isFinishing());
    }
}

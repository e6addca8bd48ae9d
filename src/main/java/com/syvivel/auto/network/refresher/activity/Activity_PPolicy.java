/*
 * Sets up two static text pages, the privacy policy and the licences, through one shared layout.
 * Each page shows a string resource and has a Back row.
 */
package com.syvivel.auto.network.refresher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvivel.auto.network.refresher.R;

/**
 * Shows the app's privacy policy; the Back row closes it.
 */
public class Activity_PPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTextPage(this, R.string.privacy_policy_text);
    }

    /**
     * Fills the plain text page shared with Activity_Licenser.
     */
    static void showTextPage(final AppCompatActivity activity, int textRes) {
        // The layout must be set first, because both findViewById calls look up views in it.
        activity.setContentView(R.layout.activity_text_page);
        ((TextView) activity.findViewById(R.id.page_txt)).setText(textRes);
        // The listener keeps the activity it was given, so the same helper works for both pages.
        activity.findViewById(R.id.back_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts like the system Back key, which finishes the page when nothing else is
                // stacked in it.
                activity.onBackPressed();
            }
        });
    }
}

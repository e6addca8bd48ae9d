package com.syvivel.auto.network.refresher.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syvivel.auto.network.refresher.R;

/**
 * Shows the licences of the libraries the app ships; the Back row closes it.
 */
public class Activity_Licenser extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity_PPolicy.showTextPage(this, R.string.licenses_text);
    }
}

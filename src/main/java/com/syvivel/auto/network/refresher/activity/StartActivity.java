package com.syvivel.auto.network.refresher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.syvivel.auto.network.refresher.R;

/**
 * The main screen: the splash opens it, and NetworkRenewDone's Back returns to it. One row opens
 * the refresher's home, the other the app information.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        findViewById(R.id.start_rel_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, NetworkRefresh_HomeActivity.class));
            }
        });
        findViewById(R.id.start_rel_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, AppInformation.class));
            }
        });
    }
}

package com.syvivel.auto.network.refresher.classes;

import android.content.Context;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.syvivel.auto.network.refresher.R;

/**
 * Sets up the consent SDK with this app's publisher id and privacy policy.
 */
public class ConsentSDKInit {

    public static ConsentSDK ConsentSDKinit(Context context) {
        return new ConsentSDK.Builder(context)
                .addPrivacyPolicy(context.getString(R.string.privacy_policy_url))
                .addPublisherId(context.getString(R.string.admob_publisher_id))
                .build();
    }
}

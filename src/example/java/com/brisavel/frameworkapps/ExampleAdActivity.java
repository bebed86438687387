package com.brisavel.frameworkapps;

import android.os.Bundle;

import com.frameworkapps.R;

/**
 * An example of AdActivity: the splash layout with its banner in the content view, and the banner
 * and interstitial networks ("admob", "startapp" or "appodeal") taken from the intent extras
 * "banner" and "interstitial".
 */
public class ExampleAdActivity extends AdActivity {
    /**
     * Fixed example values; nothing in this class depends on what they contain.
     */
    static final String BANNER_UNIT = "ca-app-pub-0000000000000000/1111111111";
    static final String INTERSTITIAL_UNIT = "ca-app-pub-0000000000000000/2222222222";
    static final String TEST_DEVICE = "EXAMPLE-TEST-DEVICE";
    static final String STARTAPP_DEV_ID = "100000000";
    static final String STARTAPP_APP_ID = "200000000";
    static final String APPODEAL_KEY = "0000000000000000000000000000000000000000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // android.R.id.content is passed in both id places; an extra missing from the intent comes
        // through as null.
        initAd(savedInstanceState, R.layout.splash, android.R.id.content, BANNER_UNIT, INTERSTITIAL_UNIT, TEST_DEVICE,
                STARTAPP_DEV_ID, STARTAPP_APP_ID, APPODEAL_KEY, android.R.id.content,
                getIntent().getStringExtra("banner"), getIntent().getStringExtra("interstitial"));
    }
}

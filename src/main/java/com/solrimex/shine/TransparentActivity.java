/*
 * Records a Google Analytics screen view for itself and then closes on its first resume, so it
 * stays on screen only briefly.
 */
package com.solrimex.shine;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TransparentActivity extends AppCompatActivity {

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        WXApplication application = (WXApplication) getApplication();
        // The tracker must be set here because onResume uses it immediately.
        mTracker = application.getDefaultTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The hit is sent as "Shine-TransparentActivity" and flushed right away with
        // dispatchLocalHits.
        mTracker.setScreenName("Shine-" + this.getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        GoogleAnalytics.getInstance(this).dispatchLocalHits();

        // Finishing in onResume closes the activity as soon as the hit has been queued.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

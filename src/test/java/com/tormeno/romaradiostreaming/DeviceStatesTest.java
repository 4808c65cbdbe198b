/*
 * Checks two start-screen states that come from the device rather than the user: Play services
 * missing, and an app update offered or not. The update case swaps in a FakeAppUpdateManager
 * through a factory shadow, and the test sets what it reports before each launch.
 */
package com.tormeno.romaradiostreaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.tormeno.romaradiostreaming.activity.activityStart;
import com.tormeno.romaradiostreaming.device.ShadowAppUpdateManagerFactory;
import com.tormeno.romaradiostreaming.device.ShadowGoogleApiAvailability;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * With no class-level shadow, the first test runs against the failing Play services check.
 */
public class DeviceStatesTest extends AppTest {

    @Test
    public void missingPlayServicesStopTheChecksBeforeThePrivacySection() {
        activityStart activity = launch();
        assertEquals(app.getString(R.string.error_playservice), ((TextView) activity.findViewById(R.id.status)).getText().toString());
        // The check stops the start screen early: the privacy section stays hidden and no consent
        // form is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.privacy_layout).getVisibility());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.playLayout).getVisibility());
    }

    @Test
    @Config(shadows = {ShadowGoogleApiAvailability.class, ShadowAppUpdateManagerFactory.class})
    public void updateBannerShowsAndOpensTheStoreOnlyWhenAnUpdateIsOffered() {
        // Set before launch, because the factory shadow returns this static field to every caller.
        ShadowAppUpdateManagerFactory.manager = new FakeAppUpdateManager(app);
        // An update with available version code 2 is offered.
        ShadowAppUpdateManagerFactory.manager.setUpdateAvailable(2);
        View banner = launch().findViewById(R.id.playLayout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        Intent store = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app.getString(R.string.app_market), store.getDataString());

        // The same static manager is read by the second launch, which then sees no update.
        ShadowAppUpdateManagerFactory.manager.setUpdateNotAvailable();
        banner = launch().findViewById(R.id.playLayout);
        assertEquals(View.GONE, banner.getVisibility());
    }
}

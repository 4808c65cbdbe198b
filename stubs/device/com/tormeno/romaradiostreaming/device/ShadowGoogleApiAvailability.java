/*
 * Stand-in for Google Play services on the device, for runs and tests under Robolectric: they are
 * present. Without it the real client answers SERVICE_INVALID, the "Play services missing" path.
 */
package com.tormeno.romaradiostreaming.device;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // This always returns SUCCESS; the real check reports the device's state.
        return ConnectionResult.SUCCESS;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}

/*
 * Stand-in for the Play Store's update service, for tests under Robolectric: the update manager is
 * app-update's own FakeAppUpdateManager, which the test sets up (an update offered or not).
 */
package com.tormeno.romaradiostreaming.device;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppUpdateManagerFactory.class)
public class ShadowAppUpdateManagerFactory {
    public static FakeAppUpdateManager manager;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        // This ignores the context, unlike the real factory, and is null until a test sets
        // manager.
        return manager;
    }
}

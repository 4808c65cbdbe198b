package com.tormeno.romaradiostreaming;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.IBinder;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.sessions.SessionLifecycleService;
import com.tormeno.romaradiostreaming.activity.activityStart;
import com.tormeno.romaradiostreaming.service.GoogleMobileAdsConsentManager;
import com.tormeno.romaradiostreaming.service.servicePreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;

/** The host's part, done as a device does it: Firebase's init provider, the network, the launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected servicePreferences prefs;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = new servicePreferences(app);
        // Each test gets a new Application in the same JVM. FirebaseApp instances are static and
        // would otherwise carry over.
        FirebaseApp.clearInstancesForTest();
        // Binding Firebase's session service reaches the real service, as on a device; it is ready before Firebase starts.
        IBinder sessions = Robolectric.setupService(SessionLifecycleService.class).onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SessionLifecycleService.class), sessions);
        // The authority must match the manifest's provider. Creating the provider starts the
        // default FirebaseApp, as launching the app does.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.tormeno.romaradiostreaming.firebaseinitprovider");
        // The consent manager is one a process; each test here is a new app in the same process.
        Field instance = GoogleMobileAdsConsentManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The default is an online Wi-Fi network. Tests call network() again to go offline or
        // change transport.
        network(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    protected void network(int transport, int... capabilities) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities networkCapabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(networkCapabilities).addTransportType(transport);
        for (int capability : capabilities) {
            shadowOf(networkCapabilities).addCapability(capability);
        }
        // This replaces the capabilities of the current active network; no new network is added.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), networkCapabilities);
    }

    protected static void idle() {
        // This runs everything posted to the main looper so far, including tasks posted while it
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the manifest gives the launcher, and lets its checks run. */
    protected activityStart launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This fails if the manifest's launcher activity is no longer activityStart.
        assertEquals(activityStart.class.getName(), intent.getComponent().getClassName());
        activityStart activity = Robolectric.buildActivity(activityStart.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Answers the consent form that the launch shows. */
    protected static void answerConsent(boolean consent) {
        // The latest AlertDialog must be the consent form, so call this right after launch().
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        form.getButton(consent ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    protected Intent nextStartedActivity() {
        // Intents come off one at a time, and null is returned once none are left.
        return shadowOf(app).getNextStartedActivity();
    }
}

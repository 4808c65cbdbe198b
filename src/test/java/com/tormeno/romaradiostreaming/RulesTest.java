/*
 * Calls the interstitial gate and the connectivity check of main directly. It reads the screen
 * counter and the last-show time that the gate keeps in the "Login" preferences. Traced through
 * the tests, the gate's second argument acts as seconds since the last show. Its third argument is
 * how many screens must be counted, never fewer than two. A notification screen gets an ad
 * whatever the counter and the clock say.
 */
package com.tormeno.romaradiostreaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.tormeno.romaradiostreaming.activity.activityMain;
import com.tormeno.romaradiostreaming.activity.activityStart;
import com.tormeno.romaradiostreaming.function.main;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RulesTest extends AppTest {

    /** A notification screen: shown an ad whatever the gates say. */
    public static class activityNotifica extends Activity {
    }

    /**
     * -1 means the counter was never written.
     */
    private int screenCount() {
        return prefs.getIntPreference("Login", "u_screenCount", -1);
    }

    @Test
    public void adGateSkipsTheStartScreenAndAlwaysServesNotifications() {
        Activity start = Robolectric.buildActivity(activityStart.class).get();
        assertFalse(main.shouldShowInterstitialAd(prefs, 20, 1, start));
        // The start screen is refused without being counted.
        assertEquals(-1, screenCount());

        long lastAd = System.currentTimeMillis();
        prefs.saveLongPreference("Login", "lastInterstitialTime", lastAd);
        // The counter is at 1 of 3 and the last show is now, yet the notification screen still
        // gets an ad.
        assertTrue(main.shouldShowInterstitialAd(prefs, 20, 3, Robolectric.buildActivity(activityNotifica.class).get()));
        assertEquals(1, screenCount());
        // That show leaves the clock unchanged and does not reset the counter.
        assertEquals(lastAd, prefs.getLongPreference("Login", "lastInterstitialTime", 0));
    }

    @Test
    public void adGateNeedsEnoughScreensAndTimeAndResetsOnAShow() {
        Activity screen = Robolectric.buildActivity(activityMain.class).get();
        // At least two screens, even when one is asked for.
        assertFalse(main.shouldShowInterstitialAd(prefs, 20, 1, screen));
        assertTrue(main.shouldShowInterstitialAd(prefs, 20, 1, screen));
        // A show resets the counter to 0 and stamps the time.
        assertEquals(0, screenCount());
        long shown = prefs.getLongPreference("Login", "lastInterstitialTime", 0);
        assertTrue(shown > 0);

        assertFalse(main.shouldShowInterstitialAd(prefs, 20, 2, screen));
        assertFalse(main.shouldShowInterstitialAd(prefs, 20, 2, screen));
        // Two screens are counted, but the 20 s since the last show have not passed.
        assertEquals(2, screenCount());
        // Moving the last show back 20000 ms, that is 20 s, opens the time gate with the count at
        // 3 of 2.
        prefs.saveLongPreference("Login", "lastInterstitialTime", shown - 20000);
        assertTrue(main.shouldShowInterstitialAd(prefs, 20, 2, screen));
    }

    @Test
    public void connectivityNeedsANetworkWithInternetOverAKnownTransport() {
        network(NetworkCapabilities.TRANSPORT_VPN, NetworkCapabilities.NET_CAPABILITY_INTERNET);
        assertTrue(main.checkConnectivity(app));
        // The same transport without the internet capability counts as offline.
        network(NetworkCapabilities.TRANSPORT_VPN);
        assertFalse(main.checkConnectivity(app));
        network(NetworkCapabilities.TRANSPORT_BLUETOOTH, NetworkCapabilities.NET_CAPABILITY_INTERNET);
        assertFalse(main.checkConnectivity(app));
        // With no active network the check answers false.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(main.checkConnectivity(app));
    }
}

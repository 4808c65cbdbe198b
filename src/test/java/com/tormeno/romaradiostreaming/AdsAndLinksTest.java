/*
 * Drives the main screen and the ad and link helpers with Play services reported present, and pins
 * down how the ad dialog and outside links behave. navigate feeds the ad dialog's WebViewClient
 * the calls its page would make. Each check then reads the next intent that Robolectric has queued
 * for a started activity. Any intent a step starts must be read before a later assertNull, or that
 * check would see it. Preferences and the latest dialog carry over between the steps of one test.
 */
package com.tormeno.romaradiostreaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tormeno.romaradiostreaming.activity.activityMain;
import com.tormeno.romaradiostreaming.device.ShadowGoogleApiAvailability;
import com.tormeno.romaradiostreaming.service.serviceAdOpen;
import com.tormeno.romaradiostreaming.service.serviceOpenLink;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * Without this shadow the Play services check fails and the start screen never reaches consent or
 * the start button.
 */
@Config(shadows = ShadowGoogleApiAvailability.class)
public class AdsAndLinksTest extends AppTest {
    /**
     * The link a test asks to open; each check compares a started intent's data string with it.
     */
    private static final String LINK = "https://news-portal.example/notizie/1.html";
    /**
     * A URL outside the ad's own pages, used as a click or a failing load inside the ad.
     */
    private static final String OTHER = "https://shop.example/offerta";

    /**
     * Runs the activity through create, start and resume, then drains the main looper so that
     * posted work has run before any check; a null intent gives a default one.
     */
    private activityMain openMain(Intent intent) {
        activityMain activity = Robolectric.buildActivity(activityMain.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Yields null when the latest dialog has no ad view, as after the second opening, where the
     * latest dialog is still the launch's consent form.
     */
    private static WebView adWebView() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.adWebView);
    }

    /**
     * Shorthand for an event of the main frame, which is what a click or a page error is.
     */
    private static void navigate(String url, boolean error) {
        navigate(url, error, true);
    }

    /** Calls the ad dialog's WebViewClient as its page would: a click on url, or a load error of the page or of a sub-resource. */
    private static void navigate(String url, boolean error, boolean mainFrame) {
        WebView webView = adWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Only the URL and the frame vary; the rest is fixed as a user's GET click with a gesture
        // and no redirect.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        if (error) {
            // The error argument is null, so only the request's URL and frame reach the client.
            client.onReceivedError(webView, request, null);
        } else {
            // A click must be taken over by the client (true), so the WebView never loads the URL
            // itself.
            assertTrue(client.shouldOverrideUrlLoading(webView, request));
        }
        // Dismissals and activity starts that were posted to the main looper take effect here,
        // before the caller checks.
        idle();
    }

    @Test
    public void startButtonOpensTheMainScreenAndItsThirdOpeningShowsTheAd() {
        // Launch, consent, the ticked privacy box and the start button together queue the intent
        // for the main screen that each openMain reuses.
        Activity start = launch();
        answerConsent(true);
        start.findViewById(R.id.privacyCheckbox).performClick();
        start.findViewById(R.id.buttonStart).performClick();
        Intent intent = nextStartedActivity();

        activityMain first = openMain(intent);
        // The main screen's first content child is expected to be a TextView showing the app name.
        assertEquals(app.getString(R.string.app_name), ((TextView) ((ViewGroup) first.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        openMain(intent);
        assertNull(adWebView());
        // The third opening is the one that shows the ad: its dialog, its URL and the three extra
        // headers are checked below.
        openMain(intent);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("https://ads-service.example/adv/fallback.php", shadowOf(adWebView()).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(adWebView()).getLastAdditionalHttpHeaders();
        assertEquals("https://news-portal.example/notizie/index.html", headers.get("Referer"));
        assertEquals("interstitial", headers.get("width"));
        assertEquals(app.getString(R.string.app_name), headers.get("app"));
    }

    @Test
    public void anyNavigationClosesTheAdAndOnlyAnotherUrlOpensOutside() {
        // No launch and no consent here, so only the calls below show ads.
        Activity activity = openMain(null);

        serviceAdOpen.myInterstitial(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A URL on the ad host, even with just a fragment added, closes the ad and opens nothing.
        navigate("https://ads-service.example/adv/fallback.php#chiudi", false);
        assertFalse(dialog.isShowing());
        assertNull(nextStartedActivity());

        serviceAdOpen.myInterstitial(activity);
        dialog = ShadowDialog.getLatestDialog();
        navigate(OTHER, false);
        assertFalse(dialog.isShowing());
        Intent opened = nextStartedActivity();
        assertEquals(OTHER, opened.getDataString());
        // The flag is tested by masking, because other flags may be set too.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        serviceAdOpen.myInterstitial(activity);
        dialog = ShadowDialog.getLatestDialog();
        // A failing sub-resource leaves the ad up; a main-frame error then closes it without
        // opening anything.
        navigate("https://ads-service.example/adv/banner.png", true, false);
        assertTrue(dialog.isShowing());
        navigate(OTHER, true);
        assertFalse(dialog.isShowing());
        assertNull(nextStartedActivity());
    }

    @Test
    public void everySecondLinkShowsTheAdFirstAndItsCloseMarkerOpensTheLink() {
        Activity activity = openMain(null);

        // The first link of this test shows the ad and holds the link back.
        serviceOpenLink.openWebLink(activity, activity, LINK, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(nextStartedActivity());
        navigate("https://ads-service.example/close", false);
        assertFalse(dialog.isShowing());
        assertEquals(LINK, nextStartedActivity().getDataString());

        // The next two links come within 20 s of that ad: both open at once.
        serviceOpenLink.openWebLink(activity, activity, LINK, false);
        serviceOpenLink.openWebLink(activity, activity, LINK, false);
        assertEquals(LINK, nextStartedActivity().getDataString());
        assertEquals(LINK, nextStartedActivity().getDataString());
        // One dialog over the whole test, so both later links skipped the ad.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void linkAdOpensAnotherUrlAndStaysAndALoadErrorOpensTheLink() {
        Activity activity = openMain(null);
        serviceOpenLink.myInterstitial(activity, activity, LINK, false);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Unlike the plain interstitial, this ad stays up when another URL is opened outside.
        navigate(OTHER, false);
        assertTrue(dialog.isShowing());
        assertEquals(OTHER, nextStartedActivity().getDataString());

        navigate("https://ads-service.example/adv/banner.png", true, false);
        assertTrue(dialog.isShowing());
        assertNull(nextStartedActivity());

        // A main-frame error closes the ad and opens the pending link, and only that link.
        navigate(OTHER, true);
        assertFalse(dialog.isShowing());
        assertEquals(LINK, nextStartedActivity().getDataString());
        assertNull(nextStartedActivity());
    }

    @Test
    public void openLinkToastsAnInvalidUrlAndAMissingApp() {
        Activity activity = openMain(null);
        // A string with no scheme starts nothing and gives the problem toast.
        serviceOpenLink.openLink(activity, activity, "news-portal", false);
        assertNull(nextStartedActivity());
        assertEquals("Si è verificato un problema con il link che si sta tentando di aprire", ShadowToast.getTextOfLatestToast());

        // With this set, Robolectric fails a start that no activity resolves, as a device without
        // a browser would.
        shadowOf(app).checkActivities(true);
        serviceOpenLink.openLink(activity, activity, LINK, true);
        assertEquals("Non hai una applicazione per aprire la pagina web", ShadowToast.getTextOfLatestToast());
    }
}

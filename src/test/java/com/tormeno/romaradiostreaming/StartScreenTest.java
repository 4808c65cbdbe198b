/*
 * Drives the launcher activity through its checks and the consent form, then covers what follows.
 * That includes the privacy section, the checkbox that unlocks the start button and is saved, and
 * the policy links. It also covers the offline notice, the back confirmation and consent asked
 * again after a refusal. Each test starts from a fresh app, because AppTest clears Firebase and
 * the consent manager. Consent answers and the privacy choice persist in preferences across
 * launches within one test.
 */
package com.tormeno.romaradiostreaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tormeno.romaradiostreaming.activity.activityMain;
import com.tormeno.romaradiostreaming.activity.activityStart;
import com.tormeno.romaradiostreaming.device.ShadowGoogleApiAvailability;
import com.tormeno.romaradiostreaming.function.main;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = ShadowGoogleApiAvailability.class)
public class StartScreenTest extends AppTest {

    @Test
    public void checksRunThenConsentLeadsToPrivacySection() {
        activityStart activity = launch();
        TextView status = activity.findViewById(R.id.status);
        // Before the form is answered, the status shows the consent check, the user agent is
        // already saved and the privacy section is hidden.
        assertEquals(app.getString(R.string.verifica_consenso), status.getText().toString());
        assertEquals(main.getMobileUserAgent(), prefs.getPreference("Login", "userAgent", null));
        assertEquals(View.GONE, activity.findViewById(R.id.privacy_layout).getVisibility());

        answerConsent(true);
        assertEquals("", status.getText().toString());
        // After consent, the last-show time is stored as 0 and the ad permission flag is saved.
        assertEquals(0, prefs.getLongPreference("Login", "lastInterstitialTime", -1));
        assertTrue(prefs.getBooleanPreference("Login", "u_canrequestads", false));
        // Accepting turns Crashlytics on, which analysticConsent does when the purpose consents
        // start with 1.
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        View privacy = activity.findViewById(R.id.privacy_layout);
        assertEquals(View.VISIBLE, privacy.getVisibility());
        // While unticked, the privacy section carries an animation and the start button stays
        // hidden.
        assertNotNull(privacy.getAnimation());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonStart).getVisibility());
    }

    @Test
    public void privacyCheckboxUnlocksStartAndIsKeptForTheNextLaunch() {
        activityStart activity = launch();
        answerConsent(true);
        CheckBox checkbox = activity.findViewById(R.id.privacyCheckbox);
        View start = activity.findViewById(R.id.buttonStart);

        checkbox.performClick();
        // Ticking saves the choice, shows and enables start, and clears the animation.
        assertTrue(prefs.getBooleanPreference("Login", "privacy", false));
        assertTrue(start.isEnabled() && start.getVisibility() == View.VISIBLE);
        assertNull(activity.findViewById(R.id.privacy_layout).getAnimation());

        checkbox.performClick();
        assertFalse(prefs.getBooleanPreference("Login", "privacy", true));
        assertNotNull(activity.findViewById(R.id.privacy_layout).getAnimation());
        // With the box unticked, start opens nothing.
        start.performClick();
        assertNull(nextStartedActivity());

        checkbox.performClick();
        start.performClick();
        assertEquals(activityMain.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Start opens the main screen and finishes the start screen.
        assertTrue(activity.isFinishing());

        activityStart next = launch();
        // The second launch shows no further consent form, and it restores the tick from the saved
        // preference.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(((CheckBox) next.findViewById(R.id.privacyCheckbox)).isChecked());
        assertTrue(next.findViewById(R.id.buttonStart).isEnabled());
        assertEquals(View.VISIBLE, next.findViewById(R.id.buttonStart).getVisibility());
    }

    @Test
    public void privacyLinksOpenThePolicyWithNoAdFirst() {
        activityStart activity = launch();
        activity.findViewById(R.id.relativeTerms).performClick();
        activity.findViewById(R.id.copyright).performClick();
        // Both rows start the same privacy URL in order, with no ad first, so two intents are
        // read.
        for (int i = 0; i < 2; i++) {
            Intent browser = nextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(app.getString(R.string.url_privacy), browser.getDataString());
        }
    }

    @Test
    public void offlineResumeShowsTheNotice() {
        // Wi-Fi without the internet capability counts as offline at launch.
        network(NetworkCapabilities.TRANSPORT_WIFI);
        launch();
        assertEquals(app.getString(R.string.offline_title), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeClosing() {
        activityStart activity = launch();
        answerConsent(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The back dialog's message is the logout question with "?" appended.
        assertEquals(app.getString(R.string.logout_question) + "?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button closes the dialog and keeps the screen.
        assertFalse(dialog.isShowing() || activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedConsentIsAskedAgainOnTheNextLaunchAndGivenConsentIsNot() {
        launch();
        answerConsent(false);
        // A refusal leaves Crashlytics off and keeps the purpose consents from starting with 1, so
        // maybeResetConsent resets them and the next launch shows the form again.
        assertFalse(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        launch();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        answerConsent(true);
        launch();
        // Once consent is given, the third launch shows no new form.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}

package com.tormeno.romaradiostreaming.service;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Gathers the ad consent through the User Messaging Platform and applies the answer, which the
 * platform stores as the IAB TCF purpose consents, to the app's analytics (Crashlytics).
 */
public class GoogleMobileAdsConsentManager {
    /**
     * There is one instance per process, built from the first context passed in. Later contexts
     * are ignored.
     */
    private static GoogleMobileAdsConsentManager instance;
    private final ConsentInformation consentInformation;

    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }

    private GoogleMobileAdsConsentManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }
        return instance;
    }

    /**
     * A stored refusal of purpose 1 (storing information on the device) resets the consent, so
     * the form asks again.
     */
    public static void maybeResetConsent(Context context) {
        String purposeConsents = purposeConsents(context);
        // An empty string means no TCF answer is stored yet, and nothing is reset. Only a first
        // character other than '1' counts as a refusal, so "0110" resets and "1010" does not.
        if (!purposeConsents.isEmpty() && purposeConsents.charAt(0) != '1') {
            UserMessagingPlatform.getConsentInformation(context).reset();
        }
    }

    public static void analysticConsent(Context context) {
        // With no stored answer ("") collection is disabled, the same as a refusal of purpose 1.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(purposeConsents(context).startsWith("1"));
    }

    private static String purposeConsents(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PurposeConsents", "");
    }

    // UNKNOWN, before the first update, counts as required, so a first launch gathers consent.
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener listener) {
        // Both an update error and a form error reach the listener. The form shows only when the
        // platform says it is required; otherwise the listener gets null.
        consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener::consentGatheringComplete),
                listener::consentGatheringComplete);
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }
}

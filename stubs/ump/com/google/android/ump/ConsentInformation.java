/*
 * Stand-in for Google's User Messaging Platform consent SDK, which no registry here serves: only
 * the members that the app calls. The consent state is kept in the app's default
 * SharedPreferences, and only the user's answer in the form gives or refuses consent.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ConsentInformation {
    static final int UNKNOWN = 0, REQUIRED = 2, OBTAINED = 3;
    private static final String STATUS = "consent_status", PURPOSE_CONSENTS = "IABTCF_PurposeConsents";

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    int status() {
        return prefs.getInt(STATUS, UNKNOWN);
    }

    // The user's answer: the TCF purpose consents string, one character a purpose.
    void answer(boolean consent) {
        prefs.edit().putInt(STATUS, OBTAINED).putString(PURPOSE_CONSENTS, consent ? "11111111111" : "00000000000").apply();
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        if (status() == UNKNOWN) {
            prefs.edit().putInt(STATUS, REQUIRED).apply();
        }
        onSuccess.onConsentInfoUpdateSuccess();
    }

    /**
     * Ads are allowed only after an answer here, while the real SDK also allows them when consent
     * is not required.
     */
    public boolean canRequestAds() {
        return status() == OBTAINED;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return status() == UNKNOWN ? PrivacyOptionsRequirementStatus.UNKNOWN : PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void reset() {
        prefs.edit().remove(STATUS).remove(PURPOSE_CONSENTS).apply();
    }
}

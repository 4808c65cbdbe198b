/*
 * Stand-in for Google's User Messaging Platform consent SDK (see ConsentInformation): the consent
 * form is a plain dialog whose two buttons store the user's answer.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A plain two-button dialog replaces the real SDK's consent form, and dismissal never gets a
 * FormError, which the real SDK can pass.
 */
public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        if (information.status() != ConsentInformation.REQUIRED) {
            listener.onConsentFormDismissed(null);
            return;
        }
        DialogInterface.OnClickListener answer = (dialog, which) -> {
            information.answer(which == DialogInterface.BUTTON_POSITIVE);
            listener.onConsentFormDismissed(null);
        };
        new AlertDialog.Builder(activity)
                .setTitle("Il tuo consenso")
                .setMessage("Acconsenti all'uso dei tuoi dati per gli annunci e le statistiche dell'app?")
                .setCancelable(false)
                .setPositiveButton("Acconsento", answer)
                .setNegativeButton("Non acconsento", answer)
                .show();
    }
}

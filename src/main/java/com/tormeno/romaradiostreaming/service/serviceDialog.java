/*
 * Shows a long toast and, on Android versions below R, colors its background and text from the
 * given color resource ids; from R onward the toast appears with default styling.
 */
package com.tormeno.romaradiostreaming.service;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tormeno.romaradiostreaming.function.main;

public class serviceDialog {

    public static void toastMessage(Context mContext, String message, int backgroundColor, int textColor) {
        try {
            Toast mToast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
            // The deprecated getView call is kept to older versions, and the null check below
            // covers toasts that have no view.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                //noinspection deprecation
                View view = mToast.getView();
                if (view != null) {
                    view.setBackgroundColor(ContextCompat.getColor(mContext, backgroundColor));
                    TextView text = view.findViewById(android.R.id.message);
                    main.setTextColor(mContext, text, textColor);
                }
            }
            mToast.show();
        } catch (Exception e) {
            // Failures are recorded in Crashlytics, so callers never see an exception.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}

/*
 * Static helpers shared by the activities: a network check, a close-app confirmation dialog, and
 * activity launching with string extras. Also the interstitial pacing rule, which reads and writes
 * the u_screenCount and lastInterstitialTime values in servicePreferences, and a user-agent string
 * built from the device name.
 */
package com.tormeno.romaradiostreaming.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tormeno.romaradiostreaming.R;
import com.tormeno.romaradiostreaming.service.servicePreferences;

import java.util.Map;

public class main {

    public static boolean checkConnectivity(Context mContext) {
        boolean hasInternetConnectivity = false;
        try {
            // Requires an active network that reports internet capability and uses a Wi-Fi,
            // cellular, Ethernet or VPN transport. Each missing piece returns false, and an
            // exception is reported and also gives false.
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            // verifica che ci sia internet
            if (capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                return false;
            }

            // verifica che ci sia connessione valida
            if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return false;
            }
            hasInternetConnectivity = true;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        return hasInternetConnectivity;
    }

    public static void closeApplications(Activity mActivity, Context mContext) {
        // Not cancelable, so only the two buttons close it. Yes calls finishAffinity, which
        // finishes this activity and those below it in the task.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Logout");
        alertDialog.setMessage(mContext.getString(R.string.logout_question) + "?");
        alertDialog.setPositiveButton(mContext.getString(R.string.yes), (dialog, which) -> {
            dialog.dismiss();
            mActivity.finishAffinity();
            mActivity.finish();
        });
        alertDialog.setNegativeButton(mContext.getString(R.string.no), (dialog, which) -> dialog.dismiss());

        alertDialog.create().show();
    }


    /**
     * blnClear uses setFlags, so NEW_TASK replaces any flags rather than adding to them. When
     * finishThis is true, mContext is cast to Activity and must be one. Both flags are Boolean and
     * are unboxed, so null throws.
     */
    public static void openActivity(Context mContext, Class<? extends Activity> mClass, Map<String, String> args, Boolean blnClear, Boolean finishThis) {
        Intent intent = new Intent(mContext, mClass);

        if (args != null) {
            for (Map.Entry<String, String> arg : args.entrySet()) {
                intent.putExtra(arg.getKey(), arg.getValue());
            }
        }

        if (blnClear){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        mContext.startActivity(intent);
        if (finishThis) {
            ((Activity) mContext).finish();
        }
    }

    public static void setTextColor(Context mContext, TextView textView, int color) {
        textView.setTextColor(ContextCompat.getColor(mContext, color));
    }


    /**
     * activityNotifica always returns true and increments the counter without resetting it. The
     * listed system and start activities return false without counting. For the rest, both the
     * screen count and the elapsed time must pass. Example with intScreen 3 and intSecondi 60:
     * screens 1 and 2 give false; screen 3 with the last ad 70 s ago gives true, resets the count
     * to 0 and stores the time. After only 30 s, the count keeps growing until 60 s have passed.
     */
    public static boolean shouldShowInterstitialAd(servicePreferences prefs, int intSecondi, int intScreen, Activity mContext) {
        String activityName = mContext.getClass().getSimpleName();
        if (activityName.equalsIgnoreCase("activityNotifica")) {
            int intScreenCount = prefs.getIntPreference("Login", "u_screenCount", 0) + 1;
            prefs.saveIntPreference("Login", "u_screenCount", intScreenCount);
            return true;
        } else {
            String[] strActivity = {"AdActivity", "AudienceNetworkActivity", "ProxyBillingActivity", "activityStart", "RequestPermissionsScreen"};
            for (String strActivityName : strActivity) {
                if (activityName.equalsIgnoreCase(strActivityName)) {
                    return false;
                }
            }

            int intScreenCount = prefs.getIntPreference("Login", "u_screenCount", 0) + 1;
            prefs.saveIntPreference("Login", "u_screenCount", intScreenCount);

            // Sets a floor of two screens even when intScreen is 0 or 1.
            boolean blnScreen = intScreenCount >= 2;
            long lastAdShownTime = prefs.getLongPreference("Login", "lastInterstitialTime", 0);
            long currentTime = System.currentTimeMillis();

            // Multiplying by 1000L keeps the arithmetic in long, so large second values do not
            // overflow int. A stored 0 means no ad time is recorded yet.
            boolean blnTime = lastAdShownTime == 0 || (currentTime - lastAdShownTime) >= intSecondi * 1000L;
            if (blnTime && intScreenCount >= intScreen && blnScreen) {
                prefs.saveIntPreference("Login", "u_screenCount", 0);
                prefs.saveLongPreference("Login", "lastInterstitialTime", currentTime);
                return true;
            }
            return false;
        }
    }

    public static String getMobileUserAgent() {
        // Fixed Firefox mobile string where only the phone name and the Android release vary.
        return "Mozilla/5.0 (" + getPhoneName() + "; Android " + Build.VERSION.RELEASE + "; Mobile; rv:83.0) Gecko/83.0 Firefox/83.0";
    }

    public static String getPhoneName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Case-sensitive test that avoids repeating the brand: manufacturer "Foo" with model "Foo
        // X1" gives "Foo X1", while "foo" with "X1" gives "Foo X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Null or empty gives "", and only a lowercase first character is changed: "foo" becomes
     * "Foo", "Foo" and "1abc" stay as they are.
     */
    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) {
            return "";

        }
        char first = s.charAt(0);
        if (Character.isLowerCase(first)) {
            return Character.toUpperCase(first) + s.substring(1);
        } else {
            return s;
        }
    }
}

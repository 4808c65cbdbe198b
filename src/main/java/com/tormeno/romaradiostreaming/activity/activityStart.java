/*
 * Runs the launch screen: onCreate wires the links, reads the stored privacy flag, hides the start
 * button and then starts an app-update check alongside the startup chain. The chain goes nextStop,
 * checkWebview, checkPlayServices, grabConsent, initializeAds, privacyFunction, with each step
 * updating the status text. A failed check stops the chain with an error message. The privacy
 * field is shared by the start button, which only opens the main activity when it is true, and by
 * the checkbox listener, which saves it under the "Login" group.
 */
package com.tormeno.romaradiostreaming.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tormeno.romaradiostreaming.R;
import com.tormeno.romaradiostreaming.function.animation;
import com.tormeno.romaradiostreaming.function.main;
import com.tormeno.romaradiostreaming.service.GoogleMobileAdsConsentManager;
import com.tormeno.romaradiostreaming.service.serviceDialog;
import com.tormeno.romaradiostreaming.service.serviceOpenLink;
import com.tormeno.romaradiostreaming.service.servicePreferences;

public class activityStart extends AppCompatActivity {
    /**
     * Both fields hold this activity, so lambdas can pass it as an Activity and as a Context
     * without qualifying this.
     */
    private final Activity mActivity = this;
    private final Context mContext = this;

    private servicePreferences prefs;
    private CheckBox privacyCheckbox;
    private RelativeLayout privacy_layout;
    private TextView status;
    /**
     * Mirrors the stored "privacy" preference: read once in onCreate, then updated by the checkbox
     * listener in privacyFunction.
     */
    private boolean privacy;
    private Button buttonStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_start);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        // Back is intercepted, so pressing it never simply finishes this screen; a confirmation
        // dialog decides whether the whole task closes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                main.closeApplications(mActivity, mContext);
            }
        });

        RelativeLayout relativeTerms = findViewById(R.id.relativeTerms);
        relativeTerms.setOnClickListener(v -> serviceOpenLink.openWebLink(mActivity, mContext, getString(R.string.url_privacy), false));

        TextView link = findViewById(R.id.policy);
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView terms = findViewById(R.id.terms);
        terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView copyright = findViewById(R.id.copyright);
        copyright.setOnClickListener(v -> serviceOpenLink.openWebLink(mActivity, mContext, getString(R.string.url_privacy), false));

        this.privacy_layout = findViewById(R.id.privacy_layout);
        this.privacyCheckbox = findViewById(R.id.privacyCheckbox);
        this.status = findViewById(R.id.status);

        this.prefs = new servicePreferences(mContext);
        this.privacy = prefs.getBooleanPreference("Login", "privacy", false);

        this.buttonStart = findViewById(R.id.buttonStart);
        // Starts disabled and gone; only privacyFunction or the checkbox listener enable it, and
        // they run only after the startup chain has finished.
        this.buttonStart.setEnabled(false);
        this.buttonStart.setVisibility(View.GONE);
        this.buttonStart.setOnClickListener(view -> {
            // Clicks do nothing while privacy is false; with finishThis true the start screen is
            // finished, so back from the main activity does not return here.
            if (privacy)
                main.openActivity(mContext, activityMain.class, null, false, true);
        });

        // The update check is asynchronous and separate from nextStop, so the startup chain does
        // not wait for it.
        setupUpdateManager();
        nextStop();
    }

    /**
     * Shows playLayout as a pulsing link to the store page only when an update is available and
     * either a flexible or an immediate update is allowed. A failed task, or an exception while
     * creating it, hides the layout.
     */
    private void setupUpdateManager() {
        AppUpdateManager appUpdateManager = null;
        LinearLayout playLayout = findViewById(R.id.playLayout);
        try {
            appUpdateManager = AppUpdateManagerFactory.create(mActivity);
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                // Visibility and the listener are changed on the UI thread.
                runOnUiThread(() -> {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) || appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))) {
                        playLayout.setVisibility(View.VISIBLE);
                        animation.pulseAnimation(playLayout);
                        playLayout.setOnClickListener(v -> serviceOpenLink.openWebLink(mActivity, mContext, getString(R.string.app_market), false));
                    } else {
                        playLayout.setVisibility(View.GONE);
                    }
                });
            });

            // Gestisci il caso di fallimento nel recupero delle informazioni sull'aggiornamento
            appUpdateInfoTask.addOnFailureListener(e -> {
                playLayout.setVisibility(View.GONE);
            });
        } catch (Exception ex) {
            playLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Consent is gathered only when both checks pass. On either failure the status keeps the error
     * text and nothing further runs, so the start button stays hidden for this launch.
     */
    private void nextStop() {
        status.setText(R.string.verify_application);

        if (!checkWebview()) {
            status.setText(getString(R.string.androidwebview_errore));
        } else {
            if (checkPlayServices()) {
                grabConsent();
            } else {
                status.setText(getString(R.string.error_playservice));
            }
        }
    }

    /**
     * Passes when building and saving the mobile user-agent string as "userAgent" throws nothing;
     * any exception is reported to Crashlytics and makes the check fail.
     */
    private boolean checkWebview() {
        try {
            prefs.savePreference("Login", "userAgent", main.getMobileUserAgent());
            return true;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return false;
    }

    /**
     * True only for ConnectionResult.SUCCESS; any other result code, or an exception, gives false.
     */
    private boolean checkPlayServices() {
        boolean checkPlayService = false;
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                checkPlayService = true;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return checkPlayService;
    }

    /**
     * Each branch shown ends in initializeAds, including the exception path, so a consent problem
     * never blocks the privacy step. Analytics consent is applied only when gathering ends with a
     * null error.
     */
    public void grabConsent() {
        status.setText(R.string.verifica_consenso);
        try {
            GoogleMobileAdsConsentManager.maybeResetConsent(mContext);
            GoogleMobileAdsConsentManager googleMobileAdsConsentManager =
                    GoogleMobileAdsConsentManager.getInstance(mContext);

            if (googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
                googleMobileAdsConsentManager.gatherConsent(
                        activityStart.this,
                        consentError -> {
                            if (consentError == null) {
                                GoogleMobileAdsConsentManager.analysticConsent(mContext);
                            }
                            initializeAds();
                        });
            } else {
                initializeAds();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            initializeAds();
        }
    }

    /**
     * Resetting lastInterstitialTime to 0 makes shouldShowInterstitialAd treat the time rule as
     * already met for the first eligible screen after this launch. A null manager stores false for
     * u_canrequestads.
     */
    private void initializeAds() {
        prefs.saveLongPreference("Login", "lastInterstitialTime", 0);
        try {
            GoogleMobileAdsConsentManager googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(mContext);
            boolean blnCanRequestAds = (googleMobileAdsConsentManager != null && googleMobileAdsConsentManager.canRequestAds());

            prefs.saveBooleanPreference("Login", "u_canrequestads", blnCanRequestAds);
            privacyFunction();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            privacyFunction();
        }
    }

    /**
     * Clears the status and shows the privacy box. If privacy was already accepted, the box stops
     * blinking and the start button appears; otherwise the box blinks until the checkbox is
     * ticked.
     */
    private void privacyFunction() {
        status.setText("");
        privacy_layout.setVisibility(View.VISIBLE);
        if (this.privacy) {
            privacy_layout.clearAnimation();
            privacyCheckbox.setChecked(true);
            buttonStart.setEnabled(true);
            buttonStart.setVisibility(View.VISIBLE);
        } else {
            animation.blinkLayout(privacy_layout);
        }

        // Unchecking saves false and restarts the blink but leaves the start button visible and
        // enabled; the privacy test in the button's click handler is then what stops navigation.
        privacyCheckbox.setOnClickListener(v -> {
            this.privacy = privacyCheckbox.isChecked();
            prefs.saveBooleanPreference("Login", "privacy", this.privacy);
            if (this.privacy) {
                privacy_layout.clearAnimation();
                buttonStart.setEnabled(true);
                buttonStart.setVisibility(View.VISIBLE);
            } else {
                animation.blinkLayout(privacy_layout);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!main.checkConnectivity(mContext)) {
            serviceDialog.toastMessage(mContext, getString(R.string.offline_title), R.color.colorRed, R.color.colorWhite);
        }
    }

}

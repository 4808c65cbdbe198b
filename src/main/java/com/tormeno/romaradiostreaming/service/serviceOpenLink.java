/*
 * Opens a web link in an outside app, sometimes after a full-screen ad. openWebLink asks
 * main.shouldShowInterstitialAd and either shows the ad through myInterstitial or calls openLink
 * at once. The ad dialog leads on to the requested link when a close marker is tapped, when the
 * page fails to load, or when building the dialog throws. A tap on any other ad link opens that
 * link instead and leaves the dialog open. openLink checks the URL, fires an ACTION_VIEW intent
 * and shows a red toast through serviceDialog when the link is invalid or no app can handle it.
 */
package com.tormeno.romaradiostreaming.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tormeno.romaradiostreaming.R;
import com.tormeno.romaradiostreaming.function.main;

import java.util.HashMap;
import java.util.Map;

public class serviceOpenLink {

    /**
     * The flag is passed unchanged down to openLink, where true starts the outside app in a new
     * task.
     */
    public static void openWebLink(Activity mActivity, Context mContext, String link, boolean flag) {
        servicePreferences prefs = new servicePreferences(mContext);
        if (main.shouldShowInterstitialAd(prefs, 20, 2, mActivity)) {
            myInterstitial(mActivity, mContext, link, flag);
        } else {
            openLink(mActivity, mContext, link, flag);
        }
    }

    public static void myInterstitial(Activity mActivity, Context mContext, String link, boolean flag) {
        try {
            final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key cannot close the ad, so the user reaches the link only through the
            // paths handled below.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_interstial);
            WebView webView = dialog.findViewById(R.id.adWebView);
            CookieManager myCookieManager = CookieManager.getInstance();
            myCookieManager.setAcceptCookie(true);
            myCookieManager.acceptCookie();
            myCookieManager.setAcceptThirdPartyCookies(webView, true);
            myCookieManager.getCookie("https://ads-service.example/adv/fallback.php");
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // On a load error of the ad page itself the user still reaches the requested link;
                    // errors of its sub-resources leave the ad showing.
                    if (request.isForMainFrame()) {
                        // Only a failure of the ad page itself sends the user on; failed images or
                        // scripts leave the ad showing.
                        dialog.dismiss();
                        serviceOpenLink.openLink(mActivity, mContext, link, flag);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    if (url.contains("#chiudi") || url.contains("/close")) {
                        dialog.dismiss();
                        serviceOpenLink.openLink(mActivity, mContext, link, flag);
                    } else {
                        serviceOpenLink.openLink(mActivity, mContext, url, true);
                    }
                    // Returning true keeps the WebView from loading the tapped URL itself.
                    return true;
                }
            });

            Map<String, String> headers = new HashMap<>();
            headers.put("Referer", "https://news-portal.example/notizie/index.html");
            headers.put("width", "interstitial");
            headers.put("app", mActivity.getString(R.string.app_name));
            webView.loadUrl("https://ads-service.example/adv/fallback.php", headers);
            // Every dismissal destroys the WebView, including the ones made from inside its own
            // callbacks.
            dialog.setOnDismissListener(dialogInterface -> webView.destroy());
            dialog.show();
        } catch (Exception e) {
            // If the dialog cannot be built, the link opens directly so the user still gets there.
            serviceOpenLink.openLink(mActivity, mContext, link, flag);
        }
    }

    //apre una pagina web con un'applicazione esterna
    public static void openLink(Activity mActivity, Context mContext, String link, boolean flag) {
        // isValidUrl is false for null, empty or unrecognized URLs, and those cases get the
        // "problem with the link" toast.
        if (URLUtil.isValidUrl(link)) {
            try {
                Intent myWebLink = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                // setFlags replaces any flags on the intent, so with true only
                // FLAG_ACTIVITY_NEW_TASK is set.
                if (flag) {
                    myWebLink.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mActivity.startActivity(myWebLink);
            } catch (ActivityNotFoundException e) {
                // When no app can handle the link, it is recorded in Crashlytics and the user gets
                // a toast instead of a crash.
                FirebaseCrashlytics.getInstance().recordException(e);
                serviceDialog.toastMessage(mContext, "Non hai una applicazione per aprire la pagina web", R.color.colorRed, R.color.colorWhite);
            }
        } else {
            serviceDialog.toastMessage(mContext, "Si è verificato un problema con il link che si sta tentando di aprire", R.color.colorRed, R.color.colorWhite);
        }
    }
}

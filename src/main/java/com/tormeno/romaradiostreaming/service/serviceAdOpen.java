/*
 * Shows a full-screen ad page in a WebView dialog, but only when main.shouldShowInterstitialAd
 * allows it. openAdv builds a servicePreferences for the gate and calls myInterstitial only on a
 * yes. myInterstitial turns on cookies, autoplay, DOM storage and JavaScript, then loads the ad
 * URL with extra request headers. Any link tapped in the ad closes the dialog, and links other
 * than the close markers open outside the app through serviceOpenLink.openLink. Closing the dialog
 * always destroys its WebView.
 */
package com.tormeno.romaradiostreaming.service;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormeno.romaradiostreaming.R;
import com.tormeno.romaradiostreaming.function.main;

import java.util.HashMap;
import java.util.Map;

public class serviceAdOpen {


    /**
     * Unlike serviceOpenLink.openWebLink, nothing else happens when the gate says no; the two
     * numbers go to the gate as they stand.
     */
    public static void openAdv(Activity mActivity) {
        servicePreferences prefs = new servicePreferences(mActivity);
        if (main.shouldShowInterstitialAd(prefs, 20, 3, mActivity)) {
            myInterstitial(mActivity);
        }
    }

    public static void myInterstitial(Activity mActivity) {
        try {
            final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key cannot close the ad, so it closes only on a link tap or a load error of
            // the page itself.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_interstial);
            WebView webView = dialog.findViewById(R.id.adWebView);
            CookieManager myCookieManager = CookieManager.getInstance();
            myCookieManager.setAcceptCookie(true);
            myCookieManager.acceptCookie();
            // Third-party cookies are enabled per WebView, so this must use the view found in the
            // dialog's layout.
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
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    // The dialog closes on every tap, before the URL is checked: a URL containing
                    // "#chiudi" or "/close" just closes it, while any other URL, for example a
                    // product page, is also opened externally with the new-task flag.
                    dialog.dismiss();
                    if (!url.contains("#chiudi") && !url.contains("/close")) {
                        serviceOpenLink.openLink(mActivity, mActivity, url, true);
                    }
                    // Returning true keeps the WebView from loading the tapped URL itself.
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // On a load error of the ad page itself the dialog just closes and no link is opened;
                    // errors of its sub-resources leave the ad showing.
                    if (request.isForMainFrame()) {
                        dialog.dismiss();
                    }
                }
            });

            Map<String, String> headers = new HashMap<>();
            headers.put("Referer", "https://news-portal.example/notizie/index.html");
            headers.put("width", "interstitial");
            headers.put("app", mActivity.getString(R.string.app_name));
            webView.loadUrl("https://ads-service.example/adv/fallback.php", headers);
            // The listener is set before show so that every way of dismissing frees the WebView.
            dialog.setOnDismissListener(dialogInterface -> webView.destroy());
            dialog.show();
        } catch (Exception e) {
        }
    }


}

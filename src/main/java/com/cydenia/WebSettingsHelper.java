package com.cydenia;

import android.webkit.CookieManager;
import android.webkit.WebSettings;

/**
 * Common settings of the floating web views.
 */
public final class WebSettingsHelper {

    /**
     * Lets the web views keep cookies; called before a web view's settings are made.
     */
    public static void prepare() {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    public static void configure(WebSettings settings) {
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(false);
    }

    /**
     * Turns the page features on or off: geolocation (WebChromeHandler asks the user for it) and DOM storage.
     */
    public static void setFeatureEnabled(WebSettings settings, boolean enabled) {
        settings.setGeolocationEnabled(enabled);
        settings.setDomStorageEnabled(enabled);
    }
}

/*
 * Applies one fixed set of WebView and cookie settings to the view passed in, so every WebView the
 * app creates behaves alike. configure keeps no state of its own and only changes settings, so
 * call it before the view loads its first page.
 */
package net.ib.asp.android.kamco.mb.b_main;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** The settings that every WebView of the app shares: the main one, the sub WebView and window.open popups. */
final class WebViewConfigurator {
    private WebViewConfigurator() {
    }

    static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With both of these on, window.open from page script goes to the WebChromeClient's
        // onCreateWindow instead of loading in this view.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setAllowFileAccess(true);
        // Fixes text at 100% so the system font-size setting does not rescale page text.
        settings.setTextZoom(100);
        // CookieManager is one per process, so accepting cookies here holds for all WebViews.
        // Third-party cookies are set per view, which is why each view must pass through
        // configure.
        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        cookies.setAcceptThirdPartyCookies(webView, true);
    }
}

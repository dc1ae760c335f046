/*
 * Runs the carrier and digital one-pass authentication flow in a child WebView laid over
 * MainActivity.mainWebView, and decides for each navigation whether to hand the URL to another app
 * or let the WebView load it. openWebView builds the child view on the UI thread, attaches a
 * JsBridge under the script name smartOnbid, and routes every URL through
 * shouldOverrideUrlLoading, which falls back to checkSnsLinkSub for anything it does not
 * recognise. isNetworkConnected and isAppInstalled feed those routing and error decisions. The
 * page ends the flow by calling the bridge, which posts the result into the main web view and
 * removes the child view.
 */
package net.ib.asp.android.kamco.mb.b_main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;
import java.util.Objects;

import app.common.Logger;
import app.common.PopupDialog;
import config.AppConfig;
import net.ib.asp.android.kamco.mb.R;

/**
 * 통신사인증/디지털원패스 웹뷰 처리, url 체크 및 예외처리 모음
 */
public class WebViewUtils {

    private static final String LOG_TAG = "a";

    /**
     * Replaced with a new instance on every openWebView call. Closing through JsBridge clears only
     * the bridge's own reference, so this field still points at the removed view afterwards.
     */
    public static WebView webView;

    /**
     * 네트워크 연결상태 체크
     *
     * @param context
     * @return 기본 네트워크가 활성 상태이면 true
     */
    static boolean isNetworkConnected(final Context context) {
        Logger.debug(LOG_TAG, "==================IS_NETWORK_CONNECTED==================");
        try {
            // Any exception while querying lands in the catch and the method answers false, so
            // callers treat a failed check the same as being offline.
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A null active network means there is no default network at all, which also counts as
            // not connected.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            Logger.debug(LOG_TAG, "isConnected : " + isConnected);
            return isConnected;
        } catch (final Exception e) {
            Logger.debug(LOG_TAG, "isNetWorkConnected Exception : " + e);
            new Exception("NETWORK_CONNECT_CHECK_ERROR");
        }
        return false;
    }

    /**
     * 단말에 해당앱 설치 여부
     *
     * @param uri : 패키지명
     * @param ctx
     * @return 설치되어 있으면 true
     */
    public static boolean isAppInstalled(String uri, Context ctx) {
        boolean bInstalled =false;
        PackageManager pm = ctx.getPackageManager();
        // Scans every installed application for an exact, case-sensitive package name match and
        // stops at the first hit; an empty list yields false.
        List<ApplicationInfo> packageInfo = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInf : packageInfo) {
            if(packageInf.packageName.equals(uri)) {
                bInstalled =true;
                break;
            }
        }
        return bInstalled;
    }

    /**
     * 통신사인증 웹뷰
     *
     * @param context
     * @param callback   완료후 결과값 리턴받는 callback함수명
     * @param _url       웹뷰를 호출할 URL
     *
     */
    static void openWebView(final Context context, final String callback, final String _url) {
        // This try only covers posting the Runnable, for example a ClassCastException when context
        // is not an Activity. Exceptions thrown inside run() happen later on the UI thread and are
        // not caught here.
        try {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    /************************ 통신사인증 웹뷰 호출 시작 *******************************/
                    webView = new WebView(context);

                    // Remote debugging of web contents is switched on only when the app is built
                    // debuggable.
                    WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

                    webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    // The JavaScript and window settings below are applied after this call, so
                    // they hold whatever it set.
                    WebViewConfigurator.configure(webView);
                    Logger.error(LOG_TAG,"=========== 통신사 패스 로그인 웹뷰 호출");

                    // JavaScript must be enabled for the page to reach the smartOnbid bridge. The
                    // window.open and multiple-window settings pass such requests to the chrome
                    // client set just after.
                    WebSettings setting = webView.getSettings();
                    //자바스크립트사용
                    setting.setJavaScriptEnabled(true);
                    //window.open요청시 처리
                    setting.setJavaScriptCanOpenWindowsAutomatically(true);
                    //multiple window 사용
                    setting.setSupportMultipleWindows(true);
                    //JSInterface생성
                    webView.addJavascriptInterface(new JsBridge(context, webView, callback), "smartOnbid");
                    Logger.error(LOG_TAG,"=========== 통신사 패스 로그인 웹뷰 호출 MWebViewChromeClient ");
                    webView.setWebChromeClient(new ExtendedWebChromeClient(webView, context));
                    Logger.error(LOG_TAG,"=========== 통신사 패스 로그인 웹뷰 호출 완료 MWebViewChromeClient ");
                    // Every navigation the page starts comes through here. Returning true means
                    // this code consumed the URL, usually by launching another app, and the
                    // WebView stays where it is; false lets the WebView load the URL itself.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            Logger.debug(LOG_TAG, "=====================shouldOverrideUrlLoading=====================");
                            Logger.debug(LOG_TAG, "URL : " + url);
                            /***********************************TEL**************************/
                            if (url.startsWith("tel:")) {
                                // ACTION_DIAL only opens the dialer with the number filled in and
                                // places no call. If that fails a toast is shown, and the URL is
                                // still consumed.
                                try {
                                    Logger.debug(LOG_TAG, "======URL START tel:======");
                                    Intent tel_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                    context.startActivity(tel_intent);
                                } catch (Exception e) {
                                    Toast.makeText(context, "통화 서비스가 지원되지 않는 단말 입니다." + e.getMessage(), Toast.LENGTH_LONG).show();
                                }

                                return true;
                                /***********************************TEL**************************/
                            /*****************************MARKET START************************************/
                            } else if (url.startsWith("market:")) {
                                Logger.debug(LOG_TAG, "======URL START market:======");
                                String packageName = url.replace("market://details?id=", "");
                                Intent mIntent = null;
                                // An installed app is launched directly. Otherwise the market: URL
                                // itself is opened so the store page appears.
                                if (WebViewUtils.isAppInstalled(packageName, context)) {
                                    mIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                                } else {
                                    mIntent = new Intent(Intent.ACTION_VIEW);
                                    mIntent.setData(Uri.parse(url));
                                }

                                // getLaunchIntentForPackage returns null for a package with no
                                // launcher entry; then nothing starts, but the URL is still
                                // consumed.
                                if (mIntent != null) {
                                    try {
                                        context.startActivity(mIntent);
                                    } catch (ActivityNotFoundException e) {
                                        Logger.error(LOG_TAG, "ActivityNotFoundException : " + e);
                                    }
                                }
                                return true;
                                /*****************************MARKET END**************************************/

                                /***************************인증 START*****************************************/
                            } else if (url.contains("tauthlink") || url.contains("tauthlink://")
                                    || url.contains("ktauthexternalcall") || url.contains("ktauthexternalcall://")
                                    || url.contains("upluscorporation") || url.contains("upluscorporation://")
                                    || url.contains("kr.go.gfido.m")) {
                                Intent intent = null;
                                Logger.debug(LOG_TAG, "======통신사인증======");
                                try {
                                    // URI_INTENT_SCHEME reads the action, package, component and
                                    // extras out of an intent: URI. If parsing fails, returning
                                    // false leaves the URL to the WebView.
                                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                } catch (Exception e) {
                                    return false;
                                }

                                try {
                                    //URL형태가 아닌 intent형태로 받는 경우
                                    if (url.startsWith("intent")) {
                                        Logger.debug(LOG_TAG, "======URL START intent:======");
                                        // When no installed activity can handle the intent, it is
                                        // replaced with a store page for its package, and control
                                        // falls through to the final startActivity below. Without
                                        // a package the WebView gets the URL.
                                        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                                            String packageName = intent.getPackage();
                                            if (packageName != null) {
                                                Logger.debug(LOG_TAG, "======앱설치====== : " + packageName);
                                                Uri uri = Uri.parse("market://details?id=" + packageName);
                                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                            } else {
                                                return false;
                                            }
                                        } else {
                                            if (!url.contains("kr.go.gfido.m")) {
                                                Logger.debug(LOG_TAG, "======통신사패스 실행======");
                                                // Adding BROWSABLE and clearing any component taken
                                                // from the page means the launch is matched by
                                                // category and data, not by an explicit target named
                                                // in the URL.
                                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                                intent.setComponent(null);
                                                try {
                                                    // With a request code of -1 no result is awaited,
                                                    // and the return value is true only when a new
                                                    // activity was actually started.
                                                    return ((Activity) context).startActivityIfNeeded(intent, -1);
                                                } catch (ActivityNotFoundException ex) {
                                                    return false;
                                                }
                                            } else {
                                                try {
                                                    Logger.debug(LOG_TAG, "======디지털원패스 실행======");
                                                    // For the one-pass app, the package's own launch
                                                    // intent is started instead of the parsed intent. A
                                                    // missing package or launch intent throws, and the
                                                    // catch turns that into false.
                                                    PackageManager packageManager = context.getPackageManager();
                                                    ((Activity) context).startActivity(packageManager.getLaunchIntentForPackage(Objects.requireNonNull(intent.getPackage())));
                                                    return true;
                                                } catch (Exception e) {
                                                    Logger.error(LOG_TAG, "OnePass Exception : " + e);
                                                    return false;
                                                }
                                            }
                                        }
                                    } else {
                                        Logger.debug(LOG_TAG, "======URL NOT START intent:======");
                                        // A URL that is not in intent: form, such as one using the
                                        // custom scheme directly, is handed to whichever app
                                        // claims it.
                                        Uri uri = Uri.parse(url);
                                        intent = new Intent(Intent.ACTION_VIEW, uri);
                                        try {
                                            context.startActivity(intent);
                                            return true;
                                        } catch (ActivityNotFoundException e) {
                                            Logger.error(LOG_TAG, "ActivityNotFoundException : " + e);
                                            return false;
                                        }
                                    }
                                } catch (ActivityNotFoundException e) {
                                    Logger.error(LOG_TAG, "ActivityNotFoundException : " + e);
                                    return false;
                                }

                                // Reached only after the store-page replacement above, since every
                                // other path in the previous block returns.
                                try {
                                    context.startActivity(intent);
                                    return true;
                                } catch (ActivityNotFoundException e) {
                                    return false;
                                }
                                /***************************인증 END*******************************************/
                            } else {
                                // Any other URL, including ordinary web links, is decided by
                                // checkSnsLinkSub.
                                return WebViewUtils.checkSnsLinkSub(url, context);
                            }
                        }

                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                            Logger.debug(LOG_TAG, "================== MWebUtils.java onReceivedError START =================");
                            Logger.debug(LOG_TAG, "request.getMethod()                : " + request.getMethod());
                            Logger.debug(LOG_TAG, "request.getRequestHeaders()        : " + request.getRequestHeaders());
                            Logger.debug(LOG_TAG, "request.getUrl()                   : " + request.getUrl());
                            Logger.debug(LOG_TAG, "request.hasGesture()               : " + request.hasGesture());
                            Logger.debug(LOG_TAG, "request.isForMainFrame()           : " + request.isForMainFrame());
                            Logger.debug(LOG_TAG, "= = = = = = = = = = = = = = = = = = = = = = = = = = = = = =");
                            Logger.debug(LOG_TAG, "error.getDescription()             : " + error.getDescription());
                            Logger.debug(LOG_TAG, "error.getErrorCode()               : " + error.getErrorCode());
                            final int errCode = error.getErrorCode();
                            Logger.debug(LOG_TAG, "================== MWebUtils.java onReceivedError FINISH=================");

                            // Offline takes precedence over the error code: the page is cleared,
                            // and confirming the dialog closes the whole activity stack through
                            // finishAffinity.
                            if (!WebViewUtils.isNetworkConnected(context)) {

                                // Loading a blank page keeps the WebView's own error page off the
                                // screen behind the dialog.
                                view.loadUrl("about:blank");
                                // Popup Dialog 객체 생성
                                final PopupDialog dialog = new PopupDialog(context);
                                // 커스텀 다이얼로그 생성

                                dialog.createTitledPopup(context.getString(R.string.network_error_title), context.getString(R.string.network_error_message));

                                dialog.setListener(new PopupDialog.PopupListener() {
                                    @Override
                                    public void Cancle(View v) {
                                    }

                                    @Override
                                    public void Ok(View v) {
                                        dialog.dismiss();
                                        ((Activity) context).finishAffinity();
                                    }

                                });
                                dialog.show();
                            } else {
                                // The constants are inherited from WebViewClient. Error codes
                                // other than the three handled here are logged and ignored.
                                switch (errCode) {
                                    case ERROR_CONNECT:
                                    case ERROR_TIMEOUT:
                                        // Connect and timeout failures keep the app open. The view
                                        // is hidden only until the user confirms the dialog, then
                                        // shown again with whatever it holds.
                                        view.stopLoading();
                                        view.setVisibility(View.INVISIBLE);
                                        final PopupDialog dialog = new PopupDialog(context);
                                        dialog.createTitledPopup(context.getString(R.string.network_error_title), context.getString(R.string.network_error_message_open));
                                        dialog.setListener(new PopupDialog.PopupListener() {
                                            @Override
                                            public void Cancle(View v) {

                                            }

                                            @Override
                                            public void Ok(View v) {
                                                dialog.cancel();
                                                // 에러가 났던 웹뷰를 다시 보이게 바꾼다.
                                                view.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        dialog.show();

                                        break;

                                    case ERROR_HOST_LOOKUP:
                                        // A failed host lookup for a subresource such as an image
                                        // or script is ignored. Only a main-frame failure blanks
                                        // the page and offers the exit dialog.
                                        if (!request.isForMainFrame()) {
                                            break;
                                        }
                                        view.loadUrl("about:blank");
                                        // Popup Dialog 객체 생성
                                        final PopupDialog dialog2 = new PopupDialog(context);
                                        // 커스텀 다이얼로그 생성

                                        dialog2.createTitledPopup(context.getString(R.string.network_error_title), context.getString(R.string.network_error_message));

                                        dialog2.setListener(new PopupDialog.PopupListener() {
                                            @Override
                                            public void Cancle(View v) {
                                            }

                                            @Override
                                            public void Ok(View v) {
                                                dialog2.dismiss();
                                                ((Activity) context).finishAffinity();
                                            }

                                        });
                                        dialog2.show();
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                            Logger.debug(LOG_TAG, "==================onReceivedSslError START=================");
                            Logger.debug(LOG_TAG, "error.getUrl()                                                 : " + error.getUrl());
                            Logger.debug(LOG_TAG, "rror.getCertificate()                                          : " + error.getCertificate());
                            Logger.debug(LOG_TAG, "error.getCertificate().getIssuedBy().toString()                : " + error.getCertificate().getIssuedBy().toString());
                            Logger.debug(LOG_TAG, "error.getCertificate().getIssuedTo().toString()                : " + error.getCertificate().getIssuedTo().toString());
                            Logger.debug(LOG_TAG, "error.getCertificate().getValidNotAfterDate().toString()       : " + error.getCertificate().getValidNotAfterDate().toString());
                            Logger.debug(LOG_TAG, "==================onReceivedSslError FINISH=================");
                            // The inherited WebViewClient behaviour cancels the request on a
                            // certificate error, so the page does not load; the lines before it
                            // only log certificate details.
                            super.onReceivedSslError(view, handler, error);
                        }
                    });

                    Logger.error(LOG_TAG,"=========== 통신사 패스 로그인 웹뷰 호출 _url " + _url);
                    // The URL is loaded before the view is attached; the child view then covers
                    // the main web view until the bridge removes it.
                    webView.loadUrl(_url);
                    MainActivity.mainWebView.addView(webView);
                }
            });
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Exception : " + e);
        }
    }

    /**
     * sns 링크인식 Check
     *
     * @param url     확인 URL
     * @param context
     * @return 이 메서드에서 처리한 경우 true
     */
    public static boolean checkSnsLink(String url, Context context) {
        // Returns true when this method handled the URL itself, either by launching an app or
        // store page or by consuming a failed external launch, and false when the WebView should
        // load it.
        Logger.debug(LOG_TAG, "=====================snsCheck kakaoTalk CHECK=====================");
        //카카오TALK 이동 +  구글플레이 이동
        String INTENT_PROTOCOL_START = "intent:";
        String INTENT_PROTOCOL_INTENT = "#Intent;";

        Logger.debug(LOG_TAG, "Build.VERSION 19 OVER");
        if (url.startsWith(INTENT_PROTOCOL_START)) {
            Logger.debug(LOG_TAG, "INTENT_PROTOCOL_START");
            final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
            final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);
            if (customUrlEndIndex < 0) {
                return false;
            } else {
                final String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);
                try {
                    // For the two link prefixes, the store page is opened if the matching package
                    // is missing. Every other custom URL is opened as a plain VIEW intent.
                    if (customUrl.startsWith("kakaolink") && !isAppInstalled("com.kakao.talk", context)) {
                        ((Activity) context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk")));
                    } else if (customUrl.startsWith("storylink") && !isAppInstalled("com.kakao.story", context)) {
                        ((Activity) context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.story")));
                    } else {
                        ((Activity) context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl)));
                    }
                } catch (ActivityNotFoundException e) {
                    Logger.error(LOG_TAG, "Exception : " + e);
                }
                // True even when no activity was found, so the WebView never tries to load the
                // intent: URL.
                return true;
            }
        } else {
            Logger.debug(LOG_TAG, "Uri Host가 일치하지 않을경우 - 외부 URL");
            // A URL with no host, such as "about:blank", makes requireNonNull throw
            // NullPointerException to the caller rather than returning.
            String  uriHost  = Uri.parse(url).getHost();
            Objects.requireNonNull(uriHost);
            String  targetHost  = Uri.parse(AppConfig.getMainUrl()).getHost();
            Objects.requireNonNull(targetHost);
            // This is a substring test, so "sub.host.org" matches a main host of "host.org" and
            // stays in the WebView.
            if(uriHost.contains(targetHost)) {
                Logger.debug(LOG_TAG, "INTENT_PROTOCOL_START 643");
                Logger.debug(LOG_TAG, " ======= URL LOAD : " + url);
            } else {
                // The one-pass login host prefix is kept in the WebView even though it is
                // external.
                if(url.startsWith("https://id.passlogin")) {
                    Logger.debug(LOG_TAG, "디지털패스 로그인 웹뷰 로드");
                    return false;
                }
                // Every other external host is opened by an outside app, and the URL counts as
                // handled even if that launch throws.
                try {
                    Intent mIntent = new Intent(Intent.ACTION_VIEW);
                    mIntent.setData(Uri.parse(url));
                    context.startActivity(mIntent);
                    return true;
                } catch (Exception e) {
                    Logger.error(LOG_TAG, "YouTube Url load Exception : " + e);
                    return true;
                }
            }
        }
        // Same-host URLs reach here and are loaded by the WebView.
        return false;
    }

    /**
     * sns 링크인식 Check(sub)
     *
     * @param url     확인 URL
     * @param context
     * @return 이 메서드에서 처리한 경우 true
     */
    public static boolean checkSnsLinkSub(String url, Context context) {
        // Same intent: handling as checkSnsLink, but a host-less URL returns false instead of
        // throwing. Among external hosts only those containing "youtube" leave the WebView; all
        // others, and same-host URLs, return false and load in place.
        Logger.debug(LOG_TAG, "=====================snsCheckSub kakaoTalk CHECK=====================");
        //카카오TALK 이동 +  구글플레이 이동
        String INTENT_PROTOCOL_START = "intent:";
        String INTENT_PROTOCOL_INTENT = "#Intent;";

        if (url.startsWith(INTENT_PROTOCOL_START)) {
            final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
            final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);
            if (customUrlEndIndex < 0) {
                return false;
            } else {
                final String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);
                try {
                    if (customUrl.startsWith("kakaolink") && !isAppInstalled("com.kakao.talk", context)) {
                        ((Activity) context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk")));
                    } else if (customUrl.startsWith("storylink") && !isAppInstalled("com.kakao.story", context)) {
                        ((Activity) context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.story")));
                    } else {
                        ((Activity) context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl)));
                    }
                } catch (ActivityNotFoundException e) {
                    Logger.error(LOG_TAG, "Exception : " + e);
                }
                return true;
            }
        } else {
            String  uriHost  = Uri.parse(url).getHost();
            if (uriHost == null) {
                return false;
            }
            String  targetHost  = Uri.parse(AppConfig.getMainUrl()).getHost();
            Objects.requireNonNull(targetHost);
            if(uriHost.contains(targetHost)) {
                Logger.debug(LOG_TAG, " ======= snsCheckSub URL LOAD : " + url);
            } else{
                if(url.startsWith("https://id.passlogin")) {
                    Logger.debug(LOG_TAG, "디지털패스 로그인 웹뷰 로드");
                    return false;
                }
                // 유튜브 링크는 외부 앱에서 연다
                if (Uri.parse(url).getHost().contains("youtube")) {
                    try {
                        Intent mIntent = new Intent(Intent.ACTION_VIEW);
                        mIntent.setData(Uri.parse(url));
                        context.startActivity(mIntent);
                        return true;
                    } catch (Exception e) {
                        Logger.error(LOG_TAG, "YouTube Url load Exception : " + e);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Bridge exposed to the child page as smartOnbid. It holds the caller's callback name and the
     * child view so either method can remove that view from MainActivity.mainWebView.
     */
    static class JsBridge {
        private WebView webView;
        private String callbackName;
        private Context context;

        JsBridge(Context ctx, WebView wView, String callback) {
            webView = wView;
            callbackName = callback;
            context = ctx;
        }

        // 자바스크립트 작은따옴표 문자열 안에 넣을 값을 이스케이프한다
        private static String escapeJs(String value) {
            // Escapes backslashes first so the backslashes added for quotes and line breaks are
            // not doubled again. Example: a\b' becomes a\\b\' .
            if (value == null) {
                return null;
            }
            // Null passes through unchanged, and string concatenation then turns it into the text
            // null.
            return value.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
        }

        @JavascriptInterface
        public void closeWebView() {
            // JavaScript interface methods are called on a WebView background thread, so view
            // changes are posted to the UI thread.
            Logger.debug(LOG_TAG, "@JavascriptInterface - closeWebView");
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears the bridge's reference and the MainActivity flag; the static
                    // WebViewUtils.webView field is left untouched.
                    MainActivity.mainWebView.removeView(webView);
                    webView = null;
                    MainActivity.subWebViewOpened =false;
                }
            });
        }

        @JavascriptInterface
        public void returnWebView(final String result) {
            Logger.debug(LOG_TAG, "@JavascriptInterface - returnWebView");
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Builds the callback call, e.g. callback "cb" with result it's gives
                    // nos.native.callback('cb','it\'s'). The callback name is inserted as given.
                    final String url = "nos.native.callback('" + callbackName + "','" + escapeJs(result) + "')";
                    // The callback script is queued in the main web view before the child view is
                    // removed; no result is awaited because the callback argument is null.
                    MainActivity.mainWebView.evaluateJavascript(url, null);
                    MainActivity.mainWebView.removeView(webView);
                    webView = null;
                    MainActivity.subWebViewOpened =false;
                }
            });
        }
    }
}

/*
 * Drives a WebView's page lifecycle, load failures and link navigation. After each page finishes
 * it may push one-shot JavaScript calls driven by static values on MainActivity, and it wipes
 * history, cache and form data when AppConfig.serverChanged is set. Main-frame load failures
 * become confirm popups that either close the app or hide the WebView until the user acknowledges
 * them. Losing the renderer tears the view down and finishes the Activity. Links are split by
 * scheme into the dialer, the Play Store and carrier or government authentication apps, and
 * anything else goes to WebViewUtils.checkSnsLink.
 */
package net.ib.asp.android.kamco.mb.b_main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Objects;

import net.ib.asp.android.kamco.mb.R;
import config.AppConfig;
import app.common.Logger;
import app.common.PopupDialog;

public class CustomWebViewClient extends WebViewClient {
    private final String TAG = CustomWebViewClient.class.getSimpleName();
    /**
     * Must be an Activity, because finishAffinity, finish, runOnUiThread and startActivityIfNeeded
     * cast it without a check.
     */
    private Context context;
    /**
     * The WebView this client drives. onPageFinished and onReceivedError load into this stored
     * view rather than the callback's view parameter, so the two are expected to be the same
     * instance.
     */
    private WebView webView;

    public CustomWebViewClient(WebView webView, Context context) {
        this.webView = webView;
        this.context = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.debug(TAG, "=======onPageFinished======= : " + url);
        // The value is cleared right after its JavaScript call is queued, so the call runs on the
        // next page finish only and later navigations skip it. For example, with MainActivity.m
        // set to abc, the loaded URL is javascript:nos.native.widgetLink('abc').
        if (MainActivity.m != null) {
            //위젯을 타고 들어왔는지 여부를 체크
            Logger.debug(TAG, "Widget Load");
            String topFunc = "javascript:nos.native.widgetLink('" + MainActivity.m + "')";
            webView.loadUrl(topFunc);

            MainActivity.m = null;
        }
        // When MainActivity.o is true, the page's appInit callback is called and the flag is reset
        // to false, so only that one page finish triggers it.
        if (MainActivity.o) {
            Logger.debug(TAG, "First Webview Load");

            String topFunc = "javascript:nos.native.callback('appInit')";
            webView.loadUrl(topFunc);

            MainActivity.o = false;
        }

        webView.invalidate();
        // Writes cookies to persistent storage after each page, so the session state set by the
        // page is kept on disk rather than only in memory.
        CookieManager.getInstance().flush();

        // When the server target has switched, history, cache (disk files too, via true) and form
        // data are wiped so back navigation and cached pages from the old server cannot come back.
        // Resetting the flag makes this run once per switch.
        if (AppConfig.serverChanged) {
            Logger.debug(TAG, "======================APP_MODE_CHANGE======================");
            view.clearHistory();
            view.clearCache(true);
            view.clearFormData();
            AppConfig.serverChanged = false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.debug(TAG, "=======onPageStarted======== : " + url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Logger.debug(TAG, "==================onReceivedError START=================");
        Logger.debug(TAG, "request.getMethod()                : " + request.getMethod());
        Logger.debug(TAG, "request.getRequestHeaders()        : " + request.getRequestHeaders());
        Logger.debug(TAG, "request.getUrl()                   : " + request.getUrl());
        Logger.debug(TAG, "request.hasGesture()               : " + request.hasGesture());
        Logger.debug(TAG, "request.isForMainFrame()           : " + request.isForMainFrame());
        Logger.debug(TAG, "= = = = = = = = = = = = = = = = = = = = = = = = = = = = = =");
        Logger.debug(TAG, "error.getDescription()             : " + error.getDescription());
        Logger.debug(TAG, "error.getErrorCode()               : " + error.getErrorCode());
        // Captured once so that the popup branches and the logging switch below compare the same
        // value.
        final int errorCode = error.getErrorCode();
        Logger.debug(TAG, "==================onReceivedError FINISH=================");

        // Only main-frame failures show popups, while subresource errors such as images, scripts
        // or iframes just reach the logging switch. With no network the page is blanked and the
        // only exit closes the task, and returning here skips the switch log.
        if (request.isForMainFrame() && !WebViewUtils.isNetworkConnected(context)) {
            webView.loadUrl("about:blank");

            PopupDialog popup = new PopupDialog(context);
            popup.createTitledConfirmPopup(context.getString(R.string.title_notiy_error_exception), context.getString(R.string.notify_err_code_1));

            popup.setListener(new PopupDialog.PopupListener() {
                @Override
                public void Ok(View view) {
                    popup.dismiss();
                    ((Activity) context).finishAffinity();
                }

                @Override
                public void Cancle(View view) {
                }
            });

            popup.show();
            return;
        } else if (request.isForMainFrame()) {
            // A timeout or connect failure while online stops the load and hides the WebView
            // instead of blanking it. After OK the view reappears with whatever it held and the
            // app stays open.
            if (errorCode == ERROR_TIMEOUT || errorCode == ERROR_CONNECT) {
                view.stopLoading();
                view.setVisibility(View.INVISIBLE);

                PopupDialog popup = new PopupDialog(context);
                popup.createTitledConfirmPopup(context.getString(R.string.title_notiy_error_exception), context.getString(R.string.notify_err_code_2));

                popup.setListener(new PopupDialog.PopupListener() {
                    @Override
                    public void Ok(View v) {
                        popup.cancel();
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void Cancle(View v) {
                    }
                });

                popup.show();
            } else if (errorCode == ERROR_HOST_LOOKUP) {
                // A host lookup failure with the network reported up is treated like no network,
                // giving a blank page and an app-closing popup. Unlike the first branch, execution
                // goes on to the switch log, and other main-frame error codes get no popup at all.
                webView.loadUrl("about:blank");

                PopupDialog popup = new PopupDialog(context);
                popup.createTitledConfirmPopup(context.getString(R.string.title_notiy_error_exception), context.getString(R.string.notify_err_code_1));

                popup.setListener(new PopupDialog.PopupListener() {
                    @Override
                    public void Ok(View view) {
                        popup.dismiss();
                        ((Activity) context).finishAffinity();
                    }

                    @Override
                    public void Cancle(View view) {
                    }
                });

                popup.show();
            }
        }

        Logger.debug(TAG, "====== errorCode 처리전 ======" + errorCode);
        // Logs a description for each WebViewClient error code and has no effect on behavior.
        // Codes not listed here are not logged.
        switch (errorCode) {
            case ERROR_AUTHENTICATION:
                Logger.debug(TAG, "ERROR_AUTHENTICATION : 서버에서 사용자 인증 실패");
                break;
            case ERROR_BAD_URL:
                Logger.debug(TAG, "ERROR_BAD_URL : 잘못된 URL");
                break;
            case ERROR_CONNECT:
                Logger.debug(TAG, "ERROR_CONNECT : 서버로 연결 실패");
                break;
            case ERROR_FAILED_SSL_HANDSHAKE:
                Logger.debug(TAG, "ERROR_FAILED_SSL_HANDSHAKE : SSL handshake 수행 실패");
                break;
            case ERROR_FILE:
                Logger.debug(TAG, "ERROR_FILE : 일반 파일 오류");
                break;
            case ERROR_FILE_NOT_FOUND:
                Logger.debug(TAG, "==ERROR_FILE_NOT_FOUND : 파일을 찾기 실패");
                break;
            case ERROR_HOST_LOOKUP:
                Logger.debug(TAG, "ERROR_HOST_LOOKUP : 서버 또는 프록시 호스트 이름 조회 실패 -> 인터넷 없을때");
                break;
            case ERROR_IO:
                Logger.debug(TAG, "ERROR_IO : 서버에서 읽거나 서버로 쓰기 실패");
                break;
            case ERROR_PROXY_AUTHENTICATION:
                Logger.debug(TAG, "ERROR_PROXY_AUTHENTICATION : 프록시에서 사용자 인증 실패");
                break;
            case ERROR_REDIRECT_LOOP:
                Logger.debug(TAG, "ERROR_REDIRECT_LOOP : 너무 많은 리다이렉션");
                break;
            case ERROR_TIMEOUT:
                Logger.debug(TAG, "ERROR_TIMEOUT : 연결 시간 초과 ");
                break;
            case ERROR_TOO_MANY_REQUESTS:
                Logger.debug(TAG, "==ERROR_TOO_MANY_REQUESTS : 페이지 로드중 너무 많은 요청 발생");
                break;
            case ERROR_UNKNOWN:
                Logger.debug(TAG, "ERROR_UNKNOWN : 일반 오류");
                break;
            case ERROR_UNSUPPORTED_AUTH_SCHEME:
                Logger.debug(TAG, "ERROR_UNSUPPORTED_AUTH_SCHEME : 지원되지 않는 인증 체계");
                break;
            case ERROR_UNSUPPORTED_SCHEME:
                Logger.debug(TAG, "==ERROR_UNSUPPORTED_SCHEME : URI가 지원되지 않는 방식");
                break;
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        Logger.debug(TAG, "==================onReceivedHttpError START=================");
        Logger.debug(TAG, "request.getMethod()                : " + request.getMethod());
        Logger.debug(TAG, "request.getRequestHeaders()        : " + request.getRequestHeaders());
        Logger.debug(TAG, "request.getUrl()                   : " + request.getUrl());
        Logger.debug(TAG, "request.hasGesture()               : " + request.hasGesture());
        Logger.debug(TAG, "request.isForMainFrame()           : " + request.isForMainFrame());
        Logger.debug(TAG, "= = = = = = = = = = = = = = = = = = = = = = = = = = = = = =");
        Logger.debug(TAG, "errorResponse.getEncoding()        : " + errorResponse.getEncoding());
        Logger.debug(TAG, "errorResponse.getMimeType()        : " + errorResponse.getMimeType());
        Logger.debug(TAG, "errorResponse.getReasonPhrase()    : " + errorResponse.getReasonPhrase());
        Logger.debug(TAG, "errorResponse.getData()            : " + errorResponse.getData());
        Logger.debug(TAG, "errorResponse.getResponseHeaders() : " + errorResponse.getResponseHeaders());
        Logger.debug(TAG, "errorResponse.getStatusCode()      : " + errorResponse.getStatusCode());
        Logger.debug(TAG, "==================onReceivedHttpError FINISH=================");
        // Logs the response, then defers to the base handling, so HTTP status errors such as 404
        // or 500 leave the page as loaded, with no popup.
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        Logger.debug(TAG, "==================onReceivedSslError START=================");
        Logger.debug(TAG, "error.getUrl()                                                 : " + error.getUrl());
        Logger.debug(TAG, "rror.getCertificate()                                          : " + error.getCertificate());
        Logger.debug(TAG, "error.getCertificate().getIssuedBy().toString()                : " + error.getCertificate().getIssuedBy().toString());
        Logger.debug(TAG, "error.getCertificate().getIssuedTo().toString()                : " + error.getCertificate().getIssuedTo().toString());
        Logger.debug(TAG, "error.getCertificate().getValidNotAfterDate().toString()       : " + error.getCertificate().getValidNotAfterDate().toString());
        Logger.debug(TAG, "==================onReceivedSslError FINISH=================");

        // The base WebViewClient handling cancels the load on an SSL error, so certificate
        // problems are logged but the page is not shown.
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        Logger.debug(TAG, "==================onRenderProcessGone START=================");
        Logger.debug(TAG, " detail.didCrash()       : " + detail.didCrash());
        Logger.debug(TAG, " detail.toString()       : " + detail.toString());
        Logger.debug(TAG, "==================onRenderProcessGone FINISH=================");

        // didCrash is false when the system killed the renderer to reclaim memory and true when
        // the renderer itself crashed. Both cases end in the same teardown below.
        if (!detail.didCrash()) {
            Logger.error(TAG, "시스템 메모리 부족으로 웹뷰 종료");
            // system killed me.
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Exception("INSUFFICIENT_SYSTEM_MEMORY");
                }
            });
        } else {
            Logger.error(TAG, "웹뷰 렌더링 메모리 초과");
            // Render Memort Error
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Exception("WEBVIEW_RENDERING_MEMORY_EXCEEDED");
                }
            });
        }
        // A WebView whose renderer is gone cannot be used again, so it is detached from its parent
        // and destroyed before the Activity finishes. Returning true tells the system the loss was
        // handled, which keeps the app process from being killed along with the renderer.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.destroy();
        ((Activity) context).finish();
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug(TAG, "=====================shouldOverrideUrlLoading=====================");
        Logger.debug(TAG, "URL : " + url);

        /**
         * 전화번호 spec. url 스펙
         * 전화 url : tel:전화번호
         * */
        if (url.startsWith("tel:")) {
            // ACTION_DIAL opens the dialer with the number filled in and places no call by itself.
            // Any failure, such as a device with no dialer, shows a toast, and true is returned
            // either way so the WebView never tries to load the tel: URL.
            try {
                Logger.debug(TAG, "======URL START tel:======");
                Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                context.startActivity(mIntent);
            } catch (Exception e) {
                Toast.makeText(context, "통화 서비스가 지원되지 않는 단말 입니다." + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return true;
        }

        /**
         * play 스토어 링크 spec
         * https://play.google.com/store/apps/details?id=com.app.market
         *
         * 플레이스토어 앱 직접 호출스펙
         * market://details?id=com.app.market
         *
         * */
        if (url.startsWith("market:")) {
            Logger.debug(TAG, "======URL START market:======");

            // App is already available on device
            Intent i;
            String appPackageName = url.replace("market://details?id=", "");
            if (WebViewUtils.isAppInstalled(appPackageName, context)) {
                i = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
            }
            // App is not on device, open Google Play Store
            else {
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
            }
            // getLaunchIntentForPackage returns null for a package with no launcher activity. In
            // that case nothing starts, but the URL is still consumed by returning true.
            if (i != null) {
                try {
                    context.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Logger.error(TAG, "ActivityNotFoundException : " + e);
                }
            }
            return true;
        }

        /**
         * 통신사 인증 App spec.
         * intent:#Intent;action=kt.android.intent.action.ktauth;package=com.kt.ktauth;category=android.intent.category.BROWSABLE;launchFlags=0x08000000;end
         * 상기 조건 들어오면 검사후 package 존재하면 실행. 존재하지않으면 설치 유도
         * */
        if (url.contains("tauthlink") || url.contains("tauthlink://")
                || url.contains("ktauthexternalcall") || url.contains("ktauthexternalcall://")
                || url.contains("upluscorporation") || url.contains("upluscorporation://")
                || url.contains("kr.go.gfido.m")) {
            Logger.debug(TAG, "======통신사인증======");
            Intent intent;
            try {
                // Links are matched by substring anywhere in the URL. If intent parsing fails,
                // false is returned so the WebView handles the URL itself.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (Exception e) {
                return false;
            }
            try {
                // Custom-scheme links that do not start with intent are opened with a plain
                // ACTION_VIEW. If no app claims the scheme, false hands the URL back to the
                // WebView.
                if (!url.startsWith("intent")) {
                    Logger.debug(TAG, "======URL NOT START intent:======");
                    Uri uri = Uri.parse(url);
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        context.startActivity(intent2);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        Logger.error(TAG, "ActivityNotFoundException : " + e);
                        return false;
                    }
                } else {
                    Logger.debug(TAG, "======URL START intent:======");
                    if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                        String packageName = intent.getPackage();
                        if (packageName != null) {
                            Logger.debug(TAG, "======앱설치====== : " + packageName);
                            Uri uri = Uri.parse("market://details?id=" + packageName);
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                context.startActivity(intent);
                                return true;
                            } catch (ActivityNotFoundException e) {
                                return false;
                            }
                        }
                        return false;
                    } else {
                        // 전자정부 URI Spec
                        if (url.contains("kr.go.gfido.m")) {
                            // The government app is started through its launcher intent rather
                            // than the parsed one, so any action, data or extras carried in the
                            // URL are not passed on. requireNonNull turns a missing package into
                            // an exception, which is caught below and returns false.
                            try {
                                Logger.debug(TAG, "======디지털원패스 실행======");
                                ((Activity) context).startActivity(context.getPackageManager().getLaunchIntentForPackage(Objects.requireNonNull(intent.getPackage())));
                                return true;
                            } catch (Exception e) {
                                Logger.error(TAG, "OnePass Exception : " + e);
                                return false;
                            }
                        } else {
                            Logger.debug(TAG, "======통신사패스 실행======");
                            // Adding BROWSABLE and clearing the component restricts the target to
                            // activities that accept browser-launched intents, instead of the
                            // exact component named in the URL.
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            try {
                                Logger.debug(TAG, "TESTTEST2 : " + intent);
                                // Called with requestCode -1, so no result is expected. It returns
                                // false when the current activity would itself handle the intent,
                                // and false is then returned so the WebView continues.
                                if (((Activity) context).startActivityIfNeeded(intent, -1)) {
                                    return true;
                                }
                            } catch (ActivityNotFoundException e) {
                            }
                            return false;
                        }
                    }
                }
            } catch (ActivityNotFoundException e) {
                Logger.error(TAG, "ActivityNotFoundException : " + e);
                return false;
            }
        }

        /*
         * SNS 서비스 호출을 위한 상황별 처리 분기
         * */
        return WebViewUtils.checkSnsLink(url, context);
    }
}

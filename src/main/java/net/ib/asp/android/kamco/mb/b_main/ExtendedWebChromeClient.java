/*
 * Customizes browser-chrome behaviour for a WebView hosted in an Activity. It opens pages
 * requested by window.open in a full-screen dialog that holds a second WebView. It shows
 * page-supplied custom views, such as fullscreen video, over the activity's decor view, and routes
 * file-input requests to an image picker, the camera or a generic picker through
 * startActivityForResult. The context given to the constructor is cast to Activity throughout, and
 * onShowCustomView and onHideCustomView share customView, fullscreenHolder, customViewCallback and
 * originalOrientation, so they must be called in pairs.
 */
package net.ib.asp.android.kamco.mb.b_main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.net.URISyntaxException;

import app.common.Logger;

/** 웹뷰 전용 클래스 */
public class ExtendedWebChromeClient extends WebChromeClient {

    private final static String LOG_TAG = "c";
    /**
     * One static params object is used both for the custom view inside the holder and for the
     * holder inside the decor view; onShowCustomView overwrites its height on every call, so the
     * WRAP_CONTENT given here only holds until the first call.
     */
    private static final FrameLayout.LayoutParams FULLSCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Holds the WebView callback for the latest file-input request; it is static so result
     * handling outside this instance can reach it, and each new request replaces it.
     */
    @SuppressLint("StaticFieldLeak")
    static ValueCallback<Uri[]> filePathCallback;

    private Context context;
    /**
     * Non-null exactly while a custom view is shown: onShowCustomView uses it to refuse a second
     * view, and onHideCustomView uses it to ignore a hide when nothing is shown.
     */
    private View customView;
    /**
     * Black container wrapped around customView and added to the decor view; it is removed and set
     * to null in onHideCustomView.
     */
    private FrameLayout fullscreenHolder;
    /**
     * The main page WebView; the popup's link handler loads non-web URLs that have no target
     * package into this view rather than into the popup.
     */
    private WebView webView;
    /**
     * Requested orientation saved before a custom view is shown and restored after it is hidden.
     */
    private int originalOrientation;
    /**
     * Callback from the last onShowCustomView; it is told the view is gone once onHideCustomView
     * has finished tearing down.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    //카메라 촬영 후 onActivityResult 에서 촬영한 사진의 경로를 참조하기 위한 static 변수
    static String capturedImagePath;

    /**
     * Keeps the main WebView and its context; the context must be an Activity, since window, decor
     * view, orientation and startActivityForResult all cast it.
     */
    public ExtendedWebChromeClient(WebView webView, Context context) {
        Logger.debug(LOG_TAG, "MWebViewChromeClient 생성자");
        this.webView = webView;
        this.context = context;
    }

    /**
     * Edits the attributes returned by getAttributes and writes them back with setAttributes,
     * which is what applies the change. ORing sets FLAG_FULLSCREEN and ANDing with its complement
     * clears it, leaving every other window flag untouched. When clearing, it also resets the
     * custom view's system UI flags, so it must run while customView is still set.
     */
    @SuppressLint("NewApi")
    private void setFullscreen(boolean enabled) {

        Logger.debug(LOG_TAG , "=======setFullscreen=======");

        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (enabled) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
            if (customView != null) {
                customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        window.setAttributes(winParams);
    }

    /**
     * Hides the closing window and destroys it to release the WebView, then passes it to the
     * default handling.
     */
    @Override
    public void onCloseWindow(WebView window) {
        Logger.debug(LOG_TAG, "=======onCloseWindow=======");
        window.setVisibility(View.GONE);

        //팝업 종료 시 WebView 소멸
        window.destroy();

        super.onCloseWindow(window);
    }

    /**
     * Answers window.open by building and configuring a new WebView, showing it in a dialog and
     * handing it to WebView through the transport in resultMsg; returning true reports that the
     * window was created.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        Logger.debug(LOG_TAG, "=======onCreateWindow 시작=======");

        // The opener's context is used, so the popup belongs to the same activity.
        WebView newWebView = new WebView(view.getContext());

        Logger.debug(LOG_TAG, "=======windown.open 관련 getSettings 추가=======");

        // Shared configuration is applied first; the three settings after it then enable
        // JavaScript and nested popups for this window whatever the configurator set.
        WebViewConfigurator.configure(newWebView);

        WebSettings webSettings = newWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        //팝업용 다이얼로그 테마
        final Dialog dialog = new Dialog(newWebView.getContext(), 2131689634);
        // Sets both dimensions on the dialog window's attributes so the popup fills the screen.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        params.height = ViewGroup.LayoutParams.FILL_PARENT;
        dialog.setContentView(newWebView);
        dialog.show();

        Logger.debug(LOG_TAG, "=======Dialog setOnKeyListener 추가=======");
        // The back key walks back through the popup's own history and dismisses the dialog only
        // once there is nothing left to go back to; back keys are consumed, and other keys return
        // false for default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {

                    if (newWebView.canGoBack()) {
                        newWebView.goBack();
                    } else {
                        Logger.debug(LOG_TAG, "=======Window.open 종료=======");
                        dialog.dismiss();
                    }

                    return true;
                }
                return false;
            }

        });

        Logger.debug(LOG_TAG, "=======Dialog setWebViewClient shouldOverrideUrlLoading =======");
        // Inside the popup, http, https, javascript: and about: URLs return false and load in the
        // popup itself; any other scheme is parsed as an intent URI and handed to another app.
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Logger.error(LOG_TAG, "onCreateWindow URL : " + url);

                if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("javascript:")&& !url.startsWith("about:")) {

                    Intent intent = null;

                    try {
                        // URI_INTENT_SCHEME parses intent: URIs including their package; a
                        // malformed URI throws URISyntaxException, and false leaves the URL to the
                        // popup.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // getDataString() can be null, and the parsed intent's own component and
                        // extras are not used; only its data Uri is opened with ACTION_VIEW.
                        // Without a data string the package handling below is used instead.
                        if (intent.getDataString() == null) {
                            throw new ActivityNotFoundException("no data");
                        }
                        Uri uri = Uri.parse(intent.getDataString());

                        Logger.error(LOG_TAG, "onCreateWindow intent.getDataString() : " + intent.getDataString());
                        Logger.error(LOG_TAG, "onCreateWindow uri : " + uri);

                        // If no app can view the data Uri, ActivityNotFoundException falls through
                        // to the package handling below.
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, uri));

                        return true;
                    } catch (ActivityNotFoundException e) {
                        // intent is null only when parseUri itself failed, so there is no package
                        // to fall back on.
                        if (intent == null) {
                            return false;
                        }

                        String packageName = intent.getPackage();
                        Logger.error(LOG_TAG, "============intent : " + intent);
                        Logger.error(LOG_TAG, "=======packageName : " + packageName);

                        try {
                            // Without a target package, the URL is loaded into the main WebView,
                            // not into the popup.
                            if (packageName == null) {
                                Logger.debug(LOG_TAG, "======packageName == null====== : " + packageName);
                                webView.loadUrl(url);
                                return true;
                            } else {
                                Logger.debug(LOG_TAG, "======packageName != null====== : " + packageName);
                                Uri uri = Uri.parse("market://details?id=" + packageName);
                                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                                view.getContext().startActivity(intent2);
                                return true;
                            }
                        } catch (ActivityNotFoundException e1) {
                            return false;
                        }
                    } catch (URISyntaxException e) {
                        return false;
                    }
                }

                return false;

            }

        });

        //window.close() 시 다이얼로그를 닫는다
        newWebView.setWebChromeClient(new WebChromeClient() {
            // Only onCloseWindow is overridden, so the popup's other chrome events get
            // WebChromeClient defaults, not this class's logging or file chooser.
            @Override
            public void onCloseWindow(WebView window) {
                Logger.debug(LOG_TAG, "=======windown.open 관련 추가 onCloseWindow =======");
                dialog.dismiss();
            }
        });

        Logger.debug(LOG_TAG, "=======windown.open 관련 추가 끝 =======");

        // Setting the WebView on the transport and then sending the message is what binds the new
        // window to the page's window.open call; both are needed before returning true.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();

        return true;
    }

    @Override
    public void onHideCustomView() {

        // Reverses onShowCustomView: clears fullscreen while customView is still set, removes the
        // holder, clears the fields, informs the callback and restores orientation. A call with
        // nothing shown returns early, so repeated hides do nothing.
        Logger.debug(LOG_TAG, "=======onHideCustomView=======");

        if (customView == null) {
            Logger.debug("onHideCustomView","mCustomView == null");
            return;
        }

        setFullscreen(false);

        FrameLayout decor = (FrameLayout) ((Activity) context).getWindow().getDecorView();
        decor.removeView(fullscreenHolder);
        // Drops any focus left in the decor view after the holder is removed.
        decor.clearFocus();
        fullscreenHolder = null;
        customView = null;

        // customViewCallback is assigned in the same call that sets customView, so it is non-null
        // here.
        customViewCallback.onCustomViewHidden();

        ((Activity) context).setRequestedOrientation(originalOrientation);
    }

    /**
     * alert()
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Logs, then passes an empty string in place of the page URL to the default alert
        // handling.
        Logger.debug(LOG_TAG , "=======onJsAlert=======");
        Logger.debug(LOG_TAG , "url = " + url + ", message = " + message + ", result = " + result.toString());
        return super.onJsAlert(view, "" , message , result);
    }

    /**
     * onbeforeunload
     */
    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        // Logs and delegates with the real url, unlike alert, confirm and prompt.
        Logger.debug(LOG_TAG , "=======onJsBeforeUnload=======");
        Logger.debug(LOG_TAG , "url : " + url + ",  message : " + message + " ,  JsResult : " + result.toString() );
        return super.onJsBeforeUnload(view, url, message, result);
    }

    /**
     * confirm()
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Same as onJsAlert; the default handling confirms or cancels the JsResult.
        Logger.debug(LOG_TAG , "=======onJsConfirm=======");
        Logger.debug(LOG_TAG , "url = " + url + ", message = " + message + ", result = " + result.toString());
        return super.onJsConfirm(view, "" , message , result);
    }

    /**
     * prompt()
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Also logs the default value, then delegates with an empty url.
        Logger.debug(LOG_TAG , "=======onJsPrompt=======");
        Logger.debug(LOG_TAG , "url = " + url + ", message = " + message + ", result = " + result.toString() + ", defaultValue = " + defaultValue);
        return super.onJsPrompt(view, "", message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Only logs; the progress is shown nowhere and super is not called.
        Logger.debug(LOG_TAG, "Progress : " + newProgress);
    }


    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        // Places the page's view in a black holder on top of the decor view. If one is already
        // showing, the new view is refused by calling its callback at once.
        Logger.debug(LOG_TAG , "=======onShowCustomView=======");

        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        // Saved so onHideCustomView can restore it.
        originalOrientation = ((Activity) context).getRequestedOrientation();
        FrameLayout decor = (FrameLayout) ((Activity) context).getWindow().getDecorView();
        fullscreenHolder = new FullscreenHolder(context);

        Resources resources = context.getResources();

        int navBarHeight = 0;
        // Looks up the platform navigation bar height by resource name; an id of 0 means it was
        // not found, and the height stays 0.
        int navBarHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        if (navBarHeightId > 0) {
            navBarHeight = resources.getDimensionPixelSize(navBarHeightId);
        }

        // Leaves room for the navigation bar, e.g. a 2400 px decor with a 126 px bar gives 2274
        // px; width stays MATCH_PARENT.
        FULLSCREEN_PARAMS.height = decor.getHeight()-navBarHeight;

        fullscreenHolder.addView(view, FULLSCREEN_PARAMS);
        // The same params object serves both the view and the holder, so both get this height.
        decor.addView(fullscreenHolder, FULLSCREEN_PARAMS);
        customView = view;

        setFullscreen(true);

        customViewCallback = callback;

        super.onShowCustomView(view, callback);
    }

    /**
     * Black backdrop behind the custom view; onTouchEvent returns true, so touches the custom view
     * does not handle stop here and do not reach the views beneath.
     */
    private static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            Logger.debug(LOG_TAG , "=======FullscreenHolder onTouchEvent=======");
            return true;
        }
    }



    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        // Double check that we don't have any existing callbacks
        if (ExtendedWebChromeClient.filePathCallback != null) {
            try {
                // A callback still stored from an earlier request is simply replaced.
                ExtendedWebChromeClient.filePathCallback = null;
            } catch (Exception ex) {
                Logger.error(LOG_TAG , "onShowFileChooser Exception : " + ex);
            }
        }
        ExtendedWebChromeClient.filePathCallback = filePathCallback;

        StringBuilder extraMsg = new StringBuilder();
        extraMsg.append("fileChooserParams isCaptureEnabled : ").append(fileChooserParams.isCaptureEnabled());
        Logger.debug(LOG_TAG, extraMsg.toString());

        extraMsg = new StringBuilder();
        extraMsg.append("fileChooserParams getMode : ").append(fileChooserParams.getMode());
        Logger.debug(LOG_TAG, extraMsg.toString());

        extraMsg = new StringBuilder();
        extraMsg.append("fileChooserParams createIntent : ").append(fileChooserParams.createIntent());
        Logger.debug(LOG_TAG, extraMsg.toString());

        Intent intent;

        extraMsg = new StringBuilder();
        extraMsg.append("type : ").append(fileChooserParams.createIntent().getType());

        Logger.debug(LOG_TAG, extraMsg.toString());

        intent = fileChooserParams.createIntent();
        String type = intent.getType();

        if(type.equals("*/*")) {
            Logger.debug(LOG_TAG, "모든파일");
            ((Activity) context).startActivityForResult(intent, 90);
        }
        else if(type.equals("image/*")){
            // Multiple selection is only requested when the page asked for MODE_OPEN_MULTIPLE.
            if(!fileChooserParams.isCaptureEnabled()) {
                //isCaptureEnabled == false    => 사진앨범 창만 나타난다.
                Logger.debug(LOG_TAG, "이미지앨범 ");
                Intent intent_pick = fileChooserParams.createIntent();
                if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                    //다중 파일 선택이 가능하도록 플래그 지정
                    intent_pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                ((Activity) context).startActivityForResult(intent_pick, 92);
            }
            else {
                Logger.debug(LOG_TAG, "이미지촬영 ");

                // The name comes from the current time in milliseconds, e.g. 1234567890123.jpg.
                String fileName = System.currentTimeMillis() + ".jpg";
                String tmpDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".PicTemp";

                //onActivityResult 등에서 다시 접근하기 위해
                capturedImagePath = tmpDirPath + File.separator + fileName;

                File newFile = new File(tmpDirPath);
                // mkdir creates only this last folder; an existing folder is left as is, and the
                // result is not checked.
                newFile.mkdir();
                File saveFile = new File(capturedImagePath);

                // The file reaches the camera app through a FileProvider whose authority is the
                // app package name plus .provider, which must match a provider the app declares.
                Uri savedUri = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider", saveFile);
                // A fresh intent replaces the picker intent; the camera writes to savedUri, and
                // result handling finds the file again through capturedImagePath.
                intent = new Intent();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, savedUri);
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

                ((Activity) context).startActivityForResult(intent, 91);
            }
        }
        else {
            Logger.debug(LOG_TAG, " XXX ");
            ((Activity) context).startActivityForResult(intent, 90);
        }

        return true;
    }
}

/*
 * Exposes native Android features to the page in a WebView. Each @JavascriptInterface method can
 * be called from script, and most reply by loading a "javascript:nos.native.callback(id, result)"
 * URL whose arguments first pass through jsLiteral. Bridge calls arrive on a background thread, so
 * replies are posted with runOnUiThread or webView.post, and certificate signing runs on its own
 * thread. Biometric device lookup, registration, authentication and deregistration go through
 * KFTCBioOpenManager, which returns a result Bundle that becomes JSON with resCode and errMsg. The
 * Context must be an Activity, and several methods also cast it to MainActivity. State kept across
 * calls is the TextToSpeech engine, the static pendingCallbackId and whatever PreferenceStore
 * persists.
 */
package net.ib.asp.android.kamco.mb.b_main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nortevia.xecure.XApplication;
import com.nortevia.xecure.XecureSmart;
import com.tnkfactory.ad.TnkSession;

import java.util.List;
import java.util.Locale;

import kr.or.alvivik.openauth.KFTCBioOpenManager;
import kr.or.alvivik.openauth.OnCompleteListener;

import net.ib.asp.android.kamco.mb.c_cert.CertManagerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppUtils;
import util.ProgressHelper;
import app.common.Logger;
import app.common.PopupDialog;
import app.common.PreferenceStore;
import config.AppConfig;
import config.Environment2;
import app.request.ParamBuilder;
import location.GpsTracker;
import permission.PermissionChecker;
import permission.PermissionListener;
import permission.PermissionManager;
import app.verify.AppVerifyTask;
import speech.SpeechRecognitionManager;

public class JsBridge  {
    /**
     * Tag for every Logger call in this class; XKeypadTask also uses it when it logs a failure.
     */
    final String logTag = JsBridge.class.getSimpleName();

    /**
     * Permission sets handed to PermissionManager by onLocPermission, openVoiceText and
     * requestReadPhoneStatePermission; each set holds a single permission.
     */
    private String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Must be granted before openVoiceText starts speech recognition.
     */
    private String[] audioPermissions = {
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Requested by requestReadPhoneStatePermission; checkReadPhoneStatePermission checks the same
     * permission by name without using this array.
     */
    private String[] phonePermissions = {
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Cast to Activity for runOnUiThread and to MainActivity in getDeviceAdId, getPreference and
     * XKeypadShow, so the bridge must be built with an Activity, not an application context. It is
     * package-private so XKeypadTask and XKeypadShow can read it.
     */
    Context context;
    /**
     * Target of every callback URL. WebView methods such as loadUrl must run on the UI thread,
     * which is why replies are posted and never loaded straight from the bridge thread.
     */
    private WebView webView;

    /**
     * Created once per bridge and reused by SpeechToText; it works only after onInit reports
     * success.
     */
    TextToSpeech tts;

    public JsBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;

        // Engine setup is asynchronous and onInit runs later, so speak calls made before
        // initialization finishes are not spoken.
        tts = new TextToSpeech(this.context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Any status other than SUCCESS is ignored without a message, and pitch and rate
                // stay at the engine defaults.
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.KOREA);
                    // Missing or unsupported Korean voice data shows a toast and skips the pitch
                    // and rate settings. Every other setLanguage result, including country or
                    // variant fallbacks, takes the else branch.
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(JsBridge.this.context, "이 언어는 지원하지 않습니다.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Pitch 0.7 lowers the voice below the normal 1.0, and a rate of 1.0 is
                        // normal speed.
                        tts.setPitch(0.7f);
                        tts.setSpeechRate(1f);
                    }
                }

            }
        });
    }

    /**
     * 음성 출력(TTS)
     * @param _function
     * @param url
     */
    @JavascriptInterface
    public void SpeechToText(String _function, String url) {
        // The parameter named url is the text to speak; it is passed to speak unchanged.
        Logger.debug(logTag, "@JavascriptInterface - SpeechToText _function : " + _function + " , url : " + url);

        final String callback =_function;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // QUEUE_FLUSH drops anything still queued or playing, so each call cuts off the
                // previous utterance.
                tts.speak(url, TextToSpeech.QUEUE_FLUSH, null, null);
                // The 'true' reply is sent as soon as speak has been queued, not when playback
                // ends.
                String callAddr = "javascript:nos.native.callback('" + jsLiteral(callback) + "','true')";
                Logger.debug(logTag, "callback : " + callAddr);
                webView.loadUrl(callAddr);
            }
        });
    }

    /**
     * 앱 실행
     * @param app
     */
    @JavascriptInterface
    public void appCall(String app) {
        // A null or empty name does nothing. The literal "A" is replaced by a fixed package name
        // before the lookup.
        Logger.debug(logTag, "@JavascriptInterface - appCall app : " + app);

        String packageName = app;
        if (packageName != null && !packageName.equals("")) {

            if(packageName.equals("A")){
                packageName = "kr.go.iros";
            }

            Intent intentApp = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intentApp == null) {
                intentApp = new Intent(Intent.ACTION_VIEW);
                intentApp.setData(Uri.parse("market://details?id=" + packageName));
            }
            context.startActivity(intentApp);
        }
    }

    /**
     * 앱 종료
     */
    @JavascriptInterface
    public void appFinish() {
        // The task is sent to the background and every activity with this activity's affinity is
        // finished before killProcess ends the process. No callback is sent to the page.
        Logger.debug(logTag, "@JavascriptInterface - appFinish");
        ((Activity) context).moveTaskToBack(true);
        ((Activity) context).finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 인증서 로그인
     * @param _function
     */
    @JavascriptInterface
    public void certLogin(String _function) {
        // Login is a signDocument call with null data, so the JSON from JsonSignDataCMS goes back
        // under the same callback id.
        Logger.debug(logTag, "@JavascriptInterface - certLogin " + " _function : " + _function);
        String data = null;
        signDocument(_function, data);
    }

    /**
     * 인증서 관리 화면 요청
     */
    @JavascriptInterface
    public void certManager() {
        Logger.debug(logTag, "@JavascriptInterface - certManager");
        // Plain activity launch with no extras; no result comes back to the page.
        Intent intent = new Intent(context, CertManagerActivity.class);
        context.startActivity(intent);
    }

    /**
     * 변조 발생 체크
     */
    @JavascriptInterface
    public void checkAPPProtected() {
        Logger.debug(logTag, "@JavascriptInterface - checkAPPProtected");
        // Verification uses the static XApplication.verifyContext rather than this bridge's
        // Context, and nothing is sent back to the page.
        new AppVerifyTask(XApplication.verifyContext, 1).execute();
    }

    /**
     * 앱 버전 체크
     * @param callback
     */
    @JavascriptInterface
    public void checkAppVersion(String callback) {
        // Replies 'N' when MainActivity.skipUpdate is set and 'Y' otherwise. The static flag is
        // read when the runnable runs on the UI thread, not at call time.
        Logger.debug(logTag, "@JavascriptInterface - getAppVersionCheck _function : " + callback);

        final String _callback = callback;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String updateYN = MainActivity.skipUpdate ? "N" : "Y";
                try {
                    String callAddr = "javascript:nos.native.callback('" + jsLiteral(_callback) + "','" + updateYN + "')";
                    webView.loadUrl(callAddr);
                } catch(Exception e) {
                    Logger.error(logTag, "Exception : "+ e);
                }
            }
        });
    }

    /**
     * 위치 정보 수집 권한체크
     * @param callback
     */
    @JavascriptInterface
    public void checkLocPermission(String callback) {
        // Answers 'true' or 'false' from PermissionChecker.isLocationGranted without prompting;
        // onLocPermission is the method that asks the user.
        Logger.debug(logTag, "@JavascriptInterface - checLocPermission _function : " + callback);

        final String _callback = callback;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionChecker checker = PermissionChecker.getInstance();
                String callAddr = "";
                if (checker.isLocationGranted(context)) {
                    // 권한 있음
                    callAddr = "javascript:nos.native.callback('" + jsLiteral(_callback) + "','true')";
                    Logger.debug(logTag, "callback : " + callAddr);

                } else {
                    // 권한 없음
                    callAddr = "javascript:nos.native.callback('" + jsLiteral(_callback) + "','false')";
                    Logger.debug(logTag, "callback : " + callAddr);
                }

                webView.loadUrl(callAddr);
            }
        });
    }

    /**
     * 전화상태 접근 권한체크
     * @param callback
     */
    @JavascriptInterface
    public void checkReadPhoneStatePermission(String callback) {
        // Checks READ_PHONE_STATE directly with ContextCompat and never prompts;
        // requestReadPhoneStatePermission shows the request.
        Logger.debug(logTag, "@JavascriptInterface - checkReadPhoneStatePermission _function : " + callback);

        final String _callback = callback;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED;
                String callAddr = "";
                if (permission) {
                    // 권한 있음
                    callAddr = "javascript:nos.native.callback('" + jsLiteral(_callback) + "','true')";
                    Logger.debug(logTag, "callback : " + callAddr);

                } else {
                    // 권한 없음
                    callAddr = "javascript:nos.native.callback('" + jsLiteral(_callback) + "','false')";
                    Logger.debug(logTag, "callback : " + callAddr);

                }

                webView.loadUrl(callAddr);
            }
        });
    }

    /**
     * 앱 캐시삭제
     */
    @JavascriptInterface
    public void clearAppCache() {
        // Delegates to AppUtils.clearAppData. No callback is sent, so the page gets no signal when
        // it finishes.
        Logger.debug(logTag, "@JavascriptInterface - clearAppCache");
        AppUtils.clearAppData(context);
    }

    /**
     * 로딩 종료
     */
    @JavascriptInterface
    public void closeDialog() {
        Logger.debug(logTag, "@JavascriptInterface - closeDialog");
        // Dismisses the shared ProgressHelper dialog that showDialog opened. getOpenPhoneInfo also
        // calls this just before it delivers its result.
        ProgressHelper.getInstance().dismiss();
    }

    /**
     * 광고 ID 요청
     * @param _function
     */
    @JavascriptInterface
    public void getDeviceAdId(String _function) {
        // The ad id is read from MainActivity on the bridge thread. When it is null the AdId key
        // is left out, and the page gets whatever an empty ParamBuilder serializes to.
        Logger.debug(logTag, "@JavascriptInterface - getDeviceAdId " + " _function : " + _function);

        final String jsFunction = _function;

        String adId = ((MainActivity)context).getAdId();
        ParamBuilder param = new ParamBuilder();
        if (adId != null) {

            param.putString("AdId", adId);
        }
        // Serialized before posting, so the UI-thread runnable only builds and loads the URL.
        final String paramData = param.toString();

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String callBack;
                try {
                    // The callback id and the serialized data both go through jsLiteral, so quotes
                    // or newlines in the data cannot end the string literal early.
                    callBack = "javascript:nos.native.callback('"+ jsLiteral(jsFunction)+"','"+jsLiteral(paramData)+"')";
                    Logger.debug(logTag, "callBack : " + callBack);
                    webView.loadUrl(callBack);
                } catch(Exception e) {
                    Logger.error(logTag, "Exception : "+ e);
                }
            }
        });
    }

    /**
     * 단말기 정보 요청
     * @param _function
     */
    @JavascriptInterface
    public void getDeviceInfo(String _function) {
        Logger.debug(logTag, "@JavascriptInterface - getDeviceInfo " + " _function : " + _function);

        final String jsFunction = _function;
        // AppUtils.buildRequestData gathers the device data on the bridge thread before posting,
        // and the page receives it as one escaped string.
        final String jsonData = AppUtils.buildRequestData(context);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String callBack;
                try {
                    callBack = "javascript:nos.native.callback('"+ jsLiteral(jsFunction)+"','"+jsLiteral(jsonData)+"')";
                    Logger.debug(logTag, "callBack : " + callBack);
                    webView.loadUrl(callBack);
                } catch(Exception e) {
                    Logger.error(logTag, "getDeviceInfo Exception : "+ e);
                }
            }
        });
    }

    /**
     * GPS 위치정보 요청
     * @param _function
     */
    @JavascriptInterface
    public void getLocation(String _function) {
        Logger.debug(logTag, "@JavascriptInterface - getLocation _function : " + _function);

        final String callback = _function;

        // Each provider check has its own try, so an exception from one leaves that flag false and
        // the other is still checked.
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // GPS 프로바이더 사용가능여부
        boolean isGPSEnabled = false;
        try {
            isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception e){}
        // 네트워크 프로바이더 사용가능여부
        boolean isNetworkEnabled = false;
        try {
            isNetworkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception e){}
        // When both providers are off the user is offered the location settings screen. The
        // coordinates below are read and sent whether or not this popup was shown.
        if (!(isGPSEnabled || isNetworkEnabled)) {
            final PopupDialog popup = new PopupDialog(context);
            popup.createConfirmPopup("GPS 위성 사용을 모두 체크하셔야 정확한 위치 서비스가 가능합니다.");
            popup.setListener(new PopupDialog.PopupListener() {
                @Override
                public void Cancle(View v) {
                    popup.cancel();
                }

                @Override
                public void Ok(View v) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                    popup.cancel();
                }
            });
            popup.show();
        }

        // Latitude and longitude are whatever GpsTracker reports right after it is created.
        // String.valueOf turns them into strings, giving JSON such as
        // {"lat":"37.5","lng":"127.0"}.
        final GpsTracker gpsTracker = new GpsTracker(context);
        String sLat = String.valueOf(gpsTracker.getLatitude());
        String sLong = String.valueOf(gpsTracker.getLongitude());

        JSONObject json = new JSONObject();
        try {
            json.put("lat", sLat);
            json.put("lng", sLong);
        } catch (JSONException jsonException) {
            Logger.error(logTag, "jsonException : " + jsonException);
        }

        // webView.post also runs on the UI thread. Listening stops only after the reply has been
        // loaded.
        webView.post(new Runnable() {
            @Override
            public void run() {
                String callAddr = "javascript:nos.native.callback('" + jsLiteral(callback) + "','" + jsLiteral(json) + "')";
                Logger.debug(logTag, "callback : " + callAddr);
                webView.loadUrl(callAddr);
                gpsTracker.stopListening();
            }
        });
    }

    /**
     * 바이오 인증 단말 정보 요청
     * @param _function
     */
    @JavascriptInterface
    public void getOpenPhoneInfo(String _function) {
        // Shows the progress dialog first. The completion listener closes it on the UI thread just
        // before sending the result, so every completion path must reach that runnable.
        Logger.debug(logTag, "@JavascriptInterface - getOpenPhoneInfo");

        final String callback = _function;

        showDialog();

        Bundle reqData = new Bundle();
        // SITE_CODE and SVC_CODE from AppConfig identify the caller in every KFTCBioOpenManager
        // request made here.
        reqData.putString("DATA_KEY_SITE_CODE", AppConfig.SITE_CODE);
        reqData.putString("DATA_KEY_SVC_CODE", AppConfig.SVC_CODE);
        KFTCBioOpenManager.getInstance(context).getOpenPhoneInfo(reqData, new OnCompleteListener() {
            @Override
            public void onComplete(String resCode, Bundle resData) {
                Logger.debug(logTag, "@getOpenPhoneInfo resCode - " + resCode);
                Logger.debug(logTag, "@getOpenPhoneInfo resData - " + resData.toString());
                // Every reply has resCode and errMsg. errMsg stays empty on success and holds a
                // localized string on failure, and the device fields are added only for the "0000"
                // success code.
                JSONObject jsonDic = new JSONObject();
                try {
                    jsonDic.put("resCode", resCode);
                    jsonDic.put("errMsg", "");
                    if ("0000".equals(resCode)) {
                        // authTechList lists the methods the device offers. The in-use list
                        // arrives as a JSON array string, and a missing value becomes "[]" so
                        // parsing yields an empty array.
                        String[] authTechList = resData.getStringArray("DATA_KEY_AUTH_TECH_LIST");
                        String resDataAuthTechList = resData.getString("DATA_KEY_AUTH_TECH_LIST_IN_USE");
                        if (resDataAuthTechList == null) { resDataAuthTechList = "[]"; }
                        JSONArray jsonArrayinUse = new JSONArray(resDataAuthTechList);
                        Logger.debug(logTag, "@getOpenPhoneInfo authTechList - " + authTechList.length);
                        // Only codes 100, 116 and 121 are kept, labelled 지문, PIN and 패턴; any other
                        // code is skipped by continue. Each kept entry starts with useYn N and
                        // becomes Y, with errCount copied, when the in-use list has the same
                        // authTechCode. Example: offered ["100","200"] and in use
                        // [{"authTechCode":"100","errCount":"0"}] give
                        // [{"code":"100","useYn":"Y","name":"지문","errCount":"0"}].
                        JSONArray jsonArray = new JSONArray();
                        for (String code : authTechList) {
                            Logger.debug(logTag, "@getOpenPhoneInfo code - " + code);
                            JSONObject jsonDicTemp = new JSONObject();
                            jsonDicTemp.put("code", code);
                            jsonDicTemp.put("useYn", "N");
                            if ("100".equals(code)) {
                                jsonDicTemp.put("name", "지문");
                            } else if ("116".equals(code)) {
                                jsonDicTemp.put("name", "PIN");
                            } else if ("121".equals(code)) {
                                jsonDicTemp.put("name", "패턴");
                            } else {
                                continue;
                            }
                            // An in-use entry without authTechCode or errCount makes getString
                            // throw JSONException, and the catch below then sends whatever jsonDic
                            // already held.
                            for (int i = 0; i < jsonArrayinUse.length(); i++) {
                                JSONObject authTechListInUse = jsonArrayinUse.getJSONObject(i);
                                String authTechCodeStr = authTechListInUse.getString("authTechCode");
                                String errCountStr = authTechListInUse.getString("errCount");
                                if (code.equals(authTechCodeStr)) {
                                    jsonDicTemp.put("errCount", errCountStr);
                                    jsonDicTemp.put("useYn", "Y");
                                }
                            }
                            jsonArray.put(jsonDicTemp);
                        }

                        // jsonArrayInUse (the output) differs from jsonArrayinUse (the parsed
                        // input) only in letter case. It copies every in-use entry, including
                        // unknown codes, which get no name key.
                        JSONArray jsonArrayInUse = new JSONArray();
                        for (int i = 0; i < jsonArrayinUse.length(); i++) {
                            JSONObject authTechListInUse = jsonArrayinUse.getJSONObject(i);
                            JSONObject jsonDicTemp = new JSONObject();
                            String authTechCodeStr = authTechListInUse.getString("authTechCode");
                            String errCountStr = authTechListInUse.getString("errCount");
                            jsonDicTemp.put("code", authTechCodeStr);
                            jsonDicTemp.put("errCount", errCountStr);
                            if ("100".equals(authTechCodeStr)) {
                                jsonDicTemp.put("name", "지문");
                            } else if ("116".equals(authTechCodeStr)) {
                                jsonDicTemp.put("name", "PIN");
                            } else if ("121".equals(authTechCodeStr)) {
                                jsonDicTemp.put("name", "패턴");
                            }
                            jsonArrayInUse.put(jsonDicTemp);
                        }

                        // deviceId comes from the library result here, while the reqBioOpen*
                        // methods echo back the deviceId the page passed in.
                        jsonDic.put("deviceId", resData.getString("DATA_KEY_DEVICE_ID"));
                        // os is always "1" in these replies.
                        jsonDic.put("os", "1");
                        jsonDic.put("authTechList", jsonArray);
                        jsonDic.put("authTechListInUse", jsonArrayInUse);

                    } else {

                        // The error text is a string resource named from the code with hyphens
                        // removed: resCode "-1001" looks up DATA_KEY_ERROR_MSG_1001. A missing
                        // resource returns id 0 and leaves errMsg empty.
                        int resId = context.getResources().getIdentifier("DATA_KEY_ERROR_MSG_" + resCode.replace("-", ""), "string", context.getPackageName());
                        String errMsgStr = resId != 0 ? context.getString(resId) : "";

                        jsonDic.put("errMsg", errMsgStr);
                    }
                    Logger.debug(logTag, "@getOpenPhoneInfo jsonDicStr - " + jsonDic.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final JSONObject jsonDicStrArray = jsonDic;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Called on the UI thread here, pairing with the showDialog call at
                            // the start of the method.
                            closeDialog();
                            // The JSON reaches the page as a single escaped string argument, not
                            // as an object.
                            String callBack = "javascript:nos.native.callback('" + jsLiteral(callback) + "','" + jsLiteral(jsonDicStrArray.toString()) + "')";
                            webView.loadUrl(callBack);
                        } catch(Exception e) {
                            Logger.error(logTag, "Exception : "+ e);
                        }
                    }
                });
            }
        });
    }

    /**
     * 설정값읽기
     * @param callback
     * @param key
     */
    @JavascriptInterface
    public void getPreference(String callback, String key) {
        // The key is read on the bridge thread, and PreferenceStore is built with a MainActivity
        // cast.
        Logger.debug(logTag, "@JavascriptInterface - getPreference " + " _function : " + callback + ", key : " + key);

        final String callbackPref = callback;

        PreferenceStore pref = new PreferenceStore((MainActivity)context);
        // Missing keys default to "", and setPreference removes a key when given null or "", so
        // the page cannot tell an unset key from a cleared one.
        final String value = pref.getString(key, "");

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String callBack = "";
                    // An empty value produces a one-argument callback, so the second argument is
                    // undefined on the page rather than an empty string.
                    if (value.equals("")) {
                        callBack = "javascript:nos.native.callback('" + jsLiteral(callbackPref) + "')";
                        webView.loadUrl(callBack);
                    } else {
                        callBack = "javascript:nos.native.callback('" + jsLiteral(callbackPref) + "','" + jsLiteral(value) + "')";
                        webView.loadUrl(callBack);
                    }

                } catch(Exception e) {
                    Logger.error(logTag, "getPreference Exception : "+ e);
                }
            }
        });
    }

    /**
     * 푸시 정보 동의 팝업
     * @param _function
     */
    @JavascriptInterface
    public void getPushInfo(String _function) {
        // setCancelable(false) below means the back key cannot close the popup, so one of its two
        // buttons must answer. Cancle replies 'false' and Ok replies 'true'.
        Logger.debug(logTag, "@JavascriptInterface - getPushInfo _function : " + _function);

        final String callback = _function;

        final PopupDialog popup = new PopupDialog(context);
        popup.createButtonPopup();
        popup.setCancelable(false);
        popup.setListener(new PopupDialog.PopupListener() {
            @Override
            public void Cancle(View v) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String callBack = "javascript:nos.native.callback('" + jsLiteral(callback) + "','false')";
                            webView.loadUrl(callBack);
                        } catch (Exception e) {
                            Logger.error(logTag, "getPushInfo Exception : " + e);
                        } finally {
                            // The dismiss in finally runs even when building or loading the
                            // callback throws.
                            popup.dismiss();
                        }
                    }
                });
            }

            @Override
            public void Ok(View v) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String callBack = "javascript:nos.native.callback('" + jsLiteral(callback) + "','true')";
                            webView.loadUrl(callBack);
                        } catch (Exception e) {
                            Logger.error(logTag, "getPushInfo Exception : " + e);
                        } finally {
                            popup.dismiss();
                        }
                    }
                });

            }
        });
        popup.show();
    }

    /**
     * 위치정보사용 미사용 이동관련
     */
    @JavascriptInterface
    public void offLocPermission() {
        // No callback is sent. The page only gets a popup whose OK button opens this app's details
        // settings screen.
        Logger.debug(logTag, "@JavascriptInterface - offLocPermission");
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancle does nothing, and a touch outside the popup also closes it, so declining
                // only dismisses it.
                final PopupDialog popup = new PopupDialog(context);
                popup.createTitledPopup("알림", "위치 권한 해제를 위해 설정창으로 이동합니다.");

                // 주변 터치시 popup 취소 시켜줄지 여부
                popup.setCanceledOnTouchOutside(true);

                popup.setListener(new PopupDialog.PopupListener() {
                    @Override
                    public void Cancle(View v) {
                    }

                    @Override
                    public void Ok(View v) {
                        // The popup is dismissed before the settings activity starts.
                        popup.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);
                    }
                });
                popup.show();
            }
        });
    }

    /**
     * 위치정보사용 동의
     * @param _function
     */
    @JavascriptInterface
    public void onLocPermission(String _function) {
        // PermissionManager asks for fine location and shows the settings message when the
        // permission cannot be granted.
        Logger.debug(logTag, "@JavascriptInterface - onLocPermission _function : " + _function);

        final String callback = _function;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionListener listener = new PermissionListener() {
                    @Override
                    public void onGranted() {
                        // Only a grant produces a callback.
                        String callAddr = "javascript:nos.native.callback('" + jsLiteral(callback) + "','true')";
                        Logger.debug(logTag, "callback : " + callAddr);
                        webView.loadUrl(callAddr);
                    }

                    @Override
                    public void onDenied(List<String> list) {
                        // Unlike requestReadPhoneStatePermission, a denial sends no 'false' reply,
                        // so the page hears nothing.
                        Logger.debug(logTag, "권한 허용 거부 : " + list);
                    }
                };

                PermissionManager.with(context)
                        .setListener(listener)
                        .setTitle("알림")
                        .setMessage("위치 권한을 허용할 수 없습니다. 설정으로 이동합니다.")
                        .setSubtitle("")
                        .setCancelable(true)
                        .setRequestCode(1)
                        .setPermissions(locationPermissions)
                        .start();
            }
        });
    }

    /**
     * 브라우저 표시
     * @param url
     */
    @JavascriptInterface
    public void openBrowser(String url) {
        // The string is parsed as a URI and handed to whichever app handles ACTION_VIEW for it; no
        // callback follows.
        Logger.debug(logTag, "@JavascriptInterface - openBrowser : " + url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(launchBrowser);
    }

    /**
     * 음성안내 송출
     * @param _function
     */
    @JavascriptInterface
    public void openVoiceText(String _function) {
        // The parameter _function carries the text passed to
        // SpeechRecognitionManager.startListening, and recognition starts only after RECORD_AUDIO
        // is granted.
        Logger.debug(logTag, "@JavascriptInterface - openVoiceText _function : " + _function);

        final String text = _function;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionListener listener = new PermissionListener() {
                    @Override
                    public void onGranted() {
                        SpeechRecognitionManager.getInstance().startListening(context, text);
                    }

                    @Override
                    public void onDenied(List<String> list) {
                        // A denial is only logged; the page gets no reply.
                        Logger.debug(logTag, "권한 허용 거부 : " + list);
                    }
                };

                PermissionManager.with(context)
                        .setListener(listener)
                        .setTitle("알림")
                        .setMessage("마이크 권한을 허용할 수 없습니다. 설정으로 이동합니다.")
                        .setSubtitle("")
                        .setCancelable(true)
                        .setRequestCode(1)
                        .setPermissions(audioPermissions)
                        .start();
            }
        });
    }


    /**
     * WebView 표시
     */
    @JavascriptInterface public void openWebView(String callback, String url) {
        // The static MainActivity.subWebViewOpened flag is set before WebViewUtils opens the view,
        // and the callback id is passed along unchanged.
        Logger.debug(logTag, "@JavascriptInterface - openWebView _function : " + callback + " , url : " + url);
        String _callback = callback;
        MainActivity.subWebViewOpened = true;
        WebViewUtils.openWebView(context, _callback, url);
    }

    /**
     * 보안 키패드 표시
     * @param target
     * @param shuffle
     * @param secure
     */
    @JavascriptInterface
    public void openXKeypad(String target, boolean shuffle, boolean secure) {
        // Overload without a starting value; the four-argument version receives "" as value.
        Logger.debug(logTag, "@JavascriptInterface - openXKeypad");
        openXKeypad(target, shuffle, secure, "");
    }

    /**
     * 보안 키패드 표시
     * @param target
     * @param shuffle
     * @param secure
     * @param value
     */
    @JavascriptInterface
    public void openXKeypad(String target, boolean shuffle, boolean secure, String value) {
        // The arguments travel in an XKeypadTask posted to a Handler. The task then moves to the
        // UI thread, where XKeypadShow turns the two booleans into ints.
        Logger.debug(logTag, "@JavascriptInterface - openXKeypad_ _function : " + target);

        Handler handler = new Handler();
        handler.post(new XKeypadTask(this, shuffle, secure, target, value));
    }

    private static String jsLiteral(Object value) {
        String s = String.valueOf(value);
        // Capacity is the input length, which is exact when nothing needs escaping; each escaped
        // unit takes six characters.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '.' || c == '$') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Static, so shared by every JsBridge instance. permitLocation overwrites it on each call and
     * clears it only after a granted reply, so a call without the permission leaves its id in
     * place.
     */
    static String pendingCallbackId = "";
    /**
     * 위치 권한이 있으면 대기 중인 콜백 호출
     * @param _function
     */
    @JavascriptInterface
    public void permitLocation(String _function) {
        Logger.debug(logTag, "@JavascriptInterface - permitLocation _function : " + _function);

        pendingCallbackId = _function;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses isPermissionGranted, not the isLocationGranted check used by
                // checkLocPermission.
                boolean isLocationPermitted = PermissionChecker.getInstance().isPermissionGranted(context);
                if (isLocationPermitted) {
                    String callAddr = "javascript:nos.native.callback('" + jsLiteral(pendingCallbackId) + "','true')";
                    Logger.debug(logTag, "callback : " + callAddr);
                    webView.loadUrl(callAddr);
                    // Cleared only after the reply has been loaded.
                    pendingCallbackId = "";
                } else {
                    // No reply for now; the id stays in pendingCallbackId.
                    Logger.debug(logTag, "아직권한없음");
                }
            }
        });
    }

    /**
     * 바이오 인증 요청
     * @param _function
     */
    @JavascriptInterface
    public void reqBioOpenAuth(String _function, String deviceId1, String authTechCode1, String myll) {
        // Builds the authentication request Bundle. The PIN argument myll is sent as bytes in the
        // platform default charset and must not be null, because getBytes is called on it.
        Logger.debug(logTag, "@JavascriptInterface - reqBioOpenAuth");

        final String callback = _function;
        final String deviceId = deviceId1;
        final String authTechCode = authTechCode1;
        final Bundle reqData = new Bundle();
        reqData.putString("DATA_KEY_SITE_CODE", AppConfig.SITE_CODE);
        reqData.putString("DATA_KEY_SVC_CODE", AppConfig.SVC_CODE);
        reqData.putString("DATA_KEY_AUTH_TECH_CODE", authTechCode);
        reqData.putString("DATA_KEY_NEED_KEY", "N");
        // The transaction id is SITE_CODE, then the date as yyyyMMdd, then eight random digits
        // from AppUtils.randomDigits. The same id is read back from reqData into the reply as
        // trId, and all three reqBioOpen* methods build their ids this way.
        reqData.putString("DATA_KEY_TRID", AppConfig.SITE_CODE + AppUtils.formatCurrentDate("yyyyMMdd") + AppUtils.randomDigits(8));
        reqData.putString("DATA_KEY_AUTH_TYPE", "2");
        reqData.putString("DATA_KEY_TRAN_EXIST", "N");
        reqData.putString("DATA_KEY_TRAN_HASH", null);

        final byte[] pinStr = myll.getBytes();

        reqData.putByteArray("DATA_KEY_PIN", pinStr);

        KFTCBioOpenManager.getInstance(context).reqBioOpenAuth(reqData, new OnCompleteListener() {
            @Override
            public void onComplete(String resCode, Bundle resData) {
                Logger.debug(logTag, "@getOpenPhoneInfo resCode - " + resCode);
                Logger.debug(logTag, "@getOpenPhoneInfo resData - " + resData.toString());
                JSONObject jsonDic = new JSONObject();
                try {
                    jsonDic.put("resCode", resCode);
                    jsonDic.put("errMsg", "");
                    // On success the reply echoes the deviceId and authTechCode that were passed
                    // in and adds authToken, userSignData and authFailCount from the result. On
                    // failure only errMsg and authFailCount are added.
                    if ("0000".equals(resCode)) {
                        jsonDic.put("deviceId", deviceId);
                        jsonDic.put("os", "1");
                        jsonDic.put("authTechCode", authTechCode);
                        jsonDic.put("trId", reqData.getString("DATA_KEY_TRID"));

                        String authToken = resData.getString("DATA_KEY_AUTH_TOKEN");
                        String userSignData = resData.getString("DATA_KEY_USER_SIGN_DATA");
                        String authFailCount = resData.getString("DATA_KEY_AUTH_FAIL_COUNT");

                        jsonDic.put("authToken", authToken);
                        jsonDic.put("userSignData", userSignData);
                        jsonDic.put("authFailCount", authFailCount);

                    } else {
                        // Same resource lookup as in getOpenPhoneInfo: hyphens are removed from
                        // the code, and a missing resource leaves errMsg empty.
                        int resId = context.getResources().getIdentifier("DATA_KEY_ERROR_MSG_" + resCode.replace("-", ""), "string", context.getPackageName());
                        String errMsgStr = resId != 0 ? context.getString(resId) : "";

                        jsonDic.put("errMsg", errMsgStr);
                        jsonDic.put("authFailCount", resData.getString("DATA_KEY_AUTH_FAIL_COUNT"));
                    }
                    Logger.debug(logTag, "@reqBioOpenAuth jsonDicStr - " + jsonDic.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final JSONObject jsonDicStrArray = jsonDic;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Delivered on the UI thread like the other results; this flow shows
                            // no progress dialog.
                            String callBack = "javascript:nos.native.callback('" + jsLiteral(callback) + "','" + jsLiteral(jsonDicStrArray.toString()) + "')";
                            webView.loadUrl(callBack);

                        } catch(Exception e) {
                            Logger.error(logTag, "Exception : "+ e);
                        }
                    }
                });
            }
        });
    }

    /**
     * 바이오 인증 해지 요청
     * @param _function
     */
    @JavascriptInterface
    public void reqBioOpenDeReg(String _function, String deviceId1, String authTechCode, String myll1, String newMy) {
        // Unlike authentication and registration, the reply carries deviceId, os and authTechCode
        // whatever the result code. newMy goes into DATA_KEY_FORCE and comes back as forceYn on
        // success.
        Logger.debug(logTag, "@JavascriptInterface - reqBioOpenDeReg");
        final String callback = _function;
        final String deviceId = deviceId1;
        final Bundle reqData = new Bundle();
        reqData.putString("DATA_KEY_SITE_CODE", AppConfig.SITE_CODE);
        reqData.putString("DATA_KEY_SVC_CODE", AppConfig.SVC_CODE);
        reqData.putString("DATA_KEY_AUTH_TECH_CODE", authTechCode);
        reqData.putString("DATA_KEY_TRID", AppConfig.SITE_CODE + AppUtils.formatCurrentDate("yyyyMMdd") + AppUtils.randomDigits(8));
        reqData.putByteArray("DATA_KEY_PIN", myll1.getBytes());
        reqData.putString("DATA_KEY_FORCE", newMy);
        Logger.debug(logTag, "@getOpenPhoneInfo reqData - " + reqData.toString());
        KFTCBioOpenManager.getInstance(context).reqBioOpenDeReg(reqData, new OnCompleteListener() {
            @Override
            public void onComplete(String resCode, Bundle resData) {
                Logger.debug(logTag, "@getOpenPhoneInfo resCode - " + resCode);
                Logger.debug(logTag, "@getOpenPhoneInfo resData - " + resData.toString());
                // These are read before the code is checked, and on failure they are not used.
                String deregToken = resData.getString("DATA_KEY_DEREG_TOKEN");
                String authFailCount = resData.getString("DATA_KEY_AUTH_FAIL_COUNT");
                String version = resData.getString("DATA_KEY_VERSION");
                JSONObject jsonDic = new JSONObject();
                try {
                    jsonDic.put("resCode", resCode);
                    jsonDic.put("errMsg", "");
                    jsonDic.put("deviceId", deviceId);
                    jsonDic.put("os", "1");
                    jsonDic.put("authTechCode", authTechCode);
                    if ("0000".equals(resCode)) {
                        jsonDic.put("deregToken", deregToken);
                        jsonDic.put("authFailCount", authFailCount);
                        jsonDic.put("version", version);

                        jsonDic.put("forceYn", newMy);
                        jsonDic.put("trId", reqData.getString("DATA_KEY_TRID"));
                    } else {
                        int resId = context.getResources().getIdentifier("DATA_KEY_ERROR_MSG_" + resCode.replace("-", ""), "string", context.getPackageName());
                        String errMsgStr = resId != 0 ? context.getString(resId) : "";
                        jsonDic.put("errMsg", errMsgStr);
                    }
                    Logger.debug(logTag, "@reqBioOpenDeReg jsonDicStr - " + jsonDic.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final JSONObject jsonDicStrArray = jsonDic;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String callBack = "javascript:nos.native.callback('" + jsLiteral(callback) + "','" + jsLiteral(jsonDicStrArray.toString()) + "')";
                            webView.loadUrl(callBack);
                        } catch(Exception e) {
                            Logger.error(logTag, "Exception : "+ e);
                        }
                    }
                });
            }
        });
    }

    /**
     * 바이오 인증 등록 요청
     * @param _function
     */
    @JavascriptInterface
    public void reqBioOpenReg(String _function, String deviceId1, String authTechCode, String myll1) {
        // Registration sends DATA_KEY_REG_WAY_CODE "01" and a null DATA_KEY_CERT_TOKEN. A success
        // reply adds regToken, userPubkey and trId.
        Logger.debug(logTag, "@JavascriptInterface - reqBioOpenRegs");
        final String callback = _function;
        final String deviceId = deviceId1;
        final Bundle reqData = new Bundle();
        reqData.putString("DATA_KEY_SITE_CODE", AppConfig.SITE_CODE);
        reqData.putString("DATA_KEY_SVC_CODE", AppConfig.SVC_CODE);
        reqData.putString("DATA_KEY_AUTH_TECH_CODE", authTechCode);
        reqData.putString("DATA_KEY_REG_WAY_CODE", "01");
        reqData.putString("DATA_KEY_TRID", AppConfig.SITE_CODE + AppUtils.formatCurrentDate("yyyyMMdd") + AppUtils.randomDigits(8));
        // myll1 must not be null, because getBytes is called on it before the request is sent.
        reqData.putByteArray("DATA_KEY_PIN", myll1.getBytes());
        reqData.putString("DATA_KEY_CERT_TOKEN", null);
        Logger.debug(logTag, "@reqBioOpenReg reqData - " + reqData.toString());
        KFTCBioOpenManager.getInstance(context).reqBioOpenReg(reqData, new OnCompleteListener() {
            @Override
            public void onComplete(String resCode, Bundle resData) {
                Logger.debug(logTag, "@reqBioOpenReg resCode - " + resCode);
                Logger.debug(logTag, "@reqBioOpenReg resData - " + resData.toString());

                JSONObject jsonDic = new JSONObject();
                try {
                    jsonDic.put("resCode", resCode);
                    jsonDic.put("errMsg", "");
                    if ("0000".equals(resCode)) {
                        jsonDic.put("deviceId", deviceId);
                        jsonDic.put("os", "1");
                        jsonDic.put("authTechCode", authTechCode);
                        String regToken = resData.getString("DATA_KEY_REG_TOKEN");
                        String userPubkey = resData.getString("DATA_KEY_USER_PUBKEY");
                        jsonDic.put("regToken", regToken);
                        jsonDic.put("userPubkey", userPubkey);
                        jsonDic.put("trId", reqData.getString("DATA_KEY_TRID"));
                    } else {
                        int resId = context.getResources().getIdentifier("DATA_KEY_ERROR_MSG_" + resCode.replace("-", ""), "string", context.getPackageName());
                        String errMsgStr = resId != 0 ? context.getString(resId) : "";
                        jsonDic.put("errMsg", errMsgStr);
                    }
                    Logger.debug(logTag, "@reqBioOpenReg jsonDicStr - " + jsonDic.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final JSONObject jsonDicStrArray = jsonDic;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String callBack = "javascript:nos.native.callback('" + jsLiteral(callback) + "','" + jsLiteral(jsonDicStrArray.toString()) + "')";
                            webView.loadUrl(callBack);
                        } catch(Exception e) {
                            Logger.error(logTag, "Exception : "+ e);
                        }
                    }
                });
            }
        });
    }

    /**
     * 전화상태 접근 권한 요청
     * @param _function
     */
    @JavascriptInterface
    public void requestReadPhoneStatePermission(String _function) {
        // Unlike onLocPermission, this answers in both cases: 'true' on grant and 'false' on
        // denial.
        Logger.debug(logTag, "@JavascriptInterface - requestReadPhoneStatePermission _function : " + _function);

        final String callback = _function;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionListener listener = new PermissionListener() {
                    @Override
                    public void onGranted() {
                        String callAddr = "javascript:nos.native.callback('" + jsLiteral(callback) + "','true')";
                        Logger.debug(logTag, "callback : " + callAddr);
                        webView.loadUrl(callAddr);
                    }

                    @Override
                    public void onDenied(List<String> list) {
                        Logger.debug(logTag, "권한 허용 거부 : " + list);

                        String callAddr = "javascript:nos.native.callback('" + jsLiteral(callback) + "','false')";
                        Logger.debug(logTag, "callback : " + callAddr);
                        webView.loadUrl(callAddr);
                    }
                };

                PermissionManager.with(context)
                        .setListener(listener)
                        .setTitle("알림")
                        .setMessage("전화 권한을 허용할 수 없습니다. 설정으로 이동합니다.")
                        .setSubtitle("")
                        .setCancelable(true)
                        .setRequestCode(1)
                        .setPermissions(phonePermissions)
                        .start();
            }
        });
    }

    /**
     * SNS 공유
     * @param _function
     * @param body
     * @param url
     */
    @JavascriptInterface public void sendSnsData(String _function, String body, String url) {

        // The parameter _function is the share title. Example: ("T", "B", "U") gives subject T and
        // text "B\nU" on API 29 and later, and text "T\nB\nU" with no subject on earlier versions.
        Logger.debug(logTag, "@JavascriptInterface - sendSnsData title: " + _function + ", body : " + body + " , url : " + url);

        Intent intent = new Intent();
        String str;
        if (Build.VERSION.SDK_INT >= 29) {
            intent.putExtra(Intent.EXTRA_SUBJECT, _function);
            str = body + "\n" + url;
        } else {
            str = _function + "\n" + body + "\n" + url;
        }
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, str);
        intent.setType("text/plain");
        // A null chooser title leaves the system default in place; no callback is sent.
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * 서버변경
     * @param _function
     */
    @JavascriptInterface
    public void setAppServer(String _function) {
        // Only the exact string "EDU" selects the EDU stage; anything else, "edu" included,
        // switches to PRO. Both branches set AppConfig.serverChanged and reload the main URL, then
        // store APP_MODE as "EDU" or "OP".
        Logger.debug(logTag, "@JavascriptInterface - setAppServer type : " + _function);

        final String type = _function;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // EDU 외의 값은 운영 서버로 전환하고 "OP"로 저장
                String mode = "OP";
                switch (type) {
                    case "EDU" :
                        Environment2.mode = AppConfig.Stage.EDU;
                        AppConfig.serverChanged = true;
                        webView.loadUrl(AppConfig.getMainUrl());
                        mode = type;
                        break;
                    default :
                        Environment2.mode = AppConfig.Stage.PRO;
                        AppConfig.serverChanged = true;
                        webView.loadUrl(AppConfig.getMainUrl());
                        break;
                }
                PreferenceStore pref = new PreferenceStore(context);
                pref.putString("APP_MODE", mode);

            }
        });
    }

    /**
     * 설정값저장
     * @param key
     * @param value
     */
    @JavascriptInterface
    public void setPreference(String key, String value) {
        // Non-empty values are stored as given, while null or "" removes the key; getPreference
        // then answers with a one-argument callback.
        Logger.debug(logTag, "@JavascriptInterface - setPreference " + " key : " + key + ", value : " + value);

        PreferenceStore pref = new PreferenceStore(context);
        if (value == null || value.equals("")) {
            pref.remove(key);
        } else {
            pref.putString(key, value);
        }
    }

    /**
     * 로딩 시작
     */
    @JavascriptInterface
    public void showDialog() {
        Logger.debug(logTag, "@JavascriptInterface - showDialog");
        // Shows the shared ProgressHelper dialog, which closeDialog later dismisses.
        ProgressHelper.getInstance().show(context);
    }

    /**
     * 인증서 전자서명
     * @param _function
     * @param data
     */
    @JavascriptInterface
    public void signDocument(String _function, String data) {
        // JsonSignDataCMS runs on a new thread so the bridge thread returns at once, and the JSON
        // result is posted back on the UI thread.
        Logger.debug(logTag, "@JavascriptInterface - signDocument _function : " + _function);

        final String _callback = _function;
        final String _data = data;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject object;
                XecureSmart md = XecureSmart.getInstance();
                // Apart from _data, the arguments are fixed: the Xgate URL and CA list from
                // AppConfig, then 0, "", 3 and "". certLogin arrives here with _data null.
                object = md.JsonSignDataCMS(AppConfig.getXgateUrl(), AppConfig.getCaList(), _data, 0, "", 3, "");

                // A null result ends the thread with no callback, so the page gets no answer.
                if (object == null) return;

                final JSONObject _object = object;

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String callBack = "javascript:nos.native.callback('" + jsLiteral(_callback) + "','" + jsLiteral(_object.toString()) + "')";
                            webView.loadUrl(callBack);
                        } catch (Exception e) {
                            Logger.error(logTag, "signDocument Exception : " + e);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * 인증서 전자서명(VID)
     * @param _function
     * @param data
     * @param vid
     */
    @JavascriptInterface
    public void signDocumentVid(String _function, String data, String vid) {
        // Same flow as signDocument, but it calls JsonSignDataCMSVid with 8 instead of 0 and
        // passes vid as the last argument.
        Logger.debug(logTag, "@JavascriptInterface - signDocumentVid _function _function : " + _function);

        final String _callback = _function;
        final String _data = data;
        final String _vid = vid;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject object;
                XecureSmart md = XecureSmart.getInstance();
                object = md.JsonSignDataCMSVid(AppConfig.getXgateUrl(), AppConfig.getCaList(), _data, 8, "", 3, _vid);

                // As in signDocument, a null result sends no callback at all.
                if (object == null) return;

                final JSONObject _object = object;

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String callBack = "javascript:nos.native.callback('" + jsLiteral(_callback) + "','" + jsLiteral(_object.toString()) + "')";
                            webView.loadUrl(callBack);
                        } catch (Exception e) {
                            Logger.error(logTag, "signDocumentVid Exception : " + e);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * 회원가입 완료시
     */
    @JavascriptInterface
    public void signup_complete() {
        // Reports the "signup_complete" action to TnkSession; there is no logging and no callback.
        TnkSession.actionCompleted(context, "signup_complete");
    }

    /**
     * 업로드 사진정리
     */
    @JavascriptInterface
    public void uploadFinsh() {
        Logger.debug(logTag, "@JavascriptInterface - uploadFinsh");
        // Deletes the ".PicTemp" directory through AppUtils.removeDir; nothing is sent back.
        AppUtils.removeDir(".PicTemp");
    }

}

/*
 * Runs the app's start-up screen. It starts a V3MobilePlusCtl scan whose result can end the screen
 * with an alert, asks for runtime permissions, checks the network, fetches version info on a
 * worker thread and then opens MainActivity. On a launch with no stored "isFirst" flag, a splash
 * view appears after two seconds and its button starts the broader permission request; otherwise
 * the required-permission request starts at once. When permissions are settled, initApp's thread
 * posts to startHandler, whose startMain either shows the agreement popup or schedules
 * navigateToMain. Two flags gate the final step: popupAgreed, loaded from preferences or set by
 * the popup, and detectionEnabled, cleared by any detection alert.
 */
package net.ib.asp.android.kamco.mb.a_intro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telsarix.v3mobileplus.interfaces.OptionsElement;
import com.telsarix.v3mobileplus.interfaces.V3MobilePlusCtl;
import com.telsarix.v3mobileplus.interfaces.V3MobilePlusResultListener;
import com.telsarix.v3mobileplus.interfaces.V3MobilePlusRootCheckResultListener;
import com.nortevia.xecure.XApplication;
import com.nortevia.xecurecertshare.client.XCSInitialize;
import com.nortevia.xecurekeypad.XKCoreWrapperToJni;
import com.tnkfactory.ad.TnkSession;

import java.util.List;

import net.ib.asp.android.kamco.mb.R;
import net.ib.asp.android.kamco.mb.b_main.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.Logger;
import app.common.PopupDialog;
import app.common.PreferenceStore;

import permission.PermissionListener;
import permission.PermissionManager;

/**
 * Registered with V3MobilePlusCtl as both result listener and root-check listener in
 * startV3MobilePlus, so onScanResult and OnV3MobilePlusStatus arrive here. Both listeners are
 * removed in onDestroy.
 */
public class IntroActivity extends Activity implements V3MobilePlusResultListener, V3MobilePlusRootCheckResultListener {
    private static final String TAG = "IntroActivity";
    LinearLayout splashLayout;
    /**
     * Loaded in initApp from the preference stored under appName, and set by the popup's OK
     * button. navigateToMain opens the main screen only while this is true.
     */
    private boolean popupAgreed;
    private PreferenceStore preferenceStore;
    /**
     * True when the "isFirst" preference already holds true, meaning this screen has run before;
     * false on a fresh install.
     */
    private boolean isFirstRun;
    /**
     * Intent data read when the version check finishes; navigateToMain turns its string into
     * extras for MainActivity.
     */
    private Uri pendingUri;
    /**
     * Starts true and is only ever cleared, by showDetectionAlert.
     */
    private boolean detectionEnabled = true;
    /**
     * The "PushObject" bundle extra, forwarded to MainActivity only when pendingUri reads "05".
     */
    private Bundle pushBundle;
    /**
     * Serves as the preference key under which the user's agreement is remembered.
     */
    public final String appName = XApplication.getContext().getString(R.string.app_name);
    /**
     * Requested by checkAppPermissions below API 33; RECORD_AUDIO here may be denied without
     * blocking start-up.
     */
    private String[] legacyPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Required set for checkRequiredPermissions below API 33; unlike legacyPermissions it has no
     * optional entry.
     */
    private String[] storagePermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * API 33 and above: the READ_MEDIA_* permissions replace external-storage access, and
     * POST_NOTIFICATIONS is added as a second optional entry.
     */
    private String[] tiramisuPermissions = {
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO
    };
    /**
     * Required set for checkRequiredPermissions on API 33 and above.
     */
    private String[] mediaPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO
    };
    @SuppressLint("HandlerLeak")
    Handler startHandler = new Handler() {
        // 쓰레드로부터 받은 메시지를 처리한다.
        public void handleMessage(Message msg) {
            Logger.debug(TAG, "==================START_HANDLER==================");
            // A result that arrives after the intro has been closed is dropped.
            if (msg.what == 100 && !isFinishing()) {   // 넘어온 내용이 메인 넘어가라면
                // getIntent is read at this point and not in onCreate, so an intent delivered
                // through onNewIntent before the check finishes is the one used.
                pendingUri = getIntent().getData();   // URL 스킴에 대한 데이터를 가져오기
                pushBundle = getIntent().getBundleExtra("PushObject");
                startMain();
            }
        }
    };
    Handler delayHandler = new Handler();
    @SuppressLint("HandlerLeak")
    Handler checkHandler = new Handler() {
        public void handleMessage(Message msg) {
            Logger.debug(TAG, "==================new Thread(checkHandler)==================");
            switch (msg.what) {
                // Code 100 means nothing was detected, so start-up simply continues.
                case 100:
                    break;
                // 루팅단말
                case 501:
                    Logger.error(TAG, "checkHandler  501 === detected type of Rooting ");
                    showDetectionAlert(1);
                    break;
                // 후킹
                case 502:
                    Logger.error(TAG, "checkHandler  502 === detected type of Hooking");
                    showDetectionAlert(2);
                    break;
                // 가상환경
                case 504:
                    Logger.error(TAG, "checkHandler  504 === detected type of VM ");
                    showDetectionAlert(4);
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("InflateParams")
    private void showAgreementPopup() {
        Logger.debug(TAG, "==================USER_CHECK_POPUP==================");
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.user_info_popup, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keeps a 30-pixel gap on each side of the popup content.
        params.leftMargin = 30;
        params.rightMargin = 30;
        view.findViewWithTag("ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) view.findViewWithTag("isCheckbox")).isChecked()) {
                    preferenceStore.putBoolean(appName, true);
                }
                popupAgreed = true;
                dialog.cancel();
                // popupAgreed is set before this call, so the delayed run 100 ms later sees it as
                // true.
                navigateToMain(100);
            }
        });
        dialog.addContentView(view, params);
        dialog.show();
    }

    private void showDetectionAlert(int alert) {
        Logger.debug(TAG, "alertDetection");
        // Clearing this flag makes startMain and a queued navigateToMain do nothing. Once a
        // detection alert appears, nothing can open the agreement popup or the main screen.
        detectionEnabled = false;
        PopupDialog popupDialog = new PopupDialog(IntroActivity.this);
        // The alert number comes from checkHandler: 1 for rooting, 2 for hooking and 4 for a
        // virtual environment, each with its own string resource.
        if (alert == 1) {
            popupDialog.createTitledPopup("알림", getString(R.string.rooting_notice));
        } else if (alert == 2) {
            popupDialog.createTitledPopup("알림", getString(R.string.hooking_notice));
        } else if (alert == 4) {
            popupDialog.createTitledPopup("알림", getString(R.string.virtual_notice));
        }
        // Both buttons close the intro, so a detection always ends start-up.
        popupDialog.setListener(new PopupDialog.PopupListener() {
            @Override
            public void Ok(View popupView) {
                popupDialog.dismiss();
                finish();
            }

            @Override
            public void Cancle(View popupView) {
                popupDialog.dismiss();
                finish();
            }
        });
        popupDialog.show();
    }

    // 알림 v3
    private void showInstallAlert() {
        Logger.debug(TAG, "alertInstall");
        final PopupDialog popupDialog = new PopupDialog(IntroActivity.this);
        popupDialog.createTitledConfirmPopup("알림", getString(R.string.install_v3_notice));
        popupDialog.setListener(new PopupDialog.PopupListener() {
            @Override
            public void Ok(View popupView) {
                V3MobilePlusCtl.getInstance(getApplicationContext()).startProductMarketInstaller();
                popupDialog.dismiss();
                finish();
            }

            @Override
            public void Cancle(View popupView) {
                popupDialog.dismiss();
                PreferenceStore preferenceStore = new PreferenceStore(getApplicationContext());
                preferenceStore.putBoolean("isV3Agree", false);
                Toast.makeText(getApplicationContext(), "V3백신 체크 해제합니다.", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        popupDialog.show();
    }

    /**
     * Same flow as showInstallAlert but with the update text; it is used when RmCtlV3MobilePlus
     * returns 112.
     */
    private void showUpdateAlert() {
        Logger.debug(TAG, "alertUpdate");
        final PopupDialog popupDialog = new PopupDialog(IntroActivity.this);
        popupDialog.createTitledConfirmPopup("알림", getString(R.string.update_v3_notice));
        popupDialog.setListener(new PopupDialog.PopupListener() {
            @Override
            public void Ok(View popupView) {
                V3MobilePlusCtl.getInstance(getApplicationContext()).startProductMarketInstaller();
                popupDialog.dismiss();
                finish();
            }

            @Override
            public void Cancle(View popupView) {
                popupDialog.dismiss();
                PreferenceStore preferenceStore = new PreferenceStore(getApplicationContext());
                preferenceStore.putBoolean("isV3Agree", false);
                Toast.makeText(getApplicationContext(), "V3백신 체크 해제합니다.", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        popupDialog.show();
    }

    //check_app_permission : api 33 미만 : 4개항목, 33 이상 : 6개항목
    private void checkAppPermissions() {
        Logger.debug(TAG, "==================APP_PERMISSION_CHECK==================");

        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Logger.debug(TAG, "권한 허용 O ");
                initApp();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissionList) {
                Logger.debug(TAG, "권한 허용 거부 : " + deniedPermissionList);
                Logger.debug(TAG, "deniPermission: " + deniedPermissionList.toString());
                Logger.debug(TAG, "deniPermission size : " + deniedPermissionList.size());

                if ((deniedPermissionList.size() == 1 && deniedPermissionList.contains(Manifest.permission.RECORD_AUDIO)) ||
                        (deniedPermissionList.size() == 1 && deniedPermissionList.contains(Manifest.permission.POST_NOTIFICATIONS)) ||
                        (deniedPermissionList.size() == 2 && deniedPermissionList.contains(Manifest.permission.POST_NOTIFICATIONS)
                                && deniedPermissionList.contains(Manifest.permission.RECORD_AUDIO))) {
                    // 선택 권한만 거부된 경우 계속 진행
                    initApp();
                } else {
                    showPermissionDeniedAlert();
                }
            }
        };

        // The permission set is chosen by platform level; both branches share the same listener
        // and settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionManager.with(this)
                    .setPermissionListener(permissionListener)
                    .setRationaleMessage("")
                    .setGotoSettingButton(true)
                    .setScreenOrientation(1)
                    .setPermissions(tiramisuPermissions)
                    .check();
        } else {
            PermissionManager.with(this)
                    .setPermissionListener(permissionListener)
                    .setRationaleMessage("")
                    .setGotoSettingButton(true)
                    .setScreenOrientation(1)
                    .setPermissions(legacyPermissions)
                    .check();
        }
    }

    // Alert : 권한 선택하지 않을 경우 종료
    private void showPermissionDeniedAlert() {
        Logger.debug(TAG, "==================APP_FINISH_ALERT==================");
        PopupDialog popupDialog = new PopupDialog(IntroActivity.this);
        popupDialog.createTitledPopup("알림", "필수권한 거절로 앱사용 종료됩니다.");
        popupDialog.setListener(new PopupDialog.PopupListener() {
            @Override
            public void Ok(View popupView) {
                popupDialog.dismiss();
                finish();
                // finish only marks the activity as finishing, so this settings screen still opens
                // after it.
                openAppSettings();
            }

            @Override
            public void Cancle(View popupView) {

            }
        });
        popupDialog.show();
    }

    /**
     * Returns true when the system setting ALWAYS_FINISH_ACTIVITIES is 1. In that case it shows a
     * popup whose OK closes the intro and opens developer settings, and startMain stops. A missing
     * setting is logged and treated as off.
     */
    private boolean checkDeveloperSetting() {
        Logger.debug(TAG, "==================CHECK_DEVICE_SETTING==================");
        try {
            int result = Settings.System.getInt(getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES);
            if (result == 1) {
                PopupDialog popupDialog = new PopupDialog(IntroActivity.this);
                popupDialog.createTitledPopup("알림", "[환경설정-개발자옵션-활동보관안함(액티비티 유지 안함)] 설정 해제후 이용해 주세요.");
                popupDialog.setListener(new PopupDialog.PopupListener() {
                    @Override
                    public void Ok(View popupView) {
                        popupDialog.dismiss();
                        finish();

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                        startActivity(intent);
                    }

                    @Override
                    public void Cancle(View popupView) {
                    }
                });
                popupDialog.show();
                return true;
            }
        } catch (Settings.SettingNotFoundException e) {
            Logger.error(TAG, "checkDeviceSetting Exception : " + e);
        }
        return false;
    }

    /**
     * Runs after permissions are accepted, from either permission path. If a debugger is attached
     * it returns early, so neither the network check nor the version check runs and start-up goes
     * no further. When offline, the popup's OK closes the intro. Otherwise
     * IntroConfig.checkAppVersion runs on a new thread, since it is off the UI thread, and its
     * result goes into the static MainActivity.appVersionInfo before message 100 is posted.
     */
    private void initApp() {
        Logger.debug(TAG, "==================INIT==================");
        preferenceStore = new PreferenceStore(this);
        // Defaults to false, so a user who never ticked the checkbox sees the agreement popup.
        popupAgreed = preferenceStore.getBoolean(appName, false);

        Logger.debug(TAG, "==================INIT==================");
        if (Debug.isDebuggerConnected()) {
            return;
        }

        Logger.debug(TAG, "네트워크 연결 확인");
        if (!isNetworkConnected(this)) {
            Logger.debug(TAG, "네트워크 연결 X");
            PopupDialog popupDialog = new PopupDialog(IntroActivity.this);
            popupDialog.createTitledPopup(getString(R.string.network_error_title), getString(R.string.network_error));
            popupDialog.setListener(new PopupDialog.PopupListener() {
                @Override
                public void Ok(View popupView) {
                    finish();
                }

                @Override
                public void Cancle(View popupView) {
                }
            });
            popupDialog.show();
        } else {
            Logger.debug(TAG, "네트워크 연결 O");
            new Thread(new Runnable() {
                public void run() {
                    Logger.debug(TAG, "APP_VERSION_CHECK BEFORE : " + MainActivity.appVersionInfo);
                    IntroConfig appConfig = new IntroConfig(IntroActivity.this);
                    MainActivity.appVersionInfo = appConfig.checkAppVersion();
                    // Sent only after appVersionInfo is assigned, so startMain and the main screen
                    // see the fetched value.
                    startHandler.sendEmptyMessage(100);
                    Logger.debug(TAG, "APP_VERSION_CHECK AFTER : " + MainActivity.appVersionInfo);
                }
            }).start();
        }
    }

    /**
     * Reports connected when any of the mobile, Wi-Fi or WiMAX networks is connected.
     * getNetworkInfo gives null for a type the device lacks, and that counts as not connected.
     * Other transport types are not consulted.
     */
    private boolean isNetworkConnected(Context context) {
        Logger.debug(TAG, "==================IS_NETWORK_CONNECTED==================");
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo wimax = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        boolean isMobileConnected = false;
        if (mobile != null) {
            isMobileConnected = mobile.isConnected();
        }
        boolean isWifiConnected = false;
        if (wifi != null) {
            isWifiConnected = wifi.isConnected();
        }
        boolean isWimaxConnected = false;
        if (wimax != null) {
            isWimaxConnected = wimax.isConnected();
        }
        return isMobileConnected || isWifiConnected || isWimaxConnected;
    }

    /**
     * Opens the system details page for this app's own package, built as a "package:" URI from
     * getPackageName.
     */
    private void openAppSettings() {
        Logger.debug(TAG, "==================PERMISSION_SETTING==================");
        Intent appsetting = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appsetting.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(appsetting);
    }

    /**
     * Path for launches after the first. Any denial, of any permission, leads to the exit alert.
     * The denied title and message are passed to PermissionManager for its own denial notice, and
     * its settings button is enabled.
     */
    private void checkRequiredPermissions() {
        Logger.debug(TAG, "==================REQUIRED_PERMISSION_CHECK==================");

        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Logger.debug(TAG, "권한 허용 O ");
                initApp();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissionList) {
                Logger.debug(TAG, "권한 허용 거부(다시묻지않음 또는 거절한경우) : " + deniedPermissionList);
                showPermissionDeniedAlert();
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Logger.debug(TAG, "REQUIRED_PERMISSION_CHECK(Tiramisu version) ::" + Build.VERSION.SDK_INT);
            PermissionManager.with(this)
                    .setPermissionListener(permissionListener)
                    .setDeniedTitle("알림")
                    .setDeniedMessage("필수 접근권한이 거절되었습니다.")
                    .setRationaleMessage("")
                    .setGotoSettingButton(true)
                    .setScreenOrientation(1)
                    .setPermissions(mediaPermissions)
                    .check();
        } else {
            PermissionManager.with(this)
                    .setPermissionListener(permissionListener)
                    .setDeniedTitle("알림")
                    .setDeniedMessage("필수 접근권한이 거절되었습니다.")
                    .setRationaleMessage("")
                    .setGotoSettingButton(true)
                    .setScreenOrientation(1)
                    .setPermissions(storagePermissions)
                    .check();
        }
    }


    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.error(TAG, "onCreate ===> ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        Logger.debug(TAG, "==================ON_CREATE==================");

        XApplication.isPassIntro = true;

        splashLayout = findViewById(R.id.splash_screen);
        if (isFirstRun) {
            splashLayout = findViewById(R.id.splash_screen);
            splashLayout.setVisibility(View.GONE);
        }
        splashLayout = (LinearLayout)findViewById(R.id.splash_screen);

        // TnkSession failures are logged and do not stop start-up.
        try {
            TnkSession.enableLogging(true);
            TnkSession.applicationStarted(this);
        } catch (Exception e) {
            Logger.error(TAG, "Tnk Exception : " + e);
        }

        Logger.debug(TAG, "==================shared start==================");
        // Mode 0 is Context.MODE_PRIVATE; the file and the key are both named "isFirst".
        SharedPreferences shared = getSharedPreferences("isFirst", 0);
        Logger.debug(TAG, "==================share end==================");
        isFirstRun = shared.getBoolean("isFirst", false);
        Logger.error(TAG, "Frist ===> "+isFirstRun);

        // v3 bg start
        startV3MobilePlus();

        Logger.error(TAG, "Frist ===> "+isFirstRun);
        if (isFirstRun) {
            // 첫 실행 아님
            Logger.debug(TAG, "최초실행X");
            splashLayout.setVisibility(View.GONE);
            checkRequiredPermissions();
        } else {
            // 첫 실행
            Logger.debug(TAG, "최초실행O");

            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean("isFirst", true);
            editor.commit();

            // The splash appears after 2000 ms, and nothing further happens until its button is
            // tapped. That tap starts checkAppPermissions and hides the splash again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    splashLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.new_mobile_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkAppPermissions();
                            splashLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }, 2000);
        }

        // The flag is written again after either branch, so the next launch takes the later-launch
        // path even if the user leaves before tapping the splash button.
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("isFirst", true);
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "==================ON_DESTROY==================");
        super.onDestroy();
        V3MobilePlusCtl.getInstance(getApplicationContext()).unRegisterRootCheckResultListener(this);
        V3MobilePlusCtl.getInstance(getApplicationContext()).unRegisterResultListener(this);
        V3MobilePlusCtl.getInstance(getApplicationContext()).RmCtlV3MobilePlus(2, "V3_LICENSE_KEY");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug(TAG, "==================ON_NEWINTENT==================");
        // Replacing the stored intent makes the getIntent calls in startHandler see the newest
        // data.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onScanResult(int integrity, int result, String info, int realtime) {
        Logger.debug(TAG, "integrity(tds 서버로 부터 앱의 무결성 체크) : " + integrity);
        Logger.debug(TAG, "result(스캔 결과 값) : " + result);
        Logger.debug(TAG, "info(루팅된 경우 상세 정보값을 json 형태로 전달한다.) : " + info);
        Logger.debug(TAG, "realtime(탐지된 값에 대한 카테고리) : " + realtime);

        try {
            if (integrity == 0) {
                JSONObject obj = new JSONObject(info);
                String description = obj.getString("description");
                int detectedType = obj.getInt("detectedType");
                String reason = obj.getString("reason");
                String ruleid = obj.getString("ruleid");
                if (detectedType == 0) {
                    Logger.debug(TAG, "탐지 안 함");
                    // The message is sent from a new thread, but checkHandler is bound to the main
                    // looper, so the alert is still built on the UI thread.
                    new Thread(new Runnable() {
                        public void run() {
                            checkHandler.sendEmptyMessage(100);
                        }
                    }).start();
                } else if (detectedType == 1) {
                    Logger.debug(TAG, "detected type of Rooting");
                    new Thread(new Runnable() {
                        public void run() {
                            checkHandler.sendEmptyMessage(501);
                        }
                    }).start();
                } else if (detectedType == 2) {
                    Logger.debug(TAG, "detected type of Hooking");
                    new Thread(new Runnable() {
                        public void run() {
                            checkHandler.sendEmptyMessage(502);
                        }
                    }).start();
                } else if (detectedType == 4) {
                    Logger.debug(TAG, "detected type of VM");
                    new Thread(new Runnable() {
                        public void run() {
                            checkHandler.sendEmptyMessage(504);
                        }
                    }).start();
                }
            } else {
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits milis milliseconds, then loads the keypad and certificate-sharing libraries; a failure
     * in either is logged and the intent is still built.
     */
    public void navigateToMain(int milis) {
        Logger.debug(TAG, "==================NEXT_PAGE_MAIN==================");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //XecureKeypad 라이브러리 로드
                try {
                    Logger.debug(TAG, "XecureKeypad 라이브러리 로드");
                    XKCoreWrapperToJni.initializeLibrary(IntroActivity.this);
                } catch (Exception e) {
                    Logger.error(TAG, "XKCoreWrapperToJni.initializeLibrary  Exception : " + e);
                }
                try {
                    Logger.debug(TAG, "XecureCertShare 라이브러리 로드");
                    XCSInitialize xcsClass = new XCSInitialize();
                    xcsClass.setPackageName(getPackageName());
                    xcsClass.initializeLibrary();
                } catch (Exception e) {
                    Logger.error(TAG, "initializeLibrary  Exception : " + e);
                }
                Intent intent = new Intent(IntroActivity.this, MainActivity.class);

                // A null URI, or one starting with "bill", adds no extras. "00", "01" and "02" are
                // copied into EXTRA_WIDGET_TYPE, "05" forwards pushBundle, and any other value
                // adds nothing. For example, data "01" sends EXTRA_WIDGET_TYPE "01".
                if (pendingUri != null && !pendingUri.toString().startsWith("bill")) {    // 위젯 또는 푸시에서 호출한 경우라면
                    switch (pendingUri.toString()) {
                        case "00":
                            intent.putExtra(MainActivity.EXTRA_WIDGET_TYPE, "00");
                            Logger.debug(TAG, "위젯 - 입찰결과 클릭");
                            break;
                        case "01":
                            intent.putExtra(MainActivity.EXTRA_WIDGET_TYPE, "01");
                            Logger.debug(TAG, "위젯 - 50%물건 클릭");
                            break;
                        case "02":
                            intent.putExtra(MainActivity.EXTRA_WIDGET_TYPE, "02");
                            Logger.debug(TAG, "위젯 - 통합검색 클릭");
                            break;
                        case "05":
                            intent.putExtra("PushObject", pushBundle);
                            Logger.debug(TAG, "푸시 - ");
                            break;
                        default:
                            Logger.debug(TAG, "default...");
                            break;
                    }
                }
                // The main screen only opens once popupAgreed is true. That happens either from
                // the stored preference or from tapping OK in the agreement popup. A delayed run
                // with it still false, after a detection alert or once the intro is closed does
                // nothing.
                if (popupAgreed && detectionEnabled && !isFinishing()) {  // 팝업 다시안보기 체크 후
                    Logger.debug(TAG, "팝업 다시안보기 체크 -> 메인호출");
                    startActivity(intent); // 메인 호출
                }
            }
        }, milis);
    }

    /**
     * Does nothing once a detection alert has cleared detectionEnabled. Otherwise the
     * developer-setting check comes first and may end the flow. After that, an unagreed user gets
     * the popup and an agreed user goes to main after 1000 ms.
     */
    public void startMain() {
        Logger.debug(TAG, "==================START_MAIN==================");
        Logger.debug(TAG, "==================detectionflag : ==================" + detectionEnabled);
        if (detectionEnabled) {
            if (checkDeveloperSetting()) {
                return;
            }
            if (!popupAgreed) {
                Logger.debug(TAG, "이용안내 팝업 O");
                showAgreementPopup();
            } else {
                Logger.debug(TAG, "이용안내 팝업 X");
                navigateToMain(1000);
            }
        }
    }

    /**
     * Both listeners are registered before the library is configured, so callbacks from the calls
     * below reach this activity. The root-check scope 1079 is set here, and OnV3MobilePlusStatus
     * passes the same value to startRootcheck. A return of 101 or 107 shows the install prompt,
     * 112 shows the update prompt, and any other value lets start-up go on.
     */
    public void startV3MobilePlus() {
        Logger.debug(TAG, "startV3MobilePlus");

        // V3MobilePlusCtl 클래스의 registerResultListener 함수를 이용하여 V3MobilePlus 호출 결과 값을 Activity의 onV3MobilePlusStatus 함수에서 받아볼 수 있도록 설정.
        V3MobilePlusCtl.getInstance(getApplicationContext()).registerResultListener(this);

        // V3MobilePlusCtl 클래스의 registerRootCheckResultListener 함수를 이용하여 루팅진단 검사 호출 결과 값을 Activity의 onScanResult 함수에서 받아볼 수 있도록 설정.
        V3MobilePlusCtl.getInstance(getApplicationContext()).registerRootCheckResultListener(this);

        OptionsElement.Builder Option = new OptionsElement.Builder(getApplicationContext());
        Option.setRootCheckScope(1079);     // 환경설정 결과값 옵션설정
        V3MobilePlusCtl.getInstance(getApplicationContext()).setOptionsElements(Option.build());
        int RmCtlV3MobilePlus = V3MobilePlusCtl.getInstance(getApplicationContext()).RmCtlV3MobilePlus(4, "V3_LICENSE_KEY");
        if (101 == RmCtlV3MobilePlus || 107 == RmCtlV3MobilePlus) {
            // V3 미설치인 경우 설치 유도
            showInstallAlert();
        } else if (112 == RmCtlV3MobilePlus) {
            // V3 업데이트 하라고 하기
            showUpdateAlert();
        }
    }

    @Override
    public void OnV3MobilePlusStarted() {
        // 사용되지 않는 빈 함수 Override
    }

    @Override
    public void OnV3MobilePlusStatus(int main, String sub) {

        Logger.debug(TAG, "OnV3MobilePlusStatus---->" + main);

        if (main == 1) {
            V3MobilePlusCtl.getInstance(getApplicationContext()).registerRootCheckResultListener(this);
            // 시작 시 설정한 것과 같은 검사 범위로 루팅 검사
            int resultFlag = V3MobilePlusCtl.getInstance(getApplicationContext()).startRootcheck(1079);


            Logger.debug(TAG, "OnV3MobilePlusStatus rootcheck result :" + resultFlag);
            if (resultFlag != 0) {
                finish();
            }
        }
    }

    @Override
    public void OnPatchState(boolean isCompletPatch) {
        // 사용되지 않는 빈 함수 Override
    }
}

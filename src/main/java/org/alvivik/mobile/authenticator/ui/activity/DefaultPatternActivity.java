/*
 * Hosts a pattern fragment and drives an AuthSession through handler messages. onCreate attaches a
 * new fragment or rebinds one restored after recreation, then reads the launch parameters from the
 * intent extras or the saved state. Message 201 runs initPattern, which builds the session and
 * checks phone permissions. Message 202 passes pattern bytes to a session call chosen by
 * launchMode. Message 103 hands the fragment a Presenter to show. Every error path posts an
 * ErrorViewModel whose completion message is 102, and the activity handles 102 by removing the
 * fragment and finishing.
 */
package org.alvivik.mobile.authenticator.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;
import org.alvivik.mobile.authenticator.R;

import app.base.BaseFragment;
import app.base.HandlerActivity;
import app.pattern2.PatternFragment;
import app.pattern3.AuthConfig;
import app.pattern3.DebugLog;
import app.prefs.ApiClient;
import device.uuid.DeviceUuid;
import errors.AuthException;
import errors.ServiceException;
import app.viewmodel.LabelViewModel;
import logging.ErrorLogger;
import app.viewmodel.ErrorViewModel;
import app.viewmodel.Presenter;
import app.pattern4.AuthSession;

public class DefaultPatternActivity extends HandlerActivity {
    /**
     * Stays -1 until parseIntent runs. Values 1 to 7 choose both the session call in
     * dispatchPatternData and the label from getPatternStepName.
     */
    protected int launchMode = -1;
    protected String organCode;
    protected String svcCode;
    protected byte[] authKeySalt;
    /**
     * Never above AuthConfig.getMaxTryCount once parseIntent has run.
     */
    protected int tryCount;
    protected String useMode;
    protected boolean lockExpired;

    /**
     * Null until message 201 reaches initPattern. Modes 1 to 6 of dispatchPatternData call it and
     * need it set.
     */
    protected AuthSession patternController;

    protected ApiClient stringResolver;

    protected FrameLayout fragmentContainer;
    /**
     * Either created in onCreate or taken back from the fragment manager. The message cases that
     * touch it assume it is not null.
     */
    protected BaseFragment patternFragment;

    /**
     * Each case either updates the fragment, passes pattern data on, or ends the activity. Bad
     * input never throws; it goes through onError, which posts message 103 with an error view.
     */
    @Override
    public void dispatchMessage(Message message) {
        if (message != null) {
            DebugLog.debug("[" + this.getClass().getSimpleName() + "] action=" + message.what);
            switch (message.what) {
                case 201: // ACTION_PATTERN_INIT
                    initPattern();
                    break;
                case 202: // ACTION_PATTERN_COMPLETE
                    // Pattern completion must carry a byte[]; a null or another type is reported
                    // with the class name of whatever arrived.
                    if (message.obj == null) {
                        onError("[" + getClass().getSimpleName() + "] " + getPatternStepName() + " 실패 - 잘못된 파라메터(obj=null) 전달", null);
                    } else if (!(message.obj instanceof byte[])) {
                        onError("[" + getClass().getSimpleName() + "] " + getPatternStepName() + " 실패 - 잘못된 파라메터(obj=" + message.obj.getClass().getSimpleName() + ") 전달", null);
                    } else {
                        dispatchPatternData((byte[]) message.obj);
                    }
                    break;
                case 204: // ACTION_PATTERN_REG_AGAIN
                    // Switches to mode 1 so the next pattern is passed to register with true, and
                    // resets the guide label to the registration prompt.
                    launchMode = 1;
                    patternFragment.initPresenter(new LabelViewModel(R.string.pattern_guide_reg));
                    break;
                case 203: // ACTION_PATTERN_ERR_COUNT_OVER
                    // Too many failed tries ends the activity the same way as 101 and 102 do.
                    getSupportFragmentManager().beginTransaction().remove(patternFragment).commit();
                    finish();
                    break;
                case 103: // ACTION_UPDATE_VIEW
                    if (message.obj == null) {
                        onError("[" + getClass().getSimpleName() + "] 화면갱신 실패 - 잘못된 파라메터(obj=null) 전달", null);
                    } else if (!(message.obj instanceof Presenter)) {
                        onError("[" + getClass().getSimpleName() + "] 화면갱신 실패 - 잘못된 파라메터(obj=" + message.obj.getClass().getSimpleName() + ") 전달", null);
                    } else {
                        patternFragment.initPresenter((Presenter) message.obj);
                    }
                    break;
                case 101: // ACTION_FINISH_SUCCESS
                case 102: // ACTION_FINISH_FAIL
                    getSupportFragmentManager().beginTransaction().remove(patternFragment).commit();
                    finish();
                    break;
                default:
                    onError("[" + getClass().getSimpleName() + "] " + getPatternStepName() + " 실패 - 잘못된 파라메터(actionCode=" + message.what + ") 전달", null);
                    break;
            }
        } else {
            // A null message can't give its class or step, so only a generic text is logged.
            onError("잘못된 파라메터(onAction.message=null) 전달", null);
        }
    }

    /**
     * Labels used in error messages: modes 1, 2 and 4 give pattern registration, 3 authentication,
     * 5 and 6 release, and 7 lookup; -1 and any other value give the generic process label.
     */
    protected String getPatternStepName() {
        switch (launchMode) {
            case 1:
            case 2:
            case 4:
                return "패턴등록";
            case 3:
                return "패턴인증";
            case 5:
            case 6:
                return "패턴해지";
            case 7:
                return "패턴조회";
        }

        return "패턴프로세스";
    }

    protected void parseIntent(Bundle bundle) {
        // Intent 파라메터 로그 출력
        try {
            // Turning the extras into JSON is only for logging; if it fails, a warning is written
            // and parsing goes on.
            JSONObject jo = new JSONObject();

            for (String key : bundle.keySet()) {
                jo.put(key, bundle.get(key));
            }

            DebugLog.debug("[" + this.getClass().getSimpleName() + "] Intent = " + jo.toString());
        } catch (JSONException e) {
            ErrorLogger.getInstance().warn("[" + this.getClass().getSimpleName() + "] Intent 분석 실패(계속 진행)");
        }

        // A missing launchMode defaults to 3, so the session authenticates the pattern.
        launchMode = bundle.getInt("launchMode", 3);
        organCode = bundle.getString("organCode", "");
        svcCode = bundle.getString("svcCode", "");
        authKeySalt = bundle.getByteArray("authKeySalt");
        tryCount = bundle.getInt("tryCount", AuthConfig.getMaxTryCount());

        // Clamps the try count, so with a maximum of 5 a value of 9 from the caller becomes 5,
        // while smaller values stay as they are.
        if (tryCount > AuthConfig.getMaxTryCount()) {
            tryCount = AuthConfig.getMaxTryCount();
        }

        useMode = bundle.getString("useMode", "bio");
        lockExpired = bundle.getBoolean("lockExpired", false);

        // Only the first missing value is reported. onError posts the error view but does not
        // return early, so the fields above keep whatever was read.
        if ("".equals(organCode)) {
            onError("[" + this.getClass().getSimpleName() + "] Intent검증 실패 - 잘못된 파라메터(orgCode=null) 전달", null);
        } else if ("".equals(svcCode)) {
            onError("[" + this.getClass().getSimpleName() + "] Intent검증 실패 - 잘못된 파라메터(svcCode=null) 전달", null);
        } else if (authKeySalt == null) {
            onError("[" + this.getClass().getSimpleName() + "] Intent검증 실패 - 잘못된 파라메터(authKeySalt=null) 전달", null);
        }
    }

    protected void initPattern() {
        Presenter errorViewModel = null;

        try {
            if (false) {
                throw (AuthException) null;
            }
            // The session gets this activity and the shared handler, so it reports back through
            // dispatchMessage.
            patternController = new AuthSession(this, handler);


            // Goes on if either READ_PHONE_STATE or READ_PHONE_NUMBERS is granted, and fails only
            // when neither is.
            if (!((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED)) {
                ErrorLogger.getInstance().error("[" + this.getClass().getSimpleName() + "] 패턴 초기화 실패 - READ_PHONE_STATE 권한 없음", null);
                errorViewModel = new ErrorViewModel(stringResolver.getString(R.string.err_miss_permission));
                errorViewModel.setCompletionMessage(handler.obtainMessage(102));
                handler.obtainMessage(103, errorViewModel).sendToTarget();
                // Returns early because the error view is already posted; without this, the shared
                // block at the end would post a second one. The session stays created but not
                // initialized.
                return;
            }

            DeviceUuid deviceUuid = new DeviceUuid(this);
            // Initializes the session with the device UUID together with the organization,
            // service, try count, use mode and lock state read by parseIntent.
            patternController.initialize(deviceUuid.getUuid(), organCode, svcCode, tryCount, useMode, lockExpired);
        } catch (AuthException e) {
            ErrorLogger.getInstance().error("[" + this.getClass().getSimpleName() + "] 패턴 초기화 실패", e);
            // An AuthException shows the no-retry message, while a ServiceException below shows
            // the unprocessable message. Both then go through the shared posting block at the end.
            errorViewModel = new ErrorViewModel(stringResolver.getString(R.string.default_err_message_no_retry));
        } catch (ServiceException e) {
            ErrorLogger.getInstance().error("[" + this.getClass().getSimpleName() + "] 패턴 초기화 실패", e);
            errorViewModel = new ErrorViewModel(stringResolver.getString(R.string.err_unprocessable));
        }

        if (errorViewModel != null) {
            errorViewModel.setCompletionMessage(handler.obtainMessage(102));
            handler.obtainMessage(103, errorViewModel).sendToTarget();
        }
    }

    /**
     * Mode table: 1 and 2 call register with true and false; 3 and 4 call authenticate with false
     * and true; 5 calls release with the salt; 6 calls forceRelease and ignores the bytes; 7
     * passes the bytes to publishPatternHex.
     */
    protected void dispatchPatternData(byte[] patternData) {
        switch (launchMode) {
            case 1:
                patternController.register(authKeySalt, patternData, true);
                break;
            case 2:
                patternController.register(authKeySalt, patternData, false);
                break;
            case 3:
                patternController.authenticate(authKeySalt, patternData, false);
                break;
            case 4:
                patternController.authenticate(authKeySalt, patternData, true);
                break;
            case 5:
                patternController.release(authKeySalt, patternData);
                break;
            case 6:
                patternController.forceRelease();
                break;
            case 7:
                patternController.publishPatternHex(patternData);
                break;
            default:
                onError("[" + this.getClass().getSimpleName() + "] " + getPatternStepName() + " 실패 - 잘못된 파라메터(launchMode=" + launchMode + ") 전달", null);
                break;
        }
    }

    public void backButton(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kaa_activity_pattern);

        stringResolver = new ApiClient(this);
        fragmentContainer = (FrameLayout) findViewById(R.id.kftc_pattern_fragment_container);

        // On a fresh start the fragment gets the intent extras plus the layout id it should
        // inflate.
        if ((fragmentContainer != null) && (savedInstanceState == null)) {
            if (patternFragment == null) {
                patternFragment = new PatternFragment();
            }

            patternFragment.setHandler(handler);
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("fragmentResId", R.layout.kaa_pattern_fragment);
            patternFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.kftc_pattern_fragment_container, patternFragment).commit();
        } else if (fragmentContainer != null) {
            patternFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.kftc_pattern_fragment_container);
            if (patternFragment != null) {
                patternFragment.setHandler(handler);
            }
        }

        // On first launch the parameters come from the intent. After recreation they come from the
        // keys written by onSaveInstanceState. With neither, the error view is posted and parsing
        // is skipped.
        if (savedInstanceState == null) {
            if (getIntent() != null && getIntent().getExtras() != null) {
                savedInstanceState = getIntent().getExtras();
            } else {

                onError("[" + this.getClass().getSimpleName() + "] Intent 검증 실패 - 잘못된 파라메터(bundle=null) 전달", null);
                return;
            }
        }

        parseIntent(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // patternController is only set once initPattern runs, so it may still be null here.
        if (patternController != null) {
            patternController.reset();
        }
        // Drops the session and the resolver once the session has been reset, so this activity no
        // longer holds them.
        patternController = null;
        stringResolver = null;

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same keys parseIntent reads, so a recreated activity gets its parameters back
        // from this bundle.
        outState.putInt("launchMode", launchMode);
        outState.putString("organCode", organCode);
        outState.putString("svcCode", svcCode);
        outState.putByteArray("authKeySalt", authKeySalt);
        outState.putInt("tryCount", tryCount);
        outState.putString("useMode", useMode);
        outState.putBoolean("lockExpired", lockExpired);

        super.onSaveInstanceState(outState);
    }

    /**
     * Logs the error, then shows the generic no-retry message with 102 as its completion message,
     * so finishing the error view ends the activity through dispatchMessage.
     */
    @Override
    protected void onError(String errorMessage, Throwable throwable) {
        ErrorLogger.getInstance().error(errorMessage, throwable);
        ErrorViewModel errorViewModel = new ErrorViewModel(stringResolver.getString(R.string.default_err_message_no_retry));
        errorViewModel.setCompletionMessage(handler.obtainMessage(102));
        handler.obtainMessage(103, errorViewModel).sendToTarget();
    }
}

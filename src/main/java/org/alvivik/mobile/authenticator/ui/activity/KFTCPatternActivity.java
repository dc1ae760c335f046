/*
 * Variant of the pattern activity that reports outcomes through PatternLauncher.sendResult. Each
 * ending message sends a result code and removes the fragment without calling finish, and a back
 * press sends its own code. Lookup mode 7 returns the raw pattern bytes instead of publishing
 * them. A static reference to the latest instance lets finishCurrent close it from outside.
 */
package org.alvivik.mobile.authenticator.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import app.pattern3.DebugLog;
import app.pattern3.PatternLauncher;
import app.viewmodel.LabelViewModel;
import app.viewmodel.Presenter;
import util.ByteUtils;

import org.alvivik.mobile.authenticator.R;

public class KFTCPatternActivity extends DefaultPatternActivity {
    /**
     * Set on every onCreate, so finishCurrent finishes whichever instance was created last.
     */
    static Activity currentActivity;

    public static void finishCurrent() {
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    @Override
    public void dispatchMessage(Message message) {
        if (message != null) {
            // Logs the message's data bundle for every message, including ones that carry no data.
            DebugLog.debug("Bundle : " + message.getData().toString());
            switch (message.what) {
                case 201: // ACTION_PATTERN_INIT
                    DebugLog.debug("[KFTCPatternActivity] ACTION_PATTERN_INIT");
                    initPattern();
                    break;
                case 202: // ACTION_PATTERN_COMPLETE
                    DebugLog.debug("[KFTCPatternActivity] ACTION_PATTERN_COMPLETE");
                    if (message.obj == null) {
                        onError("[" + getClass().getSimpleName() + "] " + getPatternStepName() + " 실패 - 잘못된 파라메터(obj=null) 전달", null);
                    } else if (!(message.obj instanceof byte[])) {
                        onError("[" + getClass().getSimpleName() + "] " + getPatternStepName() + " 실패 - 잘못된 파라메터(obj=" + message.obj.getClass().getSimpleName() + ") 전달", null);
                    } else {
                        dispatchPatternData((byte[]) message.obj);
                    }
                    break;
                case 204: // ACTION_PATTERN_REG_AGAIN
                    DebugLog.debug("[KFTCPatternActivity] ACTION_PATTERN_REG_AGAIN");
                    launchMode = 1;
                    patternFragment.initPresenter(new LabelViewModel(R.string.pattern_guide_reg));
                    break;
                case 203: // ACTION_PATTERN_ERR_COUNT_OVER
                    DebugLog.debug("[KFTCPatternActivity] ACTION_PATTERN_ERR_COUNT_OVER");
                    // Sends result 011 and removes the fragment but does not call finish, unlike
                    // the parent class.
                    PatternLauncher.sendResult("011", null, null);
                    getSupportFragmentManager().beginTransaction().remove(patternFragment).commit();
                    break;
                case 103: // ACTION_UPDATE_VIEW
                    DebugLog.debug("[KFTCPatternActivity] ACTION_UPDATE_VIEW");
                    if (message.obj == null) {
                        onError("[" + getClass().getSimpleName() + "] 화면갱신 실패 - 잘못된 파라메터(obj=null) 전달", null);
                    } else if (!(message.obj instanceof Presenter)) {
                        onError("[" + getClass().getSimpleName() + "] 화면갱신 실패 - 잘못된 파라메터(obj=" + message.obj.getClass().getSimpleName() + ") 전달", null);
                    } else {
                        patternFragment.initPresenter((Presenter) message.obj);
                    }
                    break;
                case 101: // ACTION_FINISH_SUCCESS
                    DebugLog.debug("[KFTCPatternActivity] ACTION_FINISH_SUCCESS");
                    // Release modes 5 and 6 report 000 with no data. Other modes need a byte[]
                    // result in obj and report 399 when it is missing or of another type.
                    if (launchMode == 5 ||
                            launchMode == 6) {
                        PatternLauncher.sendResult("000", null, null);
                    } else if (message.obj == null || !(message.obj instanceof byte[])) {
                        PatternLauncher.sendResult("399", null, null);
                    } else {
                        DebugLog.debug("Message.obj : " + ByteUtils.format((byte[]) message.obj));
                        // Passes the byte result to the caller along with code 000.
                        PatternLauncher.sendResult("000", (byte[]) message.obj, null);
                    }

                    getSupportFragmentManager().beginTransaction().remove(patternFragment).commit();
                    break;
                case 102: // ACTION_FINISH_FAIL
                    DebugLog.debug("[KFTCPatternActivity] ACTION_FINISH_FAIL");
                    // Failure sends 100. Error views posted by onError have 102 as their
                    // completion message, so they reach this case as well.
                    PatternLauncher.sendResult("100", null, null);
                    getSupportFragmentManager().beginTransaction().remove(patternFragment).commit();
                    break;
                default:
                    DebugLog.debug("[KFTCPatternActivity] default");
                    // An unknown code sends 399 first. onError then posts an error view whose
                    // completion message 102 leads to the 100 case above.
                    PatternLauncher.sendResult("399", null, null);
                    onError("[" + getClass().getSimpleName() + "] " + getPatternStepName() + " 실패 - 잘못된 파라메터(actionCode=" + message.what + ") 전달", null);
                    break;
            }
        } else {
            // A null message is reported through onError with the current step name.
            onError("[" + getClass().getSimpleName() + "] " + getPatternStepName() + " 실패 - 잘못된 파라메터(onAction.message=null) 전달", null);
        }
    }

    /**
     * Same mode table as the parent, except that mode 7 sends the pattern bytes to the caller with
     * 000 and does not call the session.
     */
    @Override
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
                PatternLauncher.sendResult("000", patternData, null);
                break;
            default:
                onError("[" + this.getClass().getSimpleName() + "] " + getPatternStepName() + " 실패 - 잘못된 파라메터(launchMode=" + launchMode + ") 전달", null);
                break;
        }
    }

    @Override
    public void backButton(View v) {
        onBackPressed();
    }

    /**
     * Sends 010 before the normal back handling.
     */
    @Override
    public void onBackPressed() {
        PatternLauncher.sendResult("010", null, null);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent onCreate has already attached the fragment and parsed the parameters, so this
        // only records the instance and finishes when there are no extras.
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        currentActivity = this;
        if (extras == null) {
            finish();
            return;
        }
    }
}

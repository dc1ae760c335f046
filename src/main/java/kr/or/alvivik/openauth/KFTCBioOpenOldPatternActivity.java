/*
 * Launches pattern input for a bio-open request and returns the result through a handler supplied
 * by static setters. Callers must call setReqData, and normally setOpenActivityHandler, before the
 * activity starts, because onCreate reads the request codes directly. onCreate derives a key store
 * prefix from the request and then branches on the intent's "DATA_KEY_BIZ_CODE". "AUTH" and
 * "DEREG" start one PatternLauncher input whose result goes straight to the caller's handler.
 * "REG" runs patternReg's two-step input and compares the two results. The newest instance is kept
 * in a static field so that the static finishActivity and cancelAuthenticate can act on the
 * running screen.
 */
package kr.or.alvivik.openauth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.Arrays;

import org.alvivik.mobile.authenticator.ui.activity.KFTCPatternActivity;

import app.pattern3.PatternLauncher;

public class KFTCBioOpenOldPatternActivity extends Activity implements KFTCBioOpenConst {
    /**
     * Activity class handed to every PatternLauncher; onCreate falls back to KFTCPatternActivity
     * when setActivity was never called.
     */
    private static Class<?> mPatternActivity;
    /**
     * Request bundle that supplies the auth tech, site and service codes; both onCreate and
     * patternReg read it again on every call.
     */
    private static Bundle mReqData;
    /**
     * Caller's result handler: AUTH and DEREG pass it to PatternLauncher directly, while
     * patternReg forwards a bundle to it only after both inputs finish or one fails.
     */
    private static Handler openActivityHandler;
    /**
     * Minimum point count passed to every PatternLauncher; it stays 6 unless setPatternMinPoint
     * changes it before the activity starts.
     */
    private static int mPatternMinPoint = 6;
    /**
     * Set in onCreate to the newest instance, so the static helpers reach the screen now showing;
     * it stays null until the first onCreate.
     */
    private static Activity mActivity;

    public static void setReqData(Bundle reqData) {
        mReqData = reqData;
    }

    public static void finishActivity() {
        if(mActivity != null) {
            mActivity.finish();
        }
    }

    public static void setOpenActivityHandler(Handler h) {
        openActivityHandler = h;
    }

    public static void setPatternMinPoint(int count) {
        mPatternMinPoint = count;
    }

    public static void setActivity(Class<?> patternActivity) {
        mPatternActivity = patternActivity;
    }

    /**
     * Routes cancellation through the instance's back-press handling rather than finish(); does
     * nothing before any instance exists.
     */
    public static void cancelAuthenticate() {
        if(mActivity != null) {
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any launch because the launchers, the callbacks and the error path all
        // use mActivity rather than this.
        mActivity = this;

        if(mPatternActivity==null){
            mPatternActivity=KFTCPatternActivity.class;
        }

        String authTechCode = mReqData.getString("DATA_KEY_AUTH_TECH_CODE");
        String siteCode = mReqData.getString("DATA_KEY_SITE_CODE");
        String svcCode = mReqData.getString("DATA_KEY_SVC_CODE");

        // Code "122" maps to "open" and any other code to "open_" plus the code, so "130" gives
        // "open_130"; the request must carry a tech code, since this line runs outside the try.
        String keyStorePrefix = authTechCode.equals("122")
                ? "open"
                : "open_" + authTechCode;

        Bundle extra = getIntent().getExtras();

        String msgType = extra.getString("DATA_KEY_BIZ_CODE");

        // Any Throwable from this block, including a missing or null biz code, reports -4399
        // through KFTCBioOpenManager and finishes the screen; an unknown biz code starts nothing
        // and leaves the screen open.
        try {
            if (msgType.equals("REG")) {
                patternReg();
            } else if (msgType.equals("AUTH")) {
                // AUTH and DEREG build identical single-input launchers with the caller's handler
                // as the result target, so only the biz code tells the two apart here.
                new PatternLauncher(
                        mActivity, openActivityHandler,
                        keyStorePrefix, siteCode,svcCode,
                        true,
                        mPatternMinPoint, "#ffe333", 5,
                        true,
                        mPatternActivity).getPattern("패턴을 그려주세요");
            } else if (msgType.equals("DEREG")) {
                new  PatternLauncher(
                        mActivity,
                        openActivityHandler,
                        keyStorePrefix, siteCode,svcCode,
                        true,
                        mPatternMinPoint, "#ffe333", 5,
                        true,
                        mPatternActivity).getPattern("패턴을 그려주세요");
            }
        } catch (Throwable e) {
            KFTCBioOpenDebug.print("[MsgProcessConnect] Error : Message is null");
            KFTCBioOpenManager.sendErrorCode(mActivity, -4399);
            finishActivity();
        }
    }

    /**
     * Runs two inputs, starting the second from the first one's result callback, and forwards a
     * bundle once both inputs succeed and match, or as soon as either fails. On a mismatch it
     * shows a toast and calls itself again, so the user restarts from the first input until the
     * two match or a step fails.
     */
    private void patternReg() {
        String siteCode = mReqData.getString("DATA_KEY_SITE_CODE");
        String svcCode = mReqData.getString("DATA_KEY_SVC_CODE");
        String authTechCode = mReqData.getString("DATA_KEY_AUTH_TECH_CODE");
        final String keyStorePrefix = authTechCode.equals("122")
                ? "open"
                : "open_" + authTechCode;

        // first input, then confirmation input; both results must match
        new PatternLauncher(
        		mActivity,
                new Handler(
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                Bundle b = msg.getData();
                                // Declared final so the nested second-step callback can capture
                                // the first input's bytes for the comparison.
                                final byte[] resultData1 = b.getByteArray("resultData");
                                String resultCode = b.getString("resultCode");

                                if (resultCode.equals("000")) {
                                    new PatternLauncher(
                                            mActivity,
                                            new Handler(
                                                    new Handler.Callback() {
                                                        @Override
                                                        public boolean handleMessage(Message msg) {
                                                            Bundle b = msg.getData();
                                                            byte[] resultData2 = b.getByteArray("resultData");
                                                            String resultCode = b.getString("resultCode");

                                                            if (resultCode.equals("000")) {
                                                                try {
                                                                    KFTCBioOpenDebug.print("resultData1 : " + KFTCBioOpenUtil.hexEncode(resultData1));
                                                                    KFTCBioOpenDebug.print("resultData2 : " + KFTCBioOpenUtil.hexEncode(resultData2));
                                                                } catch (KFTCBioOpenException e) {
                                                                    e.printStackTrace();
                                                                }

                                                                // Arrays.equals compares contents, not references,
                                                                // and treats two null arrays as equal.
                                                                if (!Arrays.equals(resultData1, resultData2)) {
                                                                    Toast.makeText(mActivity , getString(R.string.kftc_bio_pattern_reg_not_match), 0).show();
                                                                    // Returning right after the restart keeps the
                                                                    // mismatching result from reaching the caller's
                                                                    // handler.
                                                                    patternReg();
                                                                    return false;
                                                                }
                                                            } else {
                                                                KFTCBioOpenDebug.print("[reqBioOpenAuth] Error :  Pattern Authenticator Error");
                                                            }
                                                            // Reached on a match or on a second-step failure;
                                                            // the caller receives the second step's bundle, with
                                                            // its resultCode and resultData.
                                                            Message message = Message.obtain(openActivityHandler);
                                                            message.setData(b);
                                                            openActivityHandler.sendMessage(message);
                                                            return false;
                                                        }
                                                    })
                                            , keyStorePrefix
                                            , siteCode, svcCode
                                            , true
                                            , mPatternMinPoint, "#ffe333", 5
                                            , true
                                            , mPatternActivity)
                                            .getPattern(getString(R.string.kftc_bio_pattern_reg_second));
                                } else {
                                    KFTCBioOpenDebug.print("[reqBioOpenAuth] Error :  Pattern Authenticator Error");
                                    // A first-step failure forwards that step's bundle without
                                    // asking for the confirmation input.
                                    Message message = Message.obtain(openActivityHandler);
                                    message.setData(b);
                                    openActivityHandler.sendMessage(message);
                                }
                                return false;
                            }

                        })
                , keyStorePrefix, siteCode, svcCode
                , true
                , mPatternMinPoint, "#ffe333", 5
                , true
                , mPatternActivity)
                .getPattern(getString(R.string.kftc_bio_pattern_reg_first));
    }
}

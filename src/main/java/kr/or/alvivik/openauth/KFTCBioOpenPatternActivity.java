/*
 * Drives pattern registration, authentication and deregistration from static methods; the class is
 * not itself an Activity. Each flow has two paths. When setActivity has supplied a host
 * FragmentActivity, the flow reuses the PatternManager built by patternInit, swaps its result
 * handler and calls launch. Otherwise it starts a separate pattern screen through
 * PatternLauncher.startPatternActivity. The expected order is setReqData (which caches the codes
 * and key store prefix), setActivity, setUiHandler, patternInit, then setOpenActivityHandler,
 * because patternInit overwrites the result handler with its own. Results reach the caller as the
 * pattern component's bundle on openActivityHandler, and the embedded success paths clear that
 * handler after one send.
 */
package kr.or.alvivik.openauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;

import app.pattern3.PatternInitializer;
import app.pattern3.PatternLauncher;
import app.pattern3.PatternManager;

public class KFTCBioOpenPatternActivity implements KFTCBioOpenConst {
    /**
     * Host screen: when it is non-null every flow takes the embedded PatternManager path, and
     * patternInit builds the manager only when it is set.
     */
    private static FragmentActivity mPatternActivity;
    /**
     * Caller's result handler: patternInit replaces it, and the embedded success paths set it to
     * null after one forwarded message, so each request needs a fresh setOpenActivityHandler call.
     */
    private static Handler openActivityHandler;
    /**
     * Caller's UI handler: patternInit hands it to PatternManager, and embedded registration sends
     * UI codes to it through a filtering wrapper.
     */
    private static Handler openPatternUiHandler;
    private static Bundle mReqData;
    private static int mPatternMinPoint = 6;
    /**
     * After setActivity this is the same object as mPatternActivity; finishActivity finishes it.
     */
    private static Activity mActivity;
    /**
     * Input configuration: a flow that finds it null builds a default from resources and stores
     * it, so later calls reuse the first one built or the one set by setAuthenticatorBuilder.
     */
    private static PatternInitializer mAuthenticatorBuilder;
    /**
     * Built once by patternInit and then shared by all embedded flows, each of which replaces its
     * result handler before calling launch.
     */
    private static PatternManager newPatternManager;
    /**
     * Filled by setReqData; patternInit takes its site and service codes as arguments but reads
     * keyStorePrefix from here.
     */
    private static String authTechCode,siteCode,svcCode,keyStorePrefix ;

    public KFTCBioOpenPatternActivity() {
        KFTCBioOpenDebug.print("KFTCBioOpenPatternActivity onCreate");
    }

    /**
     * Must run before patternInit and the flows, because they read the cached codes and prefix;
     * "122" gives "open" and "130" gives "open_130". The request must contain the tech code, since
     * equals is called on it.
     */
    public static void setReqData(Bundle reqData) {
        mReqData = reqData;

        authTechCode = mReqData.getString("DATA_KEY_AUTH_TECH_CODE");
                siteCode = mReqData.getString("DATA_KEY_SITE_CODE");
         svcCode = mReqData.getString("DATA_KEY_SVC_CODE");

         keyStorePrefix = authTechCode.equals("122")
                ? "open"
                : "open_" + authTechCode;
    }

    public static void finishActivity() {
        if(mActivity != null) {
            mActivity.finish();
        }
    }

    private static void clearVariable(){
        mPatternActivity = null;
        openPatternUiHandler = null;
        openActivityHandler = null;
    }

    public static void setOpenActivityHandler(Handler h) {
        openActivityHandler = h;
    }
    /**
     * Once the handler is null, the embedded success branches skip forwarding; the failure
     * branches still call sendMessage on it.
     */
    public static void clearActivityHandler() {
        openActivityHandler = null;
    }

    public static void setAuthenticatorBuilder(PatternInitializer authenticatorBuilder){
        mAuthenticatorBuilder=authenticatorBuilder;
    }



    public static void setUiHandler(Handler h) {
        openPatternUiHandler = h;
    }

    /**
     * Setting both fields from one argument keeps finishActivity closing the same screen that
     * hosts the manager.
     */
    public static void setActivity(FragmentActivity patternActivity) {
        mActivity = mPatternActivity = patternActivity;
    }

    /**
     * Stores its own handler as openActivityHandler, so a handler the caller set earlier is
     * replaced and setOpenActivityHandler must be called afterwards. That handler finishes the
     * host screen and leaves the result unused. The siteCode and svcCode parameters hide the
     * static fields, so the arguments reach PatternManager, while the prefix, builder and UI
     * handler come from the statics as they stand at this call.
     */
    public static void patternInit(String siteCode, String svcCode) {
        Handler handler = openActivityHandler = new Handler(
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        finishActivity();
                        Bundle b = msg.getData();
                        byte[] resultData = b.getByteArray("resultData");
                        String resultCode = b.getString("resultCode");
                        if (resultCode.equals("000")) {
                        } else {
                        }
                        return false;
                    }

                }) ;

        // Without a host no manager is built and the flows take the PatternLauncher path; if the
        // constructor throws, the trace is printed and newPatternManager keeps its earlier value.
        if(mPatternActivity!=null){
            try {
                newPatternManager=new PatternManager(mPatternActivity,handler,
                        keyStorePrefix, siteCode, svcCode,5,true,mAuthenticatorBuilder,mPatternActivity, openPatternUiHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void patternAuth(Context context) {
        KFTCBioOpenDebug.print("[KFTCBioOpenPatternActivity] patternAuth() ");

        // The first flow that finds no builder makes one: path and error-path visibility, path
        // color and width come from resources, and the grid is fixed at 3 by 3 with a minimum of
        // 6.
        if(mAuthenticatorBuilder==null){
            PatternInitializer authenticatorBuilder=new PatternInitializer();
            authenticatorBuilder
                    .setPathVisible(context.getResources().getBoolean(R.bool.kftc_pattern_path_visible))//패턴 경로 표시 여부
                    .setErrorPathVisible(context.getResources().getBoolean(R.bool.kftc_pattern_err_path_visible))//재입력 표시 여부
                    .setGrid(3, 3, 6)//패턴 min 점 설정
                    .setPathStyle(context.getResources().getColor(R.color.kftc_pattern_path_color),context.getResources().getInteger(R.integer.kftc_pattern_path_width))//패턴 컬러, 패턴의 선의굵기
            ;

            setAuthenticatorBuilder(authenticatorBuilder);
        }


        // The embedded branch relies on newPatternManager from patternInit and replaces whatever
        // result handler an earlier flow left on it.
        if(mPatternActivity!=null) {

            Handler handler = new Handler(
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // The host screen is finished before the result is examined, whether
                            // the input succeeded or failed.
                            finishActivity();
                            Bundle b = msg.getData();
                            byte[] resultData = b.getByteArray("resultData");
                            String resultCode = b.getString("resultCode");

                            // A success is forwarded at most once and then the handler is dropped,
                            // so a later success with no new handler set is ignored; a failure is
                            // forwarded without clearing it.
                            if (resultCode.equals("000")) {
                                if (openActivityHandler != null) {
                                    Message message = Message.obtain(openActivityHandler);
                                    message.setData(b);
                                    openActivityHandler.sendMessage(message);
                                    openActivityHandler = null;
                                }
                            } else {
                                KFTCBioOpenDebug.print("[reqBioOpenAuth] Error :  Pattern Authenticator Error");
                                Message message = Message.obtain(openActivityHandler);
                                message.setData(b);
                                openActivityHandler.sendMessage(message);
                            }
                            return false;
                        }

                    }) ;

                newPatternManager.setResultHandler(handler);
                newPatternManager.launch("패턴을 그려주세요");
        }else{
            // Without a host, PatternLauncher receives the caller's handler directly, so nothing
            // here finishes a screen or clears the handler.
            new PatternLauncher(context,
                    openActivityHandler
                    ,keyStorePrefix, siteCode, svcCode,
                    5,
                    true, mAuthenticatorBuilder
            ).startPatternActivity(context.getString(R.string.pattern_title_auth), context.getString(R.string.kftc_bio_pattern_auth));
        }

    }

    /**
     * Asks for the pattern twice and forwards a result only when both inputs match or a step
     * fails. In the embedded path one manager runs both inputs: the first result handler sends UI
     * code 1 on success, installs the comparison handler and calls launch again. A mismatch sends
     * code 3 and restarts through patternReg, which installs fresh handlers. A match forwards the
     * bundle, clears the result handler and posts code 5 directly to the caller's UI handler.
     */
    public static void patternReg(Context context) {
        KFTCBioOpenDebug.print("[KFTCBioOpenPatternActivity] patternReg() ");

        if(mAuthenticatorBuilder==null){
            PatternInitializer authenticatorBuilder=new PatternInitializer();
            authenticatorBuilder
                    .setPathVisible(context.getResources().getBoolean(R.bool.kftc_pattern_path_visible))//패턴 경로 표시 여부
                    .setErrorPathVisible(context.getResources().getBoolean(R.bool.kftc_pattern_err_path_visible))//재입력 표시 여부
                    .setGrid(3, 3, 6)//패턴 min 점 설정
                    .setPathStyle(context.getResources().getColor(R.color.kftc_pattern_path_color),context.getResources().getInteger(R.integer.kftc_pattern_path_width))//패턴 컬러, 패턴의 선의굵기
            ;
            setAuthenticatorBuilder(authenticatorBuilder);
        }

        if(mPatternActivity!=null) {
            KFTCBioOpenDebug.print("[KFTCBioOpenPatternActivity] newPatternManager");

            // forwards UI events to the caller's UI handler, except message 5
            Handler openRegUiHandler = new Handler(
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if(msg!=null && msg.what!= 5) {
                                openPatternUiHandler.sendEmptyMessage(msg.what);
                            }
                            return false;
                        }
                    }) ;

            newPatternManager.setUiHandler(openRegUiHandler);


            newPatternManager.setResultHandler(new Handler(
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            Bundle b = msg.getData();
                            // Final so the comparison handler installed below can capture the
                            // first input's bytes.
                            final byte[] resultData1 = b.getByteArray("resultData");
                            String resultCode = b.getString("resultCode");

                            if (resultCode.equals("000")) {
                                if(openRegUiHandler != null){
                                    Message message = Message.obtain(openRegUiHandler);
                                    openRegUiHandler.sendEmptyMessage(1);
                                }

                                // The result handler is swapped before the second launch, so the
                                // confirmation result goes to the comparison logic and not back
                                // into this first-step callback.
                                newPatternManager.setResultHandler(new Handler(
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

                                                    // Comparison and forwarding happen only while a
                                                    // result handler is set; with none, a successful
                                                    // second input is dropped.
                                                    if(openActivityHandler!= null) {
                                                        if (!Arrays.equals(resultData1, resultData2)) {
                                                            if(openRegUiHandler != null){
                                                                Message message = Message.obtain(openRegUiHandler);
                                                                openRegUiHandler.sendEmptyMessage(3);
                                                            }
                                                            // Restarting replaces the UI and result handlers on
                                                            // the shared manager and launches from the first
                                                            // input again.
                                                            patternReg(context);
                                                            return false;

                                                        } else {
                                                            Message message = Message.obtain(openActivityHandler);
                                                            message.setData(b);
                                                            openActivityHandler.sendMessage(message);
                                                            // Cleared after the single successful registration
                                                            // result, matching the auth and dereg embedded
                                                            // paths.
                                                            openActivityHandler = null;
                                                            if(openPatternUiHandler != null){
                                                                Message m = Message.obtain(openPatternUiHandler);
                                                                openPatternUiHandler.sendEmptyMessage(5);
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    KFTCBioOpenDebug.print("[reqBioOpenAuth] Error :  Pattern Authenticator Error");
                                                    Message message = Message.obtain(openActivityHandler);
                                                    message.setData(b);
                                                    openActivityHandler.sendMessage(message);
                                                }
                                                return false;
                                            }
                                        }));

                                newPatternManager.launch("");

                            } else {
                                KFTCBioOpenDebug.print("[reqBioOpenAuth] Error :  Pattern Authenticator Error");
                                Message message = Message.obtain(openActivityHandler);
                                message.setData(b);
                                openActivityHandler.sendMessage(message);
                            }
                            return false;
                        }
                    }));
            // The first-step handler is installed before this launch, so the first input's result
            // reaches the callback above.
            newPatternManager.launch("");

        }else{
            KFTCBioOpenDebug.print("[KFTCBioOpenPatternActivity] PatternManager");

            // Each input gets its own PatternLauncher screen, the second started from the first
            // one's result callback. A mismatch shows a toast and restarts. A match or a failure
            // forwards a bundle without clearing the caller's handler.
            new PatternLauncher(context,
                    new Handler(
                            new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    Bundle b = msg.getData();
                                    final byte[] resultData1 = b.getByteArray("resultData");
                                    String resultCode = b.getString("resultCode");

                                    if (resultCode.equals("000")) {
                                        new PatternLauncher(context,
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

                                                                    if (!Arrays.equals(resultData1, resultData2)) {

                                                                        Toast.makeText(context , context.getString(R.string.kftc_bio_pattern_reg_not_match), 0).show();
                                                                        patternReg(context);
                                                                        return false;
                                                                    }
                                                                } else {
                                                                    KFTCBioOpenDebug.print("[reqBioOpenAuth] Error :  Pattern Authenticator Error");
                                                                }
                                                                // Reached on a match or on a second-step failure, so
                                                                // the caller gets the confirmation step's bundle and
                                                                // resultCode.
                                                                Message message = Message.obtain(openActivityHandler);
                                                                message.setData(b);
                                                                openActivityHandler.sendMessage(message);
                                                                return false;
                                                            }
                                                        }), keyStorePrefix
                                                        , siteCode, svcCode
                                                        , 5
                                                        , true
                                                        , mAuthenticatorBuilder)
                                                .startPatternActivity(context.getString(R.string.pattern_title_reg), context.getString(R.string.kftc_bio_pattern_reg_second));


                                    } else {
                                        KFTCBioOpenDebug.print("[reqBioOpenAuth] Error :  Pattern Authenticator Error");
                                        Message message = Message.obtain(openActivityHandler);
                                        message.setData(b);
                                        openActivityHandler.sendMessage(message);
                                    }
                                    return false;
                                }

                            })
                    , keyStorePrefix, siteCode, svcCode
                    , 5
                    , true
                    , mAuthenticatorBuilder)
                    .startPatternActivity(context.getString(R.string.pattern_title_reg), context.getString(R.string.kftc_bio_pattern_reg_first));
        }
    }


    /**
     * Same shape as patternAuth: the embedded path finishes the host and forwards the single
     * result, and the launcher path differs only in using the dereg title and prompt strings.
     */
    public static void patternDeReg(Context context) {
        KFTCBioOpenDebug.print("[KFTCBioOpenPatternActivity] patternDeReg() ");

        if(mAuthenticatorBuilder==null){
            PatternInitializer authenticatorBuilder=new PatternInitializer();
            authenticatorBuilder
                    .setPathVisible(context.getResources().getBoolean(R.bool.kftc_pattern_path_visible))//패턴 경로 표시 여부
                    .setErrorPathVisible(context.getResources().getBoolean(R.bool.kftc_pattern_err_path_visible))//재입력 표시 여부
                    .setGrid(3, 3, 6)//패턴 min 점 설정
                    .setPathStyle(context.getResources().getColor(R.color.kftc_pattern_path_color),context.getResources().getInteger(R.integer.kftc_pattern_path_width))//패턴 컬러, 패턴의 선의굵기
            ;
            setAuthenticatorBuilder(authenticatorBuilder);
        }

        if(mPatternActivity!=null){
            Handler handler = new Handler(
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // Finishes the host before forwarding, and on success clears the
                            // handler after one send, exactly as in patternAuth.
                            finishActivity();
                            Bundle b = msg.getData();
                            byte[] resultData = b.getByteArray("resultData");
                            String resultCode = b.getString("resultCode");

                            if (resultCode.equals("000")) {
                                if (openActivityHandler != null) {
                                    Message message = Message.obtain(openActivityHandler);
                                    message.setData(b);
                                    openActivityHandler.sendMessage(message);
                                    openActivityHandler = null;
                                }

                            } else {
                                KFTCBioOpenDebug.print("[reqBioOpenAuth] Error :  Pattern Authenticator Error");
                                Message message = Message.obtain(openActivityHandler);
                                message.setData(b);
                                openActivityHandler.sendMessage(message);
                            }
                            return false;
                        }

                    }) ;

            newPatternManager.setResultHandler(handler);
            newPatternManager.launch("패턴을 그려주세요");

        }else {

            new PatternLauncher(context,
                    openActivityHandler
                    ,keyStorePrefix, siteCode, svcCode
                    ,5
                    ,true
                    ,mAuthenticatorBuilder
            ).startPatternActivity(context.getString(R.string.pattern_title_dereg), context.getString(R.string.kftc_bio_pattern_dereg));
        }
    }

}

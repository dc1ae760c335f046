/*
 * Sets up the pattern screen once when constructed and then shows it on request, either by
 * starting an activity or by handing the same extras to a sink. Both constructors apply a
 * PatternInitializer. One builds a 3x3 grid with a custom line colour. The other applies a
 * caller-built initializer and always targets KFTCPatternActivity. The Context and Handler are
 * static, so they are shared by every instance, and the most recently constructed launcher decides
 * where sendResult delivers results.
 */
package app.pattern3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import authview.BioAuthView;
import org.alvivik.mobile.authenticator.ui.activity.KFTCPatternActivity;
import errors.AuthException;

public class PatternLauncher {

    int tryLimit=AuthConfig.getMinTryLimit();
    Class<?> activityClass;
    BioAuthView pendingSink = null;
    String organCode, svcCode,useMode;

    /**
     * Static but written through `this` in the constructors, so every instance uses the context
     * and handler of the last one built.
     */
    static Context context;
    int tryCount;
    boolean lockExpired, bioEnabled;
    String color;

    static Handler handler;

    /**
     * Sets the custom-UI flag before apply(). Only AuthException is caught, so Color.parseColor
     * throwing IllegalArgumentException on an unparseable colour string escapes the constructor.
     */
    public PatternLauncher(Context context, Handler handler, String useMode, String orgCode, String svcCode, boolean bioEnabled, int tryLimit, String color,  int tryCount, boolean lockExpired, Class<?> activityClass)  {

        this.context = context;
        this.handler = handler;
        this.activityClass = activityClass;
        this.useMode=useMode;
        this.organCode=orgCode;
        this.svcCode=svcCode;
        this.bioEnabled=bioEnabled;
        this.color=color;
        this.tryCount=tryCount;
        this.lockExpired=lockExpired;
        if(tryLimit<AuthConfig.getMinTryLimit()){
            this.tryLimit=AuthConfig.getMinTryLimit();
        }

        try {
            AuthConfig.setCustomUi(true);
            new PatternInitializer()
                    .setBioEnabled(bioEnabled)
                    .setGrid(3,3,tryLimit)
                    .setLineColor(Color.parseColor(color),20)
                    .apply();
        } catch (AuthException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Uses the non-custom UI path with a caller-prepared initializer; an AuthException from
     * apply() is printed and the launcher is still constructed.
     */
    public PatternLauncher(Context context, Handler handler, String useMode, String orgCode,String svcCode, int tryCount, boolean lockExpired, PatternInitializer building) {

        this.context = context;
        this.handler = handler;
        this.activityClass = KFTCPatternActivity.class;
        this.useMode=useMode;
        this.organCode=orgCode;
        this.svcCode=svcCode;
        this.tryCount=tryCount;
        this.lockExpired=lockExpired;

        try {
            AuthConfig.setCustomUi(false);
            building.apply();
        } catch (AuthException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Requires one of the constructors to have run first, because the static handler is otherwise
     * null and sendMessage would throw.
     */
    public static void sendResult(String resultCode, byte[] charData, String msg)
    {
        DebugLog.log("[PatternManager]"+ " sendHandleMessage");
        Message handleMsg = new Message();
        Bundle resultBundle = new Bundle();

        // "resultData" and "errorMessage" are added only when given, while "resultCode" is always
        // present, so receivers must treat the other two keys as optional.
        if (charData != null) {
            resultBundle.putByteArray("resultData", charData);
            DebugLog.log("[PatternManager]"+ " authToken is not null ");
        }

        resultBundle.putString("resultCode", resultCode);
        DebugLog.log("[PatternManager]"+ " resultCode :  " + resultCode);

        if (msg != null) {
            resultBundle.putString("errorMessage", msg);
            DebugLog.log("[PatternManager]"+ " errorMessage :  " + msg);
        }

        handleMsg.setData(resultBundle);
        // Closes the pattern screen before the result is posted, so the receiver never sees a
        // result while that screen is still showing.
        KFTCPatternActivity.finishCurrent();
        handler.sendMessage(handleMsg);

    }

    /**
     * Pattern View 기동
     *
     * @param pttnString 패턴 문자열, 제목으로도 쓰임
     */
    public void getPattern(String pttnString) {


        // The same string serves as both the pattern and its title.
        this.startPatternActivity(pttnString, pttnString);

    }




    public void startPatternActivity(String pttnTitle, String pttnString) {

        DebugLog.log("[PatternManager]"+ " getPattern Start");

                Intent intent = new Intent(this.context, this.activityClass);

                intent.putExtra("launchMode", 7);

                String tempStr = "0123456789012345";
                intent.putExtra("authKeySalt", tempStr.getBytes());
                intent.putExtra("organCode", organCode);
                intent.putExtra("svcCode", svcCode);
                intent.putExtra("useMode", useMode);
                intent.putExtra("pttnString", pttnString);
                intent.putExtra("pttnTitle", pttnTitle);
                // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an
                // Activity. CLEAR_TOP brings an already-running instance to the front instead of
                // stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // When a sink is set, it receives the identical extras bundle instead of an
                // activity being started, so both paths see the same keys.
                if (this.pendingSink == null) {
                    this.context.startActivity(intent);
                } else {
                    this.pendingSink.requestPattern(intent.getExtras());
                }

    }


}

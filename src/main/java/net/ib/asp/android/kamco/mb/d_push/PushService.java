package net.ib.asp.android.kamco.mb.d_push;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.nortevia.xecure.XApplication;

import net.ib.asp.android.kamco.mb.a_intro.IntroActivity;
import net.ib.asp.android.kamco.mb.b_main.MainActivity;

import app.common.AppUtils;
import app.common.Logger;

/**
 * ⇒ 푸시메시지 수신 과정 (백그라운드 > 포그라운드)
 * 1. 새로운 푸시메시지가 들어오면 PushMessageService.onMessageReceived 호출
 * 2. PushMessageService.sendNotification 에서 푸시알람 보냄
 * 3. PushService.onStartCommand 에서 푸시전송받은 정보를 가져와서 액티비티 분기 처리
 */
@SuppressLint("Registered")
public class PushService extends Service
{
    private final String logTag = PushService.class.getSimpleName();

    /**
     * Started service only; binding is not supported.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        Logger.debug(logTag, "======================onBind======================");
        return null;
    }

    /**
     * 서비스가 메모리에 생성될때 동작하는 메소드 서비스 계속 실행될 경우 한번만 실행됨
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.debug(logTag, "======================onCreate======================");
        Logger.debug(logTag, "Push Notification Click");
    }

    /**
     * 서비스가 메모리에서 제거될때 동작하는 매소드
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logger.debug(logTag, "======================onDestroy======================");
    }

    /**
     * startService() 메소드 호출로 서비스 시작될때 사용, 서비스 계속 실행되는 경우 매번 호출됨
     *
     * @param intent  이전 인텐트
     * @param flags   시작 요청에 대한 부가 정보
     * @param startId 시작 요청에 대한 고유 정수 ID
     * @return int 서비스가 강제 종료된 경우 서비스 처리 방법
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.debug(logTag, "======================onStartCommand======================");
        Logger.debug(logTag, "intent : " + intent);
        Logger.debug(logTag, "flags : " + flags);
        Logger.debug(logTag, "startId : " + startId);

        // The Bundle is put under "PushObject" by PushMessageService; a null intent, as on a
        // system restart, would throw here.
        Bundle pushObj = intent.getBundleExtra("PushObject");
        Intent sendIntent;

        // Routing only happens when the bundle holds "msg"; otherwise the service just stops
        // itself.
        if (AppUtils.hasAllKeys(pushObj, "msg"))    // 본문 데이터가 있을 시
        {
            Logger.debug(logTag, "title" + pushObj.getString("title"));
            Logger.debug(logTag, "msg : " + pushObj.getString("msg"));

            // 앱 백그라운드일 시
            if (AppUtils.isAppInBackground(getApplicationContext()))
            {
                Logger.debug(logTag, "======== AppState : Background ========");
                // With no MainActivity yet, start from IntroActivity in a new task; the "05" data
                // URI is passed on to it.
                if (MainActivity.instance == null)
                {
                    // mainActivity가 null인 경우
                    Logger.debug(logTag, "Main Not Created");
                    sendIntent = new Intent(this, IntroActivity.class);
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendIntent.setData(Uri.parse("05"));
                }
                else
                {
                    // MainActivity가 살아있는 경우
                    Logger.debug(logTag, "Main Created");
                    // currentActivityPush is assumed non-null here, since MainActivity exists; its
                    // class name decides the route.
                    if (!XApplication.currentActivityPush.getClass().getSimpleName().equals("MainActivity"))
                    {
                        // CurrentActivity가 MainActivity가 아닐 경우 : 잔여 액티비티 삭제 후 새로 생성
                        Logger.debug(logTag, "CurrentActivity NOT MAIN!");
                        // The current screen is finished before MainActivity is started, so the
                        // old screen does not stay in the back stack.
                        XApplication.currentActivityPush.finish();
                        sendIntent = new Intent(this, MainActivity.class);
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    else
                    {
                        // CurrentActivity가 MainActivity일 경우 : 최상단의 기존 MainActivity 재사용
                        Logger.debug(logTag, "CurrentActivity MAIN!");
                        sendIntent = new Intent(this, MainActivity.class);
                        // SINGLE_TOP reuses the MainActivity already on top instead of stacking a
                        // second one. The "05" URI is set on this path but not on the path above.
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sendIntent.setData(Uri.parse("05"));
                    }
                }
            }
            else
            {
                // 앱 포그라운드일 시
                Logger.debug(logTag, "======== AppState : Foreground ========");
                // In the foreground currentActivityPush must be non-null, or getClass throws.
                if (!XApplication.currentActivityPush.getClass().getSimpleName().equals("MainActivity"))
                {
                    // The non-short-circuit | evaluates both name checks; the result is the same
                    // as ||.
                    if (XApplication.currentActivityPush.getClass().getSimpleName().equals("IntroActivity") |
                            XApplication.currentActivityPush.getClass().getSimpleName().equals("MPermissionActivity"))
                    {
                        Logger.debug(logTag, "CurrentActivity INTRO!");
                        sendIntent = new Intent(this, IntroActivity.class);
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // While intro or permission screens are showing, CLEAR_TASK restarts the
                        // task from IntroActivity.
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        sendIntent.setData(Uri.parse("05"));
                    }
                    else
                    {
                        // CurrentActivity가 MainActivity가 아닐 경우 : 기존 액티비티 삭제 후 새로 생성
                        Logger.debug(logTag, "CurrentActivity NOT MAIN!");
                        XApplication.currentActivityPush.finish();
                        sendIntent = new Intent(this, MainActivity.class);
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }
                else
                {
                    // CurrentActivity가 MainActivity일 경우 : 최상단의 기존 MainActivity 재사용
                    Logger.debug(logTag, "CurrentActivity MAIN!");
                    sendIntent = new Intent(this, MainActivity.class);
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendIntent.setData(Uri.parse("05"));
                }
            }

            // The same bundle goes on to the chosen activity, which reads the push content from
            // "PushObject".
            sendIntent.putExtra("PushObject", pushObj);

            // NEW_TASK is set on every branch because the activity is started from a Service
            // context.
            startActivity(sendIntent);
        }

        // The service stops after one start; it does no further work. The return value only
        // matters if the system recreates the service.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 현재 실행 정보에 있는 Activity Component가 제거될 때 불리는 매소드
     *
     * @param rootIntent 사용자가 Activity 정보에서 앱을 제거할때 가되는 Intent
     */
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
        Logger.debug(logTag, "======================onTaskRemoved======================");
    }
}

package net.ib.asp.android.kamco.mb.d_push;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import androidx.core.app.NotificationCompat;

import app.common.Logger;
import app.common.NotificationHelper;
import app.common.PreferenceStore;

/**
 * FCM 푸시메시지 수신을 위한 클래스
 */
@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public class PushMessageService extends FirebaseMessagingService
{
    private final String logTag = PushMessageService.class.getSimpleName();

    /**
     * 푸시 타입별 사운드
     */
    private void playAlarmByType()
    {
        // An unset preference reads as "", which falls to the default branch: vibrate and play the
        // sound.
        String pushAlarmType = (new PreferenceStore(PushMessageService.this)).getString("PushAlarmType", "");

        // 푸시타입에 따른 알림 방식
        switch (pushAlarmType)
        {
            case "1":
                Logger.debug(logTag, "푸시알림타입 : 벨");
                break;

            // Vibrate-only and silent types return early so the ringtone below is never played;
            // bell and default break out to it.
            case "2":
                Logger.debug(logTag, "푸시알림타입 : 진동");
                // 진동설정
                Vibrator vibrator = (Vibrator) getSystemService(PushMessageService.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                return;

            case "3":
                Logger.debug(logTag, "푸시알림타입 : 무음");
                return;

            default:
                Logger.debug(logTag, "푸시알림타입 : 기본(벨+진동)");
                Vibrator vibrator2 = (Vibrator) getSystemService(PushMessageService.VIBRATOR_SERVICE);
                vibrator2.vibrate(500);
                break;
        }

        // 사운드 설정
        Uri defaultSound = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
        // Plays the user's current notification sound directly, on top of whatever the
        // notification itself does.
        final Ringtone notificaionSound = RingtoneManager.getRingtone(getApplicationContext(), defaultSound);
        notificaionSound.play();
    }

    /**
     * 푸시내용 확인 후 액티비티 이동 서비스 생성 및 푸시알람 전송
     *
     * @param title
     * @param messageBody
     * @param sendIntent
     */
    private void sendNotification(String title, String messageBody, Intent sendIntent)
    {
        // push 이벤트에 대한 로깅
        Logger.debug(logTag, "======================sendNotification======================");

        try
        {
            // push 정보 확인
            Logger.debug(logTag, "title : " + title);
            Logger.debug(logTag, "body : " + messageBody);
            Logger.debug(logTag, "intent : " + sendIntent.toString());

            // 고유 requestID 생성
            int uniqueId = (int) (SystemClock.uptimeMillis());

            // 클릭 시 실행될 PendingIntent 생성
            Logger.debug(logTag, "PendingIntent.getService");
            // Targets PushService rather than an activity, so the tap is routed by app state
            // there; FLAG_ONE_SHOT lets each notification fire once.
            PendingIntent intent = PendingIntent.getService(PushMessageService.this, uniqueId, sendIntent, PendingIntent.FLAG_ONE_SHOT);

            // 푸시 메시지 빌드
            NotificationHelper notificationHelper = new NotificationHelper(this, true);
            NotificationCompat.Builder builder = notificationHelper.buildNotification(title, messageBody, intent, true);

            // 푸시 메시지 실행
            int id = Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(new Date()));
            notificationHelper.getNotificationManager().notify(id, builder.build());

            // 사운드
            playAlarmByType();

            // 화면켜기
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The wake lock is acquired with a 3000 ms timeout, so it releases itself without an
            // explicit release call.
            if (!pm.isScreenOn())
            {
                Logger.debug(logTag, "Screen OFF -> ON!");
                @SuppressLint("InvalidWakeLockTag")
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ONBID");
                wl.acquire(3000);
            }
        }
        catch (Exception e)
        {
            // Any failure while building, posting or alerting is only logged; the push is then
            // dropped without a notification.
            Logger.error(logTag, "sendNotification Exception : " + e);
        }
    }

    /**
     * 푸시메시지 수신
     *
     * @param remoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Logger.debug(logTag, "======================onMessageReceived======================");

        Logger.debug(logTag, "DATA         : " + remoteMessage.getData().toString());
        Logger.debug(logTag, "NOTIFICATION : " + remoteMessage.getNotification());

        Map<String, String> titleAndMessage = remoteMessage.getData();
        // Only data payloads are handled; a message carrying just a notification block and no data
        // is ignored here.
        if (titleAndMessage.size() > 0)
        {
            // 본문 데이터 또는 푸시메시지가 있을 시
            String title = "", msg = "", url = "";
            Bundle bundle;
            try
            {
                // Missing keys yield null, which is what gets stored in the bundle and passed on
                // as title and body.
                title = titleAndMessage.get("title");
                msg = titleAndMessage.get("message");
                url = titleAndMessage.get("url");

                Logger.debug(logTag, "title : " + title);
                Logger.debug(logTag, "msg : " + msg);
                Logger.debug(logTag, "url : " + url);
            }
            catch (Exception e)
            {
                Log.e(logTag, "Exception : " + e);
            }
            finally
            {
                // Runs even when reading fails, so PushService always receives a bundle with all
                // three keys present.
                bundle = new Bundle();
                bundle.putString("msg", msg);
                bundle.putString("title", title);
                bundle.putString("url", url);
            }

            // 푸시메시지에서 가져온 타이틀과 메시지를 바인딩하여 푸시서비스로 전송
            Intent sendIntent;
            try
            {
                sendIntent = new Intent(this, PushService.class);
                sendIntent.putExtra("PushObject", bundle);
                sendNotification(title, msg, sendIntent);
            }
            catch (Exception e)
            {
                Logger.error(logTag, "Push Notification Exception : " + e);
                // Fallback posts the notification with an empty intent that names no PushService,
                // so tapping it does not route the push.
                sendNotification(title, msg, new Intent());
            }
        }
    }

    /**
     * 디바이스 푸시토큰 갱신
     *
     * @param token
     */
    @Override
    public void onNewToken(String token)
    {
        Logger.debug(logTag, "======================onNewToken======================");
        Logger.debug(logTag, "token : " + token);

        // 프리퍼런스에 디바이스 PUSH_ID 저장
        (new PreferenceStore(this)).putString("PUSH_ID", token);
    }
}

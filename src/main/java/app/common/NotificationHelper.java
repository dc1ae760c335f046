/*
 * Wraps a context to build notifications for two channels: a silent, non-vibrating push channel
 * and a default channel that vibrates and uses the default notification sound. On Android O and
 * later the constructor creates the channel matching its push flag. buildNotification then targets
 * the channel for its own flag, so both should be called with the same value.
 * getNotificationManager lazily caches the system NotificationManager used for channel creation.
 */
package app.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.tnkfactory.ad.R;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.BigTextStyle;

public class NotificationHelper extends ContextWrapper {
	private final String logTag = NotificationHelper.class.getSimpleName();
    
    /**
     * Notifications are posted against these ids, so changing one creates a new channel rather
     * than updating the existing one.
     */
    private final String defaultChannelId = "SmartOnbid";
    private final String pushChannelId = "SmartOnbidPush";
    private final String channelDescription = "스마트 온비드 사용자 알림";
    /**
     * Android vibration patterns alternate off and on times in milliseconds, starting with off, so
     * this waits 200 ms and vibrates 400 ms. The empty array is used by the push builder.
     */
    private final long[] vibrationPattern = new long[] { 200, 400 };
    private final long[] noVibrationPattern = new long[0];
    
    private NotificationManager manager;

    public NotificationHelper(Context base, boolean push) {
        super(base);
        
        // SDK version 26이상부터 channel 인스턴스가 필요.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	// On Android O and later the channel's sound and vibration settings govern its
        	// notifications. Once a channel exists the system keeps those settings, so edits here
        	// do not change a channel that was already created.
        	if(push) {
        		Logger.debug(logTag, "푸시알림채널 생성");
        		NotificationChannel channel = new NotificationChannel(pushChannelId, getResources().getString(R.string.app_name) + "푸시", NotificationManager.IMPORTANCE_HIGH);
	            channel.setDescription(channelDescription);
	            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
	            channel.setLightColor(Color.GREEN);	            
	            // Null sound and a null vibration pattern make the push channel silent and still.
	            channel.setSound(null, null); // 무음
	            channel.setVibrationPattern(null); // 진동없음
	            getNotificationManager().createNotificationChannel(channel);
        	} else  {
        		Logger.debug(logTag, "앱알림채널 생성");
        		NotificationChannel channel = new NotificationChannel(defaultChannelId, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
	            channel.setDescription(channelDescription);
	            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
	            channel.setLightColor(Color.GREEN);
	            channel.setVibrationPattern(vibrationPattern); // 진동설정
	            getNotificationManager().createNotificationChannel(channel);
        	}
        } 
    }

    public NotificationCompat.Builder buildNotification(String title, String body, PendingIntent intent, boolean push) {
    	// The large icon is decoded from resources on every call and used in both branches.
    	Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), net.ib.asp.android.kamco.mb.R.drawable.sp_logo);
    	Logger.debug(logTag, "notification Bitmap Size " + icon.getByteCount());
    	Logger.debug(logTag, "notification Bitmap Size " + icon.getAllocationByteCount());
    	NotificationCompat.Builder notificationBuilder = null;
    	BigTextStyle ntfStyle = null;
    	// The two branches differ only in channel id, vibration and sound. On Android O and later
    	// the channel's own settings take precedence over setVibrate and setSound, which matter
    	// only on older versions.
    	if(push) {
    		notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), pushChannelId)
        		.setContentIntent(intent)
        		.setContentTitle(title)
        		.setContentText(body)
        		.setAutoCancel(true)
        		.setVisibility(1)
                .setPriority(2)
                .setVibrate(noVibrationPattern)
                .setSound(null);
        	ntfStyle = new NotificationCompat.BigTextStyle();
            notificationBuilder
            	.setStyle(ntfStyle.bigText(body))
        		.setColor(ContextCompat.getColor(getApplicationContext(), net.ib.asp.android.kamco.mb.R.color.Blue))
        		.setSmallIcon(net.ib.asp.android.kamco.mb.R.drawable.line_isc_org)				// 중요!
				.setLargeIcon(icon);				
    	} else {
    		notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), defaultChannelId)
        		.setContentIntent(intent)
        		.setContentTitle(title)
        		.setContentText(body)
        		.setAutoCancel(true)
        		.setVisibility(1)
                .setPriority(2)
                .setVibrate(vibrationPattern)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    		ntfStyle = new NotificationCompat.BigTextStyle();
            notificationBuilder
            	.setStyle(ntfStyle.bigText(body))
        		.setColor(ContextCompat.getColor(getApplicationContext(), net.ib.asp.android.kamco.mb.R.color.Blue))
        		.setSmallIcon(net.ib.asp.android.kamco.mb.R.drawable.line_isc_org)				// 중요!
				.setLargeIcon(icon);		
		
    	}
        
        // Returns the builder without posting it; posting is left to the caller.
        return notificationBuilder;
    }

    public NotificationManager getNotificationManager() {
        // The manager is looked up once and cached, so later calls and channel creation share it.
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }
}

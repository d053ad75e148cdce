/*
 * A foreground service that plays one alert sound per start command and stops itself when the
 * sound ends. Every start first posts foreground notification 5550. The "Sound" extra then picks
 * the clip: "Service" plays the ring, "Joining" plays the notification sound. onDestroy releases
 * the player and cancels the notification.
 */
package com.obbenor.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.obbenor.R;
import com.obbenor.Start;

public class SoundService extends Service {
    /**
     * The channel ID here is not the one LestiningService uses, so these alerts post to their own
     * channel.
     */
    public static final String CHANNEL_ID = "ForegroundServiceChannel";
    MediaPlayer mediaPlayer;
    private String Sound;
    private NotificationManager notificationManager;

    @Override
    public void onCreate() {
        Log.e("SoundService", "onCreate(): " );
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("SoundService", "onStartCommand(): " );
        // The foreground notification is posted before the intent is read, so it appears on every
        // start, including one that plays nothing.
        StartNotification("Alert","New Order Received",R.drawable.mmjh, PendingIntent.getActivity(this, 0, new Intent(this, Start.class), 0),5550);
        if (intent!= null){
            if (intent.getExtras()!= null){
                Bundle extras = intent.getExtras();
                // A start without a "Sound" extra plays nothing and leaves the service running.
                if (extras.getString("Sound") != null){
                    Sound = extras.getString("Sound");
                    // A player left from an earlier start is let go before the next one.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    if (Sound.equals("Service")){
                        mediaPlayer = MediaPlayer.create(SoundService.this, R.raw.ring);
                    }
                    else if (Sound.equals("Joining")){
                        mediaPlayer = MediaPlayer.create(SoundService.this, R.raw.notification_sound);
                    }
                    mediaPlayer.setLooping(false);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // Once the clip ends the service stops, and onDestroy then releases
                            // the player.
                            stopSelf();
                        }
                    });
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                }
            }
        }else {
            // A null intent arrives when the system restarts the service, and there is nothing to
            // play then.
            stopSelf();
        }
        // START_NOT_STICKY: a killed service is not restarted, so an interrupted sound is not
        // replayed.
        return START_NOT_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null){
            mediaPlayer.release();
        }
        if (notificationManager != null){
            notificationManager.cancel(5550);
        }
    }
    private void StartNotification(String title,String text,int icon,PendingIntent pendingIntent,int Id)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "My Office Bell Service",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            // notificationManager is assigned only on Android 8.0 and later, so the cancel in
            // onDestroy runs only on those versions.
            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(serviceChannel);
        }

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(icon)
                .setContentIntent(pendingIntent)
                .build();
        startForeground(Id, notification);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

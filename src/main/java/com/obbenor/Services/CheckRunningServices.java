/*
 * A background service that checks every 8 seconds whether LestiningService is among the running
 * services and shows a toast with its class name when it is.
 */
package com.obbenor.Services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

public class CheckRunningServices extends Service {
    private final Handler handler = new Handler();

    @Override
    public void onCreate() {

        // The first check runs 3 ms after creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The next run is queued before this run's check, which keeps the 8-second cycle
                // going until onDestroy clears the handler.
                handler.postDelayed(this, 8000);

                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    // The match is on the full class name as a string.
                    if ("com.obbenor.Services.LestiningService".equals(service.service.getClassName())) {
                        Toast.makeText(CheckRunningServices.this, service.service.getClassName(), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }, 3);
    }

    @Override
    public void onDestroy() {
        // The check stops with the service.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed, and onCreate then
        // restarts the checks.
        return START_STICKY;
    }
}

/*
 * Keeps a foreground service with an ongoing low-importance notification alive and, on the main
 * looper, asks the map service for a location update every 5 s. onStartCommand restarts the loop,
 * and onDestroy stops it and removes the notification. When no map service instance exists, a tick
 * does nothing, but the next one is still scheduled.
 */
package com.dorvetec.ohbike.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.dorvetec.ohbike.googlemapservice.GoogleMapClientService;
import com.dorvetec.vbike.R;

/**
 * Runs in the foreground while a ride runs and tells the page the phone's position every few
 * seconds through the running map service.
 */
public class LocationService extends Service {
    private static final String CHANNEL_ID = "ride_location";
    private static final int NOTIFICATION_ID = 1001;
    private static final long INTERVAL_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable locationTask = new Runnable() {
        @Override
        public void run() {
            GoogleMapClientService mapService = GoogleMapClientService.getInstance(null);
            // A null instance skips only this tick; the reschedule below still runs.
            if (mapService != null) {
                mapService.serviceLocation();
            }
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from Android 8.0; on older versions the builder ignores
        // the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Runs once per service instance, before the first tick, so the service is in the
        // foreground while the loop runs.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first makes a repeated startService restart the schedule instead of adding a
        // second loop.
        handler.removeCallbacks(locationTask);
        handler.post(locationTask);
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(locationTask);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

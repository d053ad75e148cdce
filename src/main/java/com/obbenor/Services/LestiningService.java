/*
 * A foreground service that watches the current company's nowOrders node in the Firebase Realtime
 * Database and raises an alert when the number of orders grows. onCreate sets up an auth listener
 * and registers the value listener on that node. Each start command re-registers the auth listener
 * and posts the "Running.." foreground notification. An alert posts a "New Order!" notification,
 * starts SoundService with the "Service" sound and vibrates. The service stops itself when the
 * user signs out or the database listener is cancelled, and onDestroy removes its listeners and
 * notifications.
 */
package com.obbenor.Services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obbenor.Constants.ListItem_Service;
import com.obbenor.Constants.UserCons;
import com.obbenor.R;
import com.obbenor.Start;

import java.util.ArrayList;
import java.util.List;

public class LestiningService extends Service {


    public UserCons userCons;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private String CHANNEL_ID;
    private String CHANNEL_NAME;
    private long NowOrdersCount,Old_NowOrdersCount;
    /**
     * firstTime stays false until the first snapshot has set the baseline count.
     */
    private boolean firstStart = true,firstTime =false;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private ValueEventListener nowOrdersListener;
    private DatabaseReference nowOrdersRef;
    /**
     * OrderCount is the latest child count of nowOrders, and oldOrderCount is the count from the
     * snapshot before it.
     */
    private int OrderCount,oldOrderCount;
    private List<ListItem_Service> listItems;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private Vibrator vibe ;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancel the persistent notification.
        if (notificationManager != null){
            // 4372 is the foreground "Running.." notification and 5489 the "New Order!" one.
            notificationManager.cancel(4372);
            notificationManager.cancel(5489);
        }
        // After this the node is no longer kept synced and no further snapshots arrive.
        nowOrdersRef.keepSynced(false);
        nowOrdersRef.removeEventListener(nowOrdersListener);
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
        stopSelf();
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Signing out triggers stopSelf through this listener, registered once however many start
        // commands come. The "Running.." notification is posted on every start command.
        mAuth.removeAuthStateListener(mAuthListener);
        mAuth.addAuthStateListener(mAuthListener);
        super.onStartCommand(intent, flags, startId);
        StartNotification();
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        // getUsersItems reads the company ID from this object, so UserCons must hold it before the
        // service is created.
        userCons = (UserCons) getApplicationContext();
        vibe= (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mAuth =FirebaseAuth.getInstance();
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() == null) {
                    stopSelf();
                }
            }
        };


        // Both notifications post to this channel ID.
        CHANNEL_ID = "M_CH_ID" ;
        CHANNEL_NAME = "ANDROID CHANNEL2";
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

        listItems =  new ArrayList<ListItem_Service>();

        getUsersItems();

    }

    private void getUsersItems() {
        // The company ID from UserCons fixes which company's orders are watched for the whole life
        // of the service.
        nowOrdersRef = FirebaseDatabase.getInstance().getReference().child("companies").child(userCons.getCoID()).child("nowOrders");
        nowOrdersListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // keepSynced asks the client to keep this node's local copy current, and repeating
                // the call on each snapshot changes nothing.
                nowOrdersRef.keepSynced(true);
                // A missing nowOrders node counts as 0 orders.
                OrderCount= (int) dataSnapshot.getChildrenCount();
                Log.e("LestiningService", "  OrderCount "+OrderCount+"  oldOrderCount  "+oldOrderCount+" firstTime "+firstTime );
                // The first snapshot only establishes the baseline; later growth means a new order
                if (OrderCount>oldOrderCount&&firstTime){
                    GotOrdertNotification();

                    // The "Service" extra makes SoundService play its ring sound.
                    startService(new Intent(LestiningService.this, SoundService.class).putExtra("Sound","Service"));
                    // Vibrates for 80 ms.
                    vibe.vibrate(80);
                }
                // Every snapshot's count is the next baseline, so after a drop from 5 to 3 the
                // fourth order alerts, and a drop never does.
                oldOrderCount =OrderCount;
                firstTime =true;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // No orders can be heard any more, so the service stops.
                stopSelf();
            }
        };
        // Firebase delivers the node's current value soon after registration, then a snapshot on
        // each change.
        nowOrdersRef.addValueEventListener(nowOrdersListener);
    }

    /**
     * Returns true when any running task's base activity has the given class name, ignoring case.
     * From Android 5.0 getRunningTasks lists only the caller's own tasks.
     */
    protected Boolean isActivityRunning(Class activityClass)
    {
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;
        }
        return false;
    }
    private void StartNotification()
    {
        // Channels exist only from Android 8.0. Creating one that already exists does not reset
        // its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "My Office Bell Service",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager!= null){
                notificationManager.createNotificationChannel(serviceChannel);
            }else {
                stopSelf();
            }
        }

        Intent notificationIntent = new Intent(this, Start.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Running..")
                .setContentText("My Office Bell Service")
                .setSmallIcon(R.drawable.logo)
                .setContentIntent(pendingIntent)
                .build();
        // Calling startForeground again with 4372 on a later start command replaces the same
        // notification.
        startForeground(4372, notification);
    }
    private void GotOrdertNotification()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "My Office Bell Service",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager!= null){
                notificationManager.createNotificationChannel(serviceChannel);
            }else {
                stopSelf();
            }
        }

        Intent notificationIntent = new Intent(this, Start.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);
        // Reusing id 5489 replaces an unread alert, so several new orders show as one
        // notification.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("New Order!")
                .setContentText("You Have Got New order..")
                .setSmallIcon(R.drawable.logo)
                .setContentIntent(pendingIntent)
                .build();
        // Posted beside the foreground "Running.." notification, so the order alert is a separate
        // notification that can be dismissed.
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(5489, notification);
    }

}

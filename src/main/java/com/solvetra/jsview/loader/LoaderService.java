/*
 * Service that hosts the LoaderBinder singleton and maps its own lifecycle onto it. onCreate
 * creates the binder and, from Android O, enters the foreground; bind, unbind and rebind become
 * attach, detach and reattach; onDestroy destroys the implementation. Returning true from onUnbind
 * makes the system call onRebind for later binds instead of onBind. On destroy the process exits
 * unless it is the same process as the recorded host caller.
 */
package com.solvetra.jsview.loader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

public class LoaderService extends Service {
    /**
     * Below O no foreground notification is made; on failure the exception is only logged and the
     * service keeps running without foreground status.
     */
    private void startForegroundService(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            return;
        }

        try{
            NotificationChannel channel = new NotificationChannel(
                    "com.solvetra.jsview.loader", "JsViewService",
                    NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager service = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            assert service != null;
            service.createNotificationChannel(channel);

            Notification notification = new Notification.Builder(this, "com.solvetra.jsview.loader")
                    .setContentTitle("H5引擎服务")
                    .setContentText("运行中...")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.logo_notify_min)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_notify_large))
                    .build();
            startForeground(1, notification);
        }catch (Exception e){
            Log.w("LoaderService", "startForgroundService failed ", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // intent can be null when the system restarts a sticky service, and string concatenation
        // then prints it as null.
        Log.i("LoaderService", "Received start id " + startId + ": " + intent);
        return START_STICKY;        // run until explicitly stopped.
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("LoaderService", "onBind()'ed from");
        // attach runs before the binder is returned and relies on onCreate having already created
        // the instance; otherwise it would be a no-op.
        LoaderBinder.attach();
        return LoaderBinder.getBinder(this);
    }

    @Override public boolean onUnbind(Intent intent) {
        Log.d("LoaderService", "onUnbind()'ed");
        LoaderBinder.detach();
        super.onUnbind(intent);
        return true;
    }

    @Override public void onRebind(Intent intent) {
        Log.d("LoaderService", "onRebind()'ed");
        LoaderBinder.reattach();
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        Log.d("LoaderService", "onCreate()'ed");
        super.onCreate();
        LoaderBinder.initInstance(this);
        startForegroundService();
    }

    @Override
    public void onDestroy() {
        int pid1 = LoaderBinder.getHostPid();
        Log.d("LoaderService", "onDestroy()'ed myPid="+ Process.myPid() + " hostPid=" + pid1);
        LoaderBinder.destroy();
        super.onDestroy();
        // hostPid equals this pid only when the first remote caller ran in this process; a hostPid
        // of 0, meaning no call ever arrived, also leads to exit.
        if (pid1 != 0 && Process.myPid() == pid1) {
            Log.d("LoaderService","keep process");
        } else {
            Log.d("LoaderService", "self kill in standalone process mode");
            System.exit(0);
        }
    }
}

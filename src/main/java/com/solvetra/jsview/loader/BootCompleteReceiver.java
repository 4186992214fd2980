/*
 * On receiving a broadcast, finds the installed service that handles the action
 * qcode.service.enable_jsview and starts it, as a foreground service from Android O onward.
 * findLoaderPackage picks the package, buildServiceIntent aims the action at it, and onReceive
 * stops when no package was found.
 */
package com.solvetra.jsview.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.List;

public class BootCompleteReceiver extends BroadcastReceiver {
    private Intent buildServiceIntent(Context context){
        String loaderServicePkgName = findLoaderPackage(context);
        Intent loaderServiceIntent = new Intent("qcode.service.enable_jsview");
        loaderServiceIntent.setPackage(loaderServicePkgName);
        return loaderServiceIntent;
    }

    /**
     * A single match is taken from any package. With several matches, com.solvetra.jsview.loader
     * always wins, and this app's own package is used only if no match was picked before it; other
     * packages are ignored. Zero matches log an error and return null.
     */
    private static String findLoaderPackage(Context context){
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("qcode.service.enable_jsview");
        List<ResolveInfo> foundList = pm.queryIntentServices(intent, 0);

        ServiceInfo foundService = null;
        if(foundList.size() == 1){
            foundService = foundList.get(0).serviceInfo;
        } else {
            for (ResolveInfo info : foundList) {
                if(info.serviceInfo.packageName.equals("com.solvetra.jsview.loader")){
                    foundService = info.serviceInfo;
                } else if(foundService == null && info.serviceInfo.packageName.equals(context.getPackageName())){
                    foundService = info.serviceInfo;
                }
            }
        }

        if(foundService == null){
            Log.e("BootCompleteReceiver", "", new RuntimeException("No found jsview engine"));
            return null;
        }
        Log.d("BootCompleteReceiver", "Loader serivce package name:" + foundService.packageName);
        return foundService.packageName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BootCompleteReceiver", "receive boot completed.");

        Intent startingIntent = buildServiceIntent(context);
        // setPackage(null) leaves the package unset, which is how a failed lookup is detected
        // here.
        if(startingIntent.getPackage() == null){
            return;
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            context.startService(startingIntent);
        } else {
            // From O on, a service started this way must call startForeground within the
            // platform's time limit.
            ContextCompat.startForegroundService(context, startingIntent);
        }
    }
}

/*
 * Broadcast receiver that, on every broadcast delivered to it, starts the service registered for
 * the action ".PassingerSrv". setPackage limits the intent to this app's own package, so it cannot
 * resolve to another app's service.
 */
package com.taldeza.hi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PassingerBootReceiver extends BroadcastReceiver {
    public static final String TAG = "PassingerBootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG,"Passinger boot service start");
        Intent serviceIntent = new Intent();
        serviceIntent.setAction(".PassingerSrv");
        serviceIntent.setPackage(context.getPackageName());
        context.startService(serviceIntent);
    }
}

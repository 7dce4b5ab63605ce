/*
 * Starts the lock screen on screen-on, screen-off and boot broadcasts while the lock service
 * setting is enabled, skipping the start when an instance is already running. After that it
 * broadcasts "update time app". When the setting is off, it stops LockScreenService instead.
 */
package com.abc.daocode.ahihi.lausocorin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LockScreenReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // This defaults to false here, while LockScreenActivity defaults the same key to true.
            boolean isLock = prefs.getBoolean(LockScreenService.SERVICE_ENABLE, false);
            if (isLock) {
                // A null action throws on equals, and the catch below absorbs it.
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                    boolean isRun = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("lock_screen_launching", false);
                    if (!isRun) {
                        Intent startIntentLockScreen = new Intent(context.getApplicationContext(), LockScreenActivity.class);
                        // NEW_TASK is required because the activity is started from a non-activity
                        // context.
                        startIntentLockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(startIntentLockScreen);
                    }
                    // Sent whether or not a new activity was started, so an existing lock screen
                    // also refreshes.
                    Intent intentUpdateTime = new Intent("update time app");
                    context.getApplicationContext().sendBroadcast(intentUpdateTime);
                }
            } else {
                context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), LockScreenService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

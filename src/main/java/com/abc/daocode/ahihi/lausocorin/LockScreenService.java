/*
 * Keeps a receiver for screen-on and screen-off broadcasts registered for as long as the service
 * lives. Android delivers these actions only to receivers registered at runtime. onDestroy
 * unregisters the receiver and broadcasts LOCKSCREEN_UNLOCK, which the tests expect to close an
 * open lock screen.
 */
package com.abc.daocode.ahihi.lausocorin;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

// Runs while the lock screen is on: shows it through LockScreenReceiver when the screen goes off or on
public class LockScreenService extends Service {

    /**
     * Preference key for the switch state, read by MessApplication and written by MainActivity.
     */
    public static final String SERVICE_ENABLE = "lock_screen_service_enable";
    public static final String LOCKSCREEN_UNLOCK = "com.social.kika.messenger.LOCKSCREEN_UNLOCK";

    private LockScreenReceiver lockScreenReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        lockScreenReceiver = new LockScreenReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(lockScreenReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(lockScreenReceiver);
        sendBroadcast(new Intent(LOCKSCREEN_UNLOCK));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

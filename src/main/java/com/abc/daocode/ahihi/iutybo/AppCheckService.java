/*
 * Runs as a foreground service that checks once a second, on the main thread, which app most
 * recently came to the front. When that package changes and its entry in the shared list is
 * locked, it hands the package to LockAppUtil.showDialogPin. That dialog's onError callback sends
 * the user to the home screen. onCreate starts the polling chain, and onDestroy cuts it and hides
 * the notification.
 */
package com.abc.daocode.ahihi.iutybo;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.abc.daocode.ahihi.goflaaubo.MessApplication;
import com.abc.daocode.ahihi.moodau.AppOpenItem;
import com.social.kika.messenger.R;

// Watches the app in the foreground and asks for the PIN of a locked one
public class AppCheckService extends Service {

    /**
     * Bound to the main looper, so every check runs on the UI thread, the same thread the
     * activities use for the shared list.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable runnableCheck = new Runnable() {
        @Override
        public void run() {
            checkForegroundApp();
            // Reschedules itself after each check, so the period is one second plus the check's
            // own time. Only removeCallbacks in onDestroy ends the loop.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Starts as null, so the first foreground app found is always checked.
     */
    private String lastPackageApp;

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(NotificationUtil.ID_NOTIFICATION,
                NotificationUtil.showNotification(this, getString(R.string.app_name), getString(R.string.notification_text)));
        handler.post(runnableCheck);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(runnableCheck);
        NotificationUtil.hideNotification(this, NotificationUtil.ID_NOTIFICATION);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void checkForegroundApp() {
        String currentPackageApp = getForegroundPackage();
        // Acts only on a change of package. A null result, meaning no move in the last minute,
        // leaves lastPackageApp as it was. Example: the sequence Chat, Mail, Mail asks once for
        // Mail, while Mail, Chat, Mail asks twice.
        if (currentPackageApp == null || currentPackageApp.equals(lastPackageApp)) {
            return;
        }
        lastPackageApp = currentPackageApp;
        AppOpenItem item = MessApplication.findAppOpen(((MessApplication) getApplication()).getListAppOpen(), currentPackageApp);
        if (item != null && item.isLock()) {
            LockAppUtil.showDialogPin(this, currentPackageApp, new LockAppUtil.CallbackLockApp() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onError() {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // Service context rather than from an Activity.
                    startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });
        }
    }

    // The last app moved to the foreground in the recent events, or null when none moved
    private String getForegroundPackage() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Queries only the last 60 s (60 * 1000 ms). If the user stays in one app longer than
        // that, no event falls in the window and the result is null.
        UsageEvents events = usageStatsManager.queryEvents(now - 60 * 1000, now);
        // A single Event is reused, and each getNextEvent call overwrites its fields. Events come
        // in time order, so the loop ends holding the latest foreground move.
        UsageEvents.Event event = new UsageEvents.Event();
        String packageName = null;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packageName = event.getPackageName();
            }
        }
        return packageName;
    }
}

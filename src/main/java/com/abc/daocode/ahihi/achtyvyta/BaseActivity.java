/*
 * Common base for the app's activities. onCreate stores the activity in a protected field for
 * subclasses, and getMessApplication casts the application object. isMyServiceRunning scans the
 * running services for a class name.
 */
package com.abc.daocode.ahihi.achtyvyta;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.abc.daocode.ahihi.goflaaubo.MessApplication;

public class BaseActivity extends Activity {

    protected Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    public MessApplication getMessApplication() {
        return (MessApplication) getApplication();
    }

    @SuppressWarnings("deprecation")
    public boolean isMyServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the fully qualified class name of each running service. getRunningServices is
        // deprecated, and on newer Android releases it returns only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}

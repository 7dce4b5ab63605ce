/*
 * Holds state for the whole process. This is the list of launchable apps with their lock flags,
 * merged at start from saved data and from the package manager. It also holds a lazily built
 * Picasso that can load app icons. onCreate clears the lock_screen_launching flag and restarts
 * LockScreenService if the user had switched it on. Activities and AppCheckService share the one
 * list instance through getListAppOpen, and saveListAppOpen writes it back.
 */
package com.abc.daocode.ahihi.goflaaubo;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.abc.daocode.ahihi.iutybo.AppIconRequestHandler;
import com.abc.daocode.ahihi.iutybo.SharedPreferencesDataAppUtil;
import com.abc.daocode.ahihi.lausocorin.LockScreenService;
import com.abc.daocode.ahihi.moodau.AppOpenItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MessApplication extends Application {

    private ArrayList<AppOpenItem> listAppOpen;
    private Picasso picassoIconApp;

    @Override
    public void onCreate() {
        super.onCreate();
        listAppOpen = loadListAppOpen();
        // no lock screen survives a new process
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("lock_screen_launching", false).apply();
        // Restores the switch setting in a new process. MainActivity writes this key whenever the
        // switch is toggled.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(LockScreenService.SERVICE_ENABLE, false)) {
            startService(new Intent(this, LockScreenService.class));
        }
    }

    // The saved list, with each installed app that has a launcher entry added to it
    private ArrayList<AppOpenItem> loadListAppOpen() {
        ArrayList<AppOpenItem> list = SharedPreferencesDataAppUtil.getData(this);
        PackageManager packageManager = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            // Skips this app and any package already in the list. An app with several launcher
            // activities therefore gets one entry, and a saved entry keeps its state. Saved
            // entries whose package no longer appears are kept.
            if (packageName.equals(getPackageName()) || findAppOpen(list, packageName) != null) {
                continue;
            }
            // New entries start unlocked, since the lock field of AppOpenItem defaults to false.
            list.add(new AppOpenItem(packageName, info.loadLabel(packageManager).toString()));
        }
        return list;
    }

    /**
     * Linear search. It returns the first item with an equal package name, or null if none
     * matches.
     */
    public static AppOpenItem findAppOpen(ArrayList<AppOpenItem> list, String packageName) {
        for (AppOpenItem item : list) {
            if (item.getPackageName().equals(packageName)) {
                return item;
            }
        }
        return null;
    }

    public ArrayList<AppOpenItem> getListAppOpen() {
        return listAppOpen;
    }

    public void saveListAppOpen() {
        SharedPreferencesDataAppUtil.saveData(this, listAppOpen);
    }

    public Picasso getPicassoIconApp() {
        // Built on first call and reused afterwards, so all callers share one Picasso instance and
        // its memory cache of decoded icons.
        if (picassoIconApp == null) {
            picassoIconApp = new Picasso.Builder(this).addRequestHandler(new AppIconRequestHandler(this)).build();
        }
        return picassoIconApp;
    }
}

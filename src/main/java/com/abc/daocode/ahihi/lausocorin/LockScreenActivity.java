/*
 * A lock screen that adds its layout directly to the WindowManager as a full-screen overlay above
 * the keyguard instead of using the activity's own content view. A two-page ViewPager opens on
 * page 1, which shows LockScreenView, and swiping to the blank page 0 unlocks. Unlocking also
 * happens on the LOCKSCREEN_UNLOCK broadcast, or at resume when the lock service is disabled. The
 * "lock_screen_launching" preference is set in onCreate and cleared in onDestroy, so only one
 * instance sets up the overlay. onDestroy also restarts AppCheckService if it is not running.
 */
package com.abc.daocode.ahihi.lausocorin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.abc.daocode.ahihi.achtyvyta.BaseActivity;
import com.abc.daocode.ahihi.iutybo.AppCheckService;
import com.abc.daocode.ahihi.phorachmun.LockScreenView;
import com.social.kika.messenger.R;

public class LockScreenActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static so that a new instance can remove the overlay left by a previous one before adding
     * its own.
     */
    private static View layout;

    private Handler handler = new Handler();
    private Runnable runnableHideActionBar = new RunnableHideActionBar(this);
    private Runnable runnableHideNavigation = new RunnableHideNavigation(this);

    private BroadcastReceiver broadcastReceiverUnlock;

    private WindowManager mWindowManager;

    private View viewRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If another instance is already running, this one finishes without registering the
        // receiver or adding the overlay.
        boolean isRun = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("lock_screen_launching", false);
        if (isRun) {
            finish();
        } else {
            mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            try {
                // removeView throws when the view is null or not attached; that case is ignored.
                mWindowManager.removeView(layout);
            } catch (Exception ignored) {
            }

            layout = View.inflate(this, R.layout.new_lock_screen, null);
            viewRoot = layout.findViewById(R.id.lock_content_view);

            broadcastReceiverUnlock = new BroadcastReceiverUnlock(this);
            registerReceiver();

            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("lock_screen_launching", true).apply();

            ViewPager viewPager = (ViewPager) layout.findViewById(R.id.view_pager);

            viewPager.setAdapter(new ScreenSlidePagerAdapter(activity));
            viewPager.setOnPageChangeListener(this);
            // Starts on the lock page so that swiping back to page 0 unlocks.
            viewPager.setCurrentItem(1);
            mWindowAddView();
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LockScreenService.LOCKSCREEN_UNLOCK);

        registerReceiver(broadcastReceiverUnlock, intentFilter);
    }

    @SuppressWarnings("ResourceType")
    private void mWindowAddView() {
        // The system-error window type, together with show-when-locked and dismiss-keyguard, puts
        // the overlay above the keyguard and other apps.
        int LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        int windowFlag = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0, 0, LAYOUT_FLAG,
                windowFlag, PixelFormat.TRANSPARENT);
        mWindowManager.addView(layout, wmParams);
    }


    /**
     * Removing first means repeated calls restart the delay instead of queuing several runs.
     */
    private void runHideActionBar(int time) {
        handler.removeCallbacks(runnableHideActionBar);
        handler.postDelayed(runnableHideActionBar, time);
    }

    private class RunnableHideActionBar implements Runnable {

        LockScreenActivity lockScreenActivity;

        RunnableHideActionBar(LockScreenActivity lockScreenActivity) {
            this.lockScreenActivity = lockScreenActivity;
        }

        @Override
        public void run() {
            lockScreenActivity.hideActionBar();
        }
    }

    private void hideActionBar() {
        try {
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();
            // Schedules the navigation-hiding step 300 ms after the action bar is hidden.
            handler.postDelayed(runnableHideNavigation, 300);
        } catch (Exception ignored) {
        }
    }

    private class RunnableHideNavigation implements Runnable {

        LockScreenActivity lockScreenActivity;

        RunnableHideNavigation(LockScreenActivity lockScreenActivity) {
            this.lockScreenActivity = lockScreenActivity;
        }

        @Override
        public void run() {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Removes the overlay, then finishes even if the removal threw; the manager is nulled so later
     * removal attempts go to the catch.
     */
    public void unlock() {
        try {
            mWindowManager.removeView(layout);
            mWindowManager = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    private class ScreenSlidePagerAdapter extends PagerAdapter {

        LockScreenView lockScreenView;
        Activity context;

        public ScreenSlidePagerAdapter(Activity activity) {
            this.context = activity;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            View view;
            switch (position) {
                case 0:
                    view = new View(activity);
                    break;
                case 1:
                    lockScreenView = new LockScreenView();
                    view = lockScreenView.onCreateView(context);
                    break;
                default:
                    return null;
            }

            collection.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Exceptions are ignored here, covering a page-1 view whose receiver was never
            // registered.
            if (position == 1) {
                try {
                    lockScreenView.unregisterReceiverSetTime();
                } catch (Exception ignored) {

                }
            }
            collection.removeView((View) view);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onDestroy() {
        // The receiver is non-null only when onCreate took the full path, so an instance that
        // finished early leaves the launching flag and the service alone.
        if (broadcastReceiverUnlock != null) {
            unregisterReceiver(broadcastReceiverUnlock);
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("lock_screen_launching", false).apply();
            if (!isMyServiceRunning(getApplicationContext(), AppCheckService.class.getName())) {
                getApplicationContext().startService(new Intent(getApplicationContext(), AppCheckService.class));
            }
        }

        super.onDestroy();
    }


	@Override
	public void onPostCreate(Bundle bundle, PersistableBundle persistanceBundle) {
		super.onPostCreate(bundle, persistanceBundle);
	}



    // Unlocks when the lock screen service has been disabled meanwhile
    @Override
    public void onResume() {
        super.onResume();
        if (broadcastReceiverUnlock != null) { //running
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // This defaults to true, so a missing setting keeps the screen locked.
            boolean serviceEnable = prefs.getBoolean(LockScreenService.SERVICE_ENABLE, true);
            if (!serviceEnable) {
                unlock();
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so the activity's default key handling is skipped.
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swiping to the blank page acts as the unlock gesture.
        if (position == 0) {
            unlock();

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class BroadcastReceiverUnlock extends BroadcastReceiver {

        LockScreenActivity lockScreenActivity;

        BroadcastReceiverUnlock(LockScreenActivity lockScreenActivity) {
            this.lockScreenActivity = lockScreenActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any LOCKSCREEN_UNLOCK broadcast removes the overlay and finishes the activity.
            lockScreenActivity.unlock();
        }
    }

}

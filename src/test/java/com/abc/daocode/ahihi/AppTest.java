/*
 * Drives the whole app under Robolectric. Each test starts with a shadowed package manager holding
 * two launcher apps and one package without a launcher entry, reruns the application's onCreate,
 * and then clicks views and sends broadcasts. Helpers find views by their visible text, type
 * digits on the dialog's keypad, add usage events, and advance the main looper's clock, so
 * AppCheckService's one-second polling and other posted work run without real waiting. The tests
 * cover setting and removing a PIN, the foreground guard, the lock-screen switch, and recovery
 * after the process restarts.
 */
package com.abc.daocode.ahihi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.abc.daocode.ahihi.achtyvyta.MainActivity;
import com.abc.daocode.ahihi.goflaaubo.MessApplication;
import com.abc.daocode.ahihi.iutybo.AppCheckService;
import com.abc.daocode.ahihi.iutybo.NotificationUtil;
import com.abc.daocode.ahihi.iutybo.SharedPreferencesDataAppUtil;
import com.abc.daocode.ahihi.lausocorin.LockScreenActivity;
import com.abc.daocode.ahihi.lausocorin.LockScreenService;
import com.social.kika.messenger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

// Each job as a user does it, on a device with Mail and Chat, and Sync that has no launcher entry
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final MessApplication app = (MessApplication) RuntimeEnvironment.getApplication();

    @Before
    public void installApps() {
        install("com.example.mail", "Mail");
        install("com.example.chat", "Chat");
        PackageInfo sync = new PackageInfo();
        sync.packageName = "com.example.sync";
        shadowOf(app.getPackageManager()).installPackage(sync);
        // Robolectric runs the application's onCreate before @Before, when none of these packages
        // exist yet. Running it again rebuilds the list with Mail and Chat.
        app.onCreate();
    }

    private void install(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // Registers the app under the same launcher intent that MessApplication queries, and gives
        // it a color drawable as its icon so Picasso has something to load.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(0xFF0000FF));
    }

    /**
     * Builds a fresh row with no recycled view and joins the name and state label with a space,
     * for example "Mail Unlocked". It is package-private so StartApp can reuse it.
     */
    static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txtAppName)).getText() + " " + ((TextView) row.findViewById(R.id.txtAppState)).getText();
    }

    private static void wait(int millis) {
        // Advances the paused main looper's clock and runs every task that falls due in that span.
        // This is how AppCheckService's postDelayed checks fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns a dialog after it is dismissed, so a dialog that is no
        // longer showing counts as none here.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static View find(View root, String text) {
        // Depth-first search by exact text that skips subtrees that are not visible. A hidden
        // "Wrong passcode" line is therefore found only once it is shown.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void type(Dialog dialog, String digits) {
        for (char digit : digits.toCharArray()) {
            // One keypad click per digit. If a digit has no visible button, find returns null and
            // the click throws NullPointerException.
            find(dialog.getWindow().getDecorView(), String.valueOf(digit)).performClick();
        }
    }

    private MainActivity mainScreen() {
        // A new MainActivity, taken through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void mainScreenListsTheOtherLauncherAppsSetsAPinAndRemovesIt() {
        MainActivity screen = mainScreen();
        assertFalse(((Switch) screen.findViewById(R.id.switchLockScreen)).isChecked());
        ListView list = (ListView) screen.findViewById(R.id.listApp);
        // Sync has no launcher entry, so only Mail and Chat are listed, in the order the launcher
        // query returned them.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Mail Unlocked", row(list, 0));
        assertEquals("Chat Unlocked", row(list, 1));
        list.performItemClick(null, 0, 0);
        Dialog dialog = dialog();
        // The test expects a confirmation step. Typing 5678 after 1234 shows the error and stores
        // nothing. Typing 1234 again then closes the dialog and stores the PIN under "pass_" plus
        // the package name.
        type(dialog, "1234");
        type(dialog, "5678");
        assertNotNull(find(dialog.getWindow().getDecorView(), "Wrong passcode"));
        assertNull(SharedPreferencesDataAppUtil.getValue(app, "pass_com.example.mail"));
        type(dialog, "1234");
        assertNull(dialog());
        assertEquals("Mail Locked", row(list, 0));
        assertEquals("1234", SharedPreferencesDataAppUtil.getValue(app, "pass_com.example.mail"));
        // Rerunning onCreate reloads the list from saved data, which proves the lock flag was
        // persisted and not only set in memory.
        app.onCreate();
        assertTrue(MessApplication.findAppOpen(app.getListAppOpen(), "com.example.mail").isLock());

        // On a fresh screen, tapping the locked app asks for its PIN. The right PIN clears the
        // lock, the stored PIN and the saved flag.
        list = (ListView) mainScreen().findViewById(R.id.listApp);
        list.performItemClick(null, 0, 0);
        dialog = dialog();
        type(dialog, "9999");
        assertNotNull(find(dialog.getWindow().getDecorView(), "Wrong passcode"));
        type(dialog, "1234");
        assertNull(dialog());
        assertEquals("Mail Unlocked", row(list, 0));
        assertNull(SharedPreferencesDataAppUtil.getValue(app, "pass_com.example.mail"));
        // Reads the saved data directly rather than the in-memory list.
        assertFalse(MessApplication.findAppOpen(SharedPreferencesDataAppUtil.getData(app), "com.example.mail").isLock());
    }

    private void toFront(String packageName) {
        // The event is stamped 1 ms in the past, inside the service's one-minute window. The
        // one-second wait lets the next poll find it.
        shadowOf(app.getSystemService(UsageStatsManager.class))
                .addEvent(packageName, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        wait(1000);
    }

    @Test
    public void guardAsksForTheLockedAppsPinEachTimeItComesToTheFrontAndCloseGoesHome() throws InterruptedException {
        MessApplication.findAppOpen(app.getListAppOpen(), "com.example.mail").setLock(true);
        SharedPreferencesDataAppUtil.setValue(app, "pass_com.example.mail", "1234");
        ServiceController<AppCheckService> service = Robolectric.buildService(AppCheckService.class).create();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The test expects startForeground to leave this notification posted, with a content
        // intent that opens MainActivity.
        Notification notification = shadowOf(notifications).getNotification(NotificationUtil.ID_NOTIFICATION);
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        toFront("com.example.chat");
        assertNull(dialog());
        toFront("com.example.mail");
        Dialog dialog = dialog();
        ImageView icon = (ImageView) dialog.findViewById(R.id.imgIcon);
        // Picasso decodes on its own background threads and delivers results through the main
        // looper. The loop therefore alternates a real 20 ms sleep with running the looper, up to
        // 100 times (about 2 s of sleep), until the icon arrives.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            Thread.sleep(20);
            wait(100);
        }
        assertNotNull(icon.getDrawable());
        type(dialog, "1111");
        assertNotNull(find(dialog.getWindow().getDecorView(), "Wrong passcode"));
        type(dialog, "1234");
        assertNull(dialog());
        // Mail stays in front, so three more polls see no change and ask nothing.
        wait(3000);
        assertNull(dialog());
        // Moving to Chat changes lastPackageApp, so returning to Mail shows a new dialog.
        toFront("com.example.chat");
        toFront("com.example.mail");
        assertNotSame(dialog, dialog());

        // The test expects closing the dialog without a PIN to start a home intent, as
        // AppCheckService's onError does.
        dialog().findViewById(R.id.imgClose).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        wait(1000);
        assertNull(dialog());
        // Destroying the service must also remove its foreground notification.
        service.destroy();
        assertNull(shadowOf(notifications).getNotification(NotificationUtil.ID_NOTIFICATION));
    }

    // The lock screen's overlay in the window manager, or null
    private View overlay() {
        // Returns the first view added directly to the window manager that contains
        // lock_content_view.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            if (view.findViewById(R.id.lock_content_view) != null) return view;
        }
        return null;
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // wait(0) runs the tasks already queued on the main looper, so receivers have handled the
        // broadcast before the next assertion.
        wait(0);
    }

    private void toggleLockScreenSwitch() {
        MainActivity screen = mainScreen();
        // Clears the AppCheckService start made by MainActivity.onCreate, so the next service
        // taken is the one the switch starts.
        shadowOf(app).clearStartedServices();
        screen.findViewById(R.id.switchLockScreen).performClick();
    }

    private String nextStartedService() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    private ActivityController<LockScreenActivity> startedLockScreen() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        // Builds the activity from the intent that was actually started, so it receives that
        // intent's extras.
        return Robolectric.buildActivity(LockScreenActivity.class, started).setup();
    }

    @Test
    public void switchOnShowsTheTimeAndDateOnceAtScreenOffAndSwitchOffClosesIt() {
        toggleLockScreenSwitch();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(LockScreenService.SERVICE_ENABLE, false));
        assertEquals(LockScreenService.class.getName(), nextStartedService());
        // Robolectric does not run a started service on its own, so the test creates it here to
        // register its receiver.
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        broadcast(Intent.ACTION_SCREEN_OFF);
        ActivityController<LockScreenActivity> lock = startedLockScreen();
        TextView time = (TextView) overlay().findViewById(R.id.txtTime);
        assertNotEquals("", ((TextView) overlay().findViewById(R.id.txtDate)).getText().toString());
        // The time is cleared first so the test can show that screen-on refreshes it, while
        // starting no second lock screen.
        time.setText("");
        broadcast(Intent.ACTION_SCREEN_ON);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotEquals("", time.getText().toString());

        toggleLockScreenSwitch();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(LockScreenService.SERVICE_ENABLE, true));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service broadcasts LOCKSCREEN_UNLOCK. After the looper runs, the overlay
        // must be gone and the activity finishing.
        service.destroy();
        wait(0);
        assertNull(overlay());
        assertTrue(lock.get().isFinishing());
        // The service's receiver is unregistered by now, so neither screen-off nor boot-completed
        // may start a lock screen.
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void afterBootSwipeToTheEmptyPageUnlocksAndRestartsTheGuard() {
        // the process was killed while the lock screen showed
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(LockScreenService.SERVICE_ENABLE, true)
                .putBoolean("lock_screen_launching", true).apply();
        // Stands for a new process: onCreate clears lock_screen_launching and, because the switch
        // is saved as on, starts LockScreenService again.
        app.onCreate();
        assertEquals(LockScreenService.class.getName(), nextStartedService());
        // The test expects boot-completed to open the lock screen.
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        ActivityController<LockScreenActivity> lock = startedLockScreen();
        ((ViewPager) overlay().findViewById(R.id.view_pager)).setCurrentItem(0);
        // Moving to page 0, the empty page, must remove the overlay and finish the activity.
        assertNull(overlay());
        assertTrue(lock.get().isFinishing());
        // The test expects the end of the lock screen activity's lifecycle to start
        // AppCheckService.
        lock.pause().stop().destroy();
        assertEquals(AppCheckService.class.getName(), nextStartedService());
    }
}

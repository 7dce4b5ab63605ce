/*
 * Calls AppTest's installApps to build the same shadowed device. It then launches the activity
 * that the package manager reports as this app's launcher entry, so the manifest decides which
 * screen opens. It prints the title, the switch's text and state, and one line per row through
 * AppTest.row. Nothing is asserted, so the test fails only if a step throws, for example when no
 * launcher entry resolves.
 */
package com.abc.daocode.ahihi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;

import com.social.kika.messenger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the app in Robolectric on the tests' device and prints its main screen.
// Not in the default test run: mvn -q test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        new AppTest().installApps();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        Switch lockScreen = (Switch) screen.findViewById(R.id.switchLockScreen);
        System.out.println("== " + screen.getTitle() + "\n" + lockScreen.getText() + ": " + (lockScreen.isChecked() ? "on" : "off"));
        ListView list = (ListView) screen.findViewById(R.id.listApp);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println(" - " + AppTest.row(list, i));
        }
    }
}

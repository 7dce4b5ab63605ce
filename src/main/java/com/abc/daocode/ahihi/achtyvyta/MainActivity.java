/*
 * Builds the main screen on the list of launchable apps that MessApplication owns. Each row shows
 * the app's icon, its label and whether it is locked. A tap passes the item to
 * LockAppUtil.setupDialogPin, and its onFinish callback redraws the rows. The switch mirrors the
 * SERVICE_ENABLE preference and starts or stops LockScreenService when toggled. Every run of
 * onCreate also starts AppCheckService.
 */
package com.abc.daocode.ahihi.achtyvyta;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.abc.daocode.ahihi.iutybo.AppCheckService;
import com.abc.daocode.ahihi.iutybo.AppIconRequestHandler;
import com.abc.daocode.ahihi.iutybo.LockAppUtil;
import com.abc.daocode.ahihi.lausocorin.LockScreenService;
import com.abc.daocode.ahihi.moodau.AppOpenItem;
import com.social.kika.messenger.R;

// The main screen: the apps that can be locked, and the lock screen switch
public class MainActivity extends BaseActivity {

    /**
     * ArrayAdapter keeps the list reference it is given, so it wraps the same list instance that
     * AppCheckService and MessApplication read.
     */
    private ArrayAdapter<AppOpenItem> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adapter = new ArrayAdapter<AppOpenItem>(this, R.layout.item_app_open, getMessApplication().getListAppOpen()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when the ListView passes one. Otherwise it inflates a
                // new row with attachToRoot false, because the ListView adds the row itself.
                View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_app_open, parent, false);
                AppOpenItem item = getItem(position);
                // Loads the icon asynchronously through the shared Picasso, which resolves the
                // app-icon Uri with AppIconRequestHandler. On a recycled row, into() replaces the
                // earlier pending request for that ImageView.
                getMessApplication().getPicassoIconApp().load(AppIconRequestHandler.getUri(item.getPackageName()))
                        .into((ImageView) view.findViewById(R.id.imgAppIcon));
                ((TextView) view.findViewById(R.id.txtAppName)).setText(item.getName());
                ((TextView) view.findViewById(R.id.txtAppState)).setText(item.isLock() ? R.string.locked : R.string.unlocked);
                return view;
            }
        };
        ListView listApp = (ListView) findViewById(R.id.listApp);
        listApp.setAdapter(adapter);
        listApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // onFinish calls notifyDataSetChanged so the Locked/Unlocked label follows the
                // item's state after the dialog. onError leaves the list unchanged.
                LockAppUtil.setupDialogPin(MainActivity.this, adapter.getItem(position), new LockAppUtil.CallbackLockApp() {
                    @Override
                    public void onFinish() {
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError() {
                    }
                }, true);
            }
        });

        Switch switchLockScreen = (Switch) findViewById(R.id.switchLockScreen);
        // The state is set before the listener is attached, so restoring it does not fire
        // onCheckedChanged or start or stop the service.
        switchLockScreen.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(LockScreenService.SERVICE_ENABLE, false));
        switchLockScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is saved so that MessApplication.onCreate can restart the service in a
                // later process. apply() writes to disk asynchronously.
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean(LockScreenService.SERVICE_ENABLE, isChecked).apply();
                Intent intent = new Intent(MainActivity.this, LockScreenService.class);
                if (isChecked) {
                    startService(intent);
                } else {
                    stopService(intent);
                }
            }
        });

        // If the service is already running, startService only delivers another start command, so
        // reopening this screen does not create a second AppCheckService.
        startService(new Intent(this, AppCheckService.class));
    }
}

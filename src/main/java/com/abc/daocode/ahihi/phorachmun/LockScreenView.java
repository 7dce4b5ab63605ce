/*
 * Inflates the lock page and fills in the current time and date, using the device's time format
 * and long date format. A runtime receiver for the custom action refreshes both. It is registered
 * on the activity passed to onCreateView, so unregisterReceiverSetTime must be called on that same
 * activity, only after onCreateView and before the activity is destroyed.
 */
package com.abc.daocode.ahihi.phorachmun;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.social.kika.messenger.R;

import java.util.Date;

// The lock page: the time and the date, shown anew on each "update time app" broadcast
public class LockScreenView {

    private Activity activity;
    private TextView txtTime, txtDate;
    private BroadcastReceiver receiverSetTime;

    public View onCreateView(Activity activity) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.lock_screen_view, null);
        txtTime = (TextView) view.findViewById(R.id.txtTime);
        txtDate = (TextView) view.findViewById(R.id.txtDate);
        // Filled once immediately, so the page shows the time before any broadcast arrives.
        setTime();

        receiverSetTime = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setTime();
            }
        };
        activity.registerReceiver(receiverSetTime, new IntentFilter("update time app"));
        return view;
    }

    private void setTime() {
        Date now = new Date();
        txtTime.setText(DateFormat.getTimeFormat(activity).format(now));
        txtDate.setText(DateFormat.getLongDateFormat(activity).format(now));
    }

    public void unregisterReceiverSetTime() {
        activity.unregisterReceiver(receiverSetTime);
    }
}

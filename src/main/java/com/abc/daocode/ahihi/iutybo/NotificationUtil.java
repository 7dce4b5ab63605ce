/*
 * Builds the ongoing notification that opens MainActivity, and cancels notifications by id.
 */
package com.abc.daocode.ahihi.iutybo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.abc.daocode.ahihi.achtyvyta.MainActivity;
import com.social.kika.messenger.R;

public class NotificationUtil {
	public static final int ID_NOTIFICATION = 543098525;
	
	/**
	 * Only builds the notification; posting it is left to the caller, for example as a foreground
	 * notification.
	 */
	public static Notification showNotification(Context context, String title, String content) {
	    Notification.Builder builder = new Notification.Builder(context)
			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
			.setSmallIcon(R.mipmap.ic_launcher)
			.setContentTitle(title)
			.setContentText(content)
			.setPriority(Notification.PRIORITY_MAX);
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for MainActivity
		// on every call.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		
		// An ongoing notification cannot be swiped away, so hideNotification is the way to remove
		// it.
		builder.setOngoing(true);
	    return builder.build();
	}
	
	public static void hideNotification(Context context, int idNotification) {
	    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(idNotification);
	}
}

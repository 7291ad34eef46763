/*
 * Posts a single notification whose tap opens the Activity described by the Intent passed to show.
 * On Android O and later it first registers a low-importance channel without vibration or lights,
 * once per helper instance, then builds the notification on that same channel id. The
 * NotificationManager is looked up once and kept. Because the notification id is fixed, each call
 * replaces the notification already shown instead of adding another.
 */
package com.misaren.wordhelp.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.misaren.wordsautocheat.R;

public class NotificationHelper {

	private NotificationManager notificationManager;
	private boolean channelCreated = false;
	private Intent intent;

	/**
	 * Stores the intent first, since postNotification reads it from the field to build the
	 * PendingIntent.
	 */
	public void show(Context context, Intent intent) {
		this.intent = intent;

		postNotification(context, getNotificationManager(context));
	}

	public NotificationManager getNotificationManager(Context context) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notificationManager;
	}

	private void postNotification(Context context, NotificationManager notificationManager) {
		if (!channelCreated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The id of the channel.
			String id = "wac_channel_01";
			CharSequence name = context.getString(R.string.app_name);
			String description = "Switchback Notification";
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel mChannel = new NotificationChannel(id, name, importance);
			mChannel.setDescription(description);
			mChannel.enableVibration(false);
			mChannel.enableLights(false);

			// Register the channel with the system. You can't change the importance
			// or other notification behaviors after this.
			notificationManager.createNotificationChannel(mChannel);
			channelCreated = true;
		}

		String tickerText = context.getString(R.string.notification_ticker_text);
		String contentTitle = context.getString(R.string.app_name);
		String contentText = context.getString(R.string.notification_text);
		int icon = R.drawable.ic_stat_notify;
		long when = System.currentTimeMillis();

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// with those of the newest intent; FLAG_IMMUTABLE stops the receiver from altering it.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// This channel id must stay equal to the one registered above, or on Android O and later
		// the notification has no channel to post to.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "wac_channel_01");
		builder.setSmallIcon(icon)
				.setTicker(tickerText)
				.setWhen(when)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setContentIntent(pIntent)
				.setVibrate(null);

		// The fixed id makes each post replace the previous notification.
		notificationManager.notify(93989, builder.build());
	}
}

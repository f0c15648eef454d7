/*
 * Posts the daily streak notification when its broadcast arrives: onReceive loads the message by
 * resource name, ensures the "dailyStreak" channel exists through initChannels, then builds a
 * notification that opens AppActivity when tapped. The channel must exist before notify on Android
 * 8 and later, or the notification is not shown.
 */
package com.lorvirex.monsterhammer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Notification id passed to notify; AlarmReceiverGift uses the same number, so whichever posts
	 * later replaces the other if it is still showing.
	 */
	public int alarm_service_label = 27679;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Notification sound bundled as an app resource
		Uri soundUri = Uri.parse("android.resource://com.lorvirex.monsterhammer/" + R.raw.notif_sound);
		
		
		// Resolved by name at run time; if the string is absent, getIdentifier returns 0 and
		// getString throws, ending onReceive before anything is posted.
		String notif_string = context.getResources().getString(context.getResources().getIdentifier("DAILY_STREAK_NOTIF", "string", context.getPackageName() ));
		
		initChannels(context);
		
		// The builder's sound only applies before Android 8; from then on the channel's sound is
		// used instead.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "dailyStreak")
			.setSmallIcon(R.mipmap.notificon)
			.setContentTitle("Monster Hammer")
			.setContentText(notif_string)
			.setSound(soundUri);
		
		Intent intent_launch = new Intent(context, AppActivity.class);
		intent_launch.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent_launch, 0);
		mBuilder.setContentIntent(pendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(alarm_service_label, mBuilder.build());
	}
	
	public void initChannels(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		
		Uri soundUri = Uri.parse("android.resource://com.lorvirex.monsterhammer/" + R.raw.notif_sound);
		
		AudioAttributes audioAttributes = new AudioAttributes.Builder()
			.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			.setUsage(AudioAttributes.USAGE_ALARM)
			.build();
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel channel = new NotificationChannel("dailyStreak",
			"Daily Streak",
			NotificationManager.IMPORTANCE_DEFAULT);
		channel.setDescription("Receive alerts for daily streak rewards");
		channel.setSound(soundUri, audioAttributes);
		
		notificationManager.createNotificationChannel(channel);
		
	}
}

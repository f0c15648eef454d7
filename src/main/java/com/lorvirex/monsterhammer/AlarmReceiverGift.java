/*
 * Posts the free gift notification when its broadcast arrives, following the same steps as the
 * daily streak receiver but on the "freeGift" channel and with the FREE_GIFT_NOTIF text.
 * initChannels runs first so that on Android 8 and later the channel exists before notify names
 * it; tapping the notification brings AppActivity forward.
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

public class AlarmReceiverGift extends BroadcastReceiver {
	
	public int alarm_service_label = 27679;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		
		// Notification sound bundled as an app resource
		Uri soundUri = Uri.parse("android.resource://com.lorvirex.monsterhammer/" + R.raw.notif_sound);


		String notif_string = context.getResources().getString(context.getResources().getIdentifier("FREE_GIFT_NOTIF", "string", context.getPackageName() ));
		
		initChannels(context);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "freeGift")
			.setSmallIcon(R.mipmap.notificon)
			.setContentTitle("Monster Hammer")
			.setContentText(notif_string)
			.setSound(soundUri)
			;
		
		Intent intent_launch = new Intent(context, AppActivity.class);
		// SINGLE_TOP reuses the activity if it is already on top instead of stacking a second
		// copy.
		intent_launch.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent_launch, 0);
		mBuilder.setContentIntent(pendingIntent);

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(alarm_service_label, mBuilder.build());
	}
	
	public void initChannels(Context context) {
		// Channels exist only from Android 8 (API 26); earlier versions take the builder's sound
		// directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		
		Uri soundUri = Uri.parse("android.resource://com.lorvirex.monsterhammer/" + R.raw.notif_sound);
		
		AudioAttributes audioAttributes = new AudioAttributes.Builder()
			.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			.setUsage(AudioAttributes.USAGE_ALARM)
			.build();
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id must match the one passed to the builder above; creating a channel that already
		// exists does not add a second one.
		NotificationChannel channel = new NotificationChannel("freeGift",
			"Free Gifts",
			NotificationManager.IMPORTANCE_DEFAULT);
		channel.setDescription("Receive alerts for free gifts");
		channel.setSound(soundUri, audioAttributes);
		
		notificationManager.createNotificationChannel(channel);
		
	}
}

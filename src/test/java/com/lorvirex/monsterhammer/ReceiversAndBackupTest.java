/*
 * Checks the two reminder receivers and the backup agent under Robolectric. Both receivers are
 * expected to post under notification id 27679, so the second replaces the first and one
 * notification remains, each on its own channel with its own text, icon, tap target and
 * raw-resource sound. The backup test reads private fields of the platform's backup helper classes
 * to find the preferences file kept under the key prefs.
 */
package com.lorvirex.monsterhammer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReceiversAndBackupTest {

	@Test
	public void eachReceiverPostsItsReminderAndReplacesTheOther() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		new AlarmReceiver().onReceive(app, new Intent());
		assertReminder(notificationManager, "dailyStreak", R.string.DAILY_STREAK_NOTIF);
		new AlarmReceiverGift().onReceive(app, new Intent());
		assertReminder(notificationManager, "freeGift", R.string.FREE_GIFT_NOTIF);
	}

	private static void assertReminder(NotificationManager notificationManager, String channel, int text) {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(1, shadowOf(notificationManager).size());
		Notification notification = shadowOf(notificationManager).getNotification(27679);
		assertEquals(channel, notification.getChannelId());
		assertEquals(app.getString(text), notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.mipmap.notificon, notification.getSmallIcon().getResId());
		assertEquals(AppActivity.class.getName(),
			shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		Uri sound = notificationManager.getNotificationChannel(channel).getSound();
		Resources resources = app.getResources();
		int id = Integer.parseInt(sound.getLastPathSegment());
		assertEquals(app.getPackageName(), sound.getAuthority());
		assertEquals("raw", resources.getResourceTypeName(id));
		assertTrue(resources.openRawResource(id) != null);
	}

	@Test
	public void backupKeepsTheEnginePreferencesUnderPrefs() {
		GunFuBackup agent = Robolectric.buildBackupAgent(GunFuBackup.class).create().get();
		// mHelpers and mPrefGroups are private platform fields, so this reflection depends on the
		// Android classes that Robolectric ships keeping those names.
		Map<String, Object> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
		SharedPreferencesBackupHelper helper = (SharedPreferencesBackupHelper) helpers.get("prefs");
		String[] files = ReflectionHelpers.getField(helper, "mPrefGroups");
		assertEquals("Cocos2dxPrefsFile", String.join(",", files));
	}
}

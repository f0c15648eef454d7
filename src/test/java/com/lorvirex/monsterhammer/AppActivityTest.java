/*
 * Drives AppActivity under Robolectric and checks what it hands to IronSource, AppLovin, the alarm
 * and notification managers, the haptics of its GL view, its dialogs and the native game calls
 * that ShadowAppActivity records. Most tests begin with launch(), which polls the main looper
 * until IronSource.init has run, so assertions see a finished start-up. Waits on other threads go
 * through await, which gives up silently, so each wait is followed by its own assertion.
 * IronSource and AppLovin hold static state for the whole JVM, so a test that sets IronSource
 * flags clears them in a finally block.
 */
package com.lorvirex.monsterhammer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.HapticFeedbackConstants;

import com.applovin.sdk.AppLovinEventService;
import com.applovin.sdk.AppLovinSdk;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.model.Placement;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowView;

import rfc868.TimeServer;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	/** Launches the game as Android does and waits for the IronSource init of the background task. */
	private static ActivityController<AppActivity> launch() throws InterruptedException {
		// Cleared so that the wait below can only end on this launch's init, not on a key left
		// behind by an earlier test.
		IronSource.appKey = null;
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		await(() -> {
			// Idling on each poll runs whatever the app has posted to the main looper meanwhile,
			// so posted work is not held back during the wait.
			shadowOf(Looper.getMainLooper()).idle();
			return IronSource.appKey != null;
		});
		return controller;
	}

	/** Waits up to 5 s for what another thread does. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// 500 polls of 10 ms give the 5 s cap; on timeout it just returns, which is why every
		// caller asserts the condition again afterwards.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
	}

	/** Whether a java.util.Timer thread is still running. */
	private static boolean timerThreadAlive() {
		// java.util.Timer names its threads Timer-0, Timer-1 and so on, so this sees any timer
		// still running in the JVM, whoever made it.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().startsWith("Timer-"));
	}

	/**
	 * The shadow holds the recorded native calls and answers the reminder delays that a test sets
	 * on it.
	 */
	private static ShadowAppActivity nativeGame(Activity activity) {
		return Shadow.extract(activity);
	}

	@Test
	public void startInitialisesIronSourceWithTheFallbackUserId() throws Exception {
		ActivityController<AppActivity> controller = launch();
		AppActivity activity = controller.get();
		// getAdvertiserId returns null in IronSource here, so these are the values the app is
		// expected to use when it has no advertiser id.
		assertEquals("YOUR_IRONSOURCE_APP_KEY", IronSource.appKey);
		assertEquals("userId", IronSource.userId);
		assertSame(activity, IronSource.initActivity);
		assertSame(activity, IronSource.rewardedVideoListener);
		assertSame(activity, IronSource.interstitialListener);
		assertTrue(IronSource.trackNetworkState);
		assertSame(activity, IronSource.resumedActivity);
		// Pausing is expected to reach IronSource.onPause, which clears resumedActivity.
		controller.pause();
		assertEquals(null, IronSource.resumedActivity);
	}

	@Test
	public void leavingSetsAnAlarmForEachReminderInRange() throws Exception {
		ActivityController<AppActivity> controller = launch();
		ShadowAppActivity game = nativeGame(controller.get());
		AlarmManager alarmManager = (AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE);
		// 3600 s is expected to give a gift alarm, while 9999999 s (about 115 days) is expected to
		// be out of range and give none.
		game.freeGiftSeconds = 3600;
		game.dailyStreakSeconds = 9999999;
		// Read before stopping, so the expected trigger times are now plus each delay, within the
		// 5 s tolerance of assertAlarm.
		long now = System.currentTimeMillis();
		controller.pause().stop();
		List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertAlarm(alarms.get(0), AlarmReceiverGift.class, now + 3600 * 1000L);

		// After the restart a 60 s streak is in range, so two alarms are expected: streak at now +
		// 60000 ms listed first, gift still at now + 3600000 ms.
		game.dailyStreakSeconds = 60;
		controller.restart().stop();
		alarms = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals(2, alarms.size());
		assertAlarm(alarms.get(0), AlarmReceiver.class, now + 60 * 1000L);
		assertAlarm(alarms.get(1), AlarmReceiverGift.class, now + 3600 * 1000L);
	}

	/**
	 * Checks the wakeup type, the trigger time within 5000 ms and, by class name, the receiver
	 * that the PendingIntent starts.
	 */
	private static void assertAlarm(ScheduledAlarm alarm, Class<?> receiver, long at) {
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(at, alarm.getTriggerAtMs(), 5000);
		assertEquals(receiver.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void returningClearsPostedRemindersAboutASecondLater() throws Exception {
		// Built without resume, unlike launch(), so that a reminder can be posted before the
		// activity comes back.
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create().start();
		new AlarmReceiver().onReceive(controller.get(), new Intent());
		NotificationManager notificationManager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
		controller.resume();
		// Just after resume the reminder is still there; it is expected to go within the await
		// window, and the timer that removes it to end.
		assertEquals(1, shadowOf(notificationManager).size());
		await(() -> shadowOf(notificationManager).size() == 0);
		assertEquals(0, shadowOf(notificationManager).size());
		await(() -> !timerThreadAlive());
		assertFalse(timerThreadAlive());
	}

	@Test
	public void rewardedVideoReachesTheNativeGame() throws Exception {
		AppActivity activity = launch().get();
		// Both overloads end in IronSource.showRewardedVideo, which reports a show failure here,
		// so RVfailed is expected twice.
		AppActivity.showRV();
		AppActivity.showRV("Home");
		assertEquals(List.of("RVfailed", "RVfailed"), nativeGame(activity).calls);
	}

	@Test
	public void rewardIsGrantedOnceInEitherOrderAndAMissingRewardFails() throws Exception {
		AppActivity activity = launch().get();
		List<String> calls = nativeGame(activity).calls;
		// Reward then close, and close then reward, each must give exactly one watchedRV; after
		// 1.7 s no RVfailed may have joined them.
		activity.onRewardedVideoAdRewarded(new Placement("coins", 5));
		activity.onRewardedVideoAdClosed();
		activity.onRewardedVideoAdClosed();
		activity.onRewardedVideoAdRewarded(new Placement("gems", 1));
		Thread.sleep(1700);
		assertEquals(List.of("watchedRV coins", "watchedRV gems"), calls);

		calls.clear();
		activity.onRewardedVideoAdClosed();
		// A close with no reward must give nothing within the first second and then one RVfailed
		// once the timeout passes.
		Thread.sleep(1000);
		assertEquals(List.of(), calls);
		await(() -> !calls.isEmpty());
		assertEquals(List.of("RVfailed"), calls);

		// A reward later than the timeout is not granted, then or at the next ad's close.
		activity.onRewardedVideoAdRewarded(new Placement("late", 1));
		// A new ad starting must drop the late reward, so the following close and reward grant
		// only gems.
		activity.onRewardedVideoAdStarted();
		activity.onRewardedVideoAdClosed();
		activity.onRewardedVideoAdRewarded(new Placement("gems", 1));
		// Checked with no wait: a reward that arrives after its ad's close must reach the game on
		// the calling thread.
		assertEquals(List.of("RVfailed", "watchedRV gems"), calls);

		// The timeout of an earlier ad leaves a newer ad's timer and reward alone.
		calls.clear();
		activity.onRewardedVideoAdClosed();
		activity.onRewardedVideoAdStarted();
		// The first ad's close timer runs while the second ad starts and closes, so the awaited
		// RVfailed is the first ad's timeout, and gems 2 still goes to the second.
		Thread.sleep(700);
		activity.onRewardedVideoAdClosed();
		await(() -> !calls.isEmpty());
		activity.onRewardedVideoAdRewarded(new Placement("gems", 2));
		assertEquals(List.of("RVfailed", "watchedRV gems"), calls);
		// Every close timer must have finished once all rewards and timeouts are settled.
		await(() -> !timerThreadAlive());
		assertFalse(timerThreadAlive());
	}

	@Test
	public void cappedPlacementHasNoAdEvenWhenOneIsReady() {
		IronSource.rewardedVideoAvailable = true;
		IronSource.interstitialReady = true;
		// IronSource here treats any placement in this set as capped, for rewarded videos and
		// interstitials alike.
		IronSource.cappedPlacements.add("capped");
		try {
			// With no placement, or an uncapped one, the answer follows readiness alone.
			assertTrue(AppActivity.hasRV() && AppActivity.hasRV("free"));
			assertFalse(AppActivity.hasRV("capped"));
			assertTrue(AppActivity.hasInterstitial() && AppActivity.hasInterstitial("free"));
			assertFalse(AppActivity.hasInterstitial("capped"));
		} finally {
			// Reset so that later tests see no ad ready and nothing capped.
			IronSource.rewardedVideoAvailable = false;
			IronSource.interstitialReady = false;
			IronSource.cappedPlacements.clear();
		}
	}

	@Test
	public void interstitialReachesTheNativeGameAndReloadsWhenClosed() throws Exception {
		AppActivity activity = launch().get();
		// Read after launch so only this test's loads count: the explicit load plus the reload on
		// close give loads + 2.
		int loads = IronSource.interstitialLoads;
		AppActivity.loadInterstitial();
		AppActivity.showInterstitial();
		AppActivity.showInterstitial("Level");
		activity.onInterstitialAdClosed();
		assertEquals(loads + 2, IronSource.interstitialLoads);
		// Each show fails in IronSource here and is reported as interFailedToShow; the close is
		// reported as closedInterstitial.
		assertEquals(List.of("interFailedToShow", "interFailedToShow", "closedInterstitial"), nativeGame(activity).calls);
	}

	@Test
	public void networkTimeReachesTheNativeGame() throws Exception {
		List<String> calls = nativeGame(launch().get()).calls;
		// Port 37 is the RFC 868 port; try-with-resources closes the server once both results have
		// arrived or the wait gives up.
		try (TimeServer server = new TimeServer(37)) {
			AppActivity.checkInternetTime();
			AppActivity.saveInternetTime();
			await(() -> calls.size() == 2);
		}
		long now = System.currentTimeMillis() / 1000;
		assertEquals(2, calls.size());
		for (String call : calls) {
			String[] nameAndTime = call.split(" ");
			assertTrue(call, List.of("compareInternetTime", "saveInternetTime").contains(nameAndTime[0]));
			// Each time must be Unix seconds within 5 of now, so the app must take 2208988800 off
			// the 1900-based answer, e.g. 3900000000 becomes 1691011200.
			assertEquals(now, Long.parseLong(nameAndTime[1]), 5);
		}
		// The two names must differ, so each request reports once, in either order.
		assertFalse(calls.get(0).split(" ")[0].equals(calls.get(1).split(" ")[0]));
	}

	@Test
	public void noTimeServerMeansNoNativeCall() throws Exception {
		List<String> calls = nativeGame(launch().get()).calls;
		AppActivity.checkInternetTime();
		AppActivity.saveInternetTime();
		// With no server listening, the lookups must fail without calling the game; one second is
		// allowed for any stray call.
		Thread.sleep(1000);
		assertEquals(List.of(), calls);
	}

	@Test
	public void purchaseIsReportedOnceWithItsAmountAndCurrency() throws Exception {
		AppActivity activity = launch().get();
		AppLovinEventService events = AppLovinSdk.getInstance(activity).getEventService();
		Intent purchase = new Intent("purchase");
		// Only this RESULT_OK result for request 10001 is expected to be kept for reporting; the
		// 10002 result is not, so tx2 reports nothing.
		activity.onActivityResult(10001, Activity.RESULT_OK, purchase);
		// A null product and a zero price report nothing, and of the two valid tx calls only one
		// may report.
		AppActivity.recordIAPAnalytics("tx", null, "USD", 1.99f);
		AppActivity.recordIAPAnalytics("tx", "gems", "USD", 0f);
		AppActivity.recordIAPAnalytics("tx", "gems", "USD", 1.99f);
		AppActivity.recordIAPAnalytics("tx", "gems", "USD", 1.99f);
		activity.onActivityResult(10002, Activity.RESULT_OK, new Intent("other"));
		AppActivity.recordIAPAnalytics("tx2", "gems", "USD", 1.99f);
		assertEquals(List.of(purchase), events.purchaseIntents);
		// The float 1.99f must arrive as the string 1.99, together with its currency.
		assertEquals(List.of(Map.of("amount", "1.99", "currency", "USD")), events.purchaseParameters);
	}

	@Test
	@Config(qualifiers = "de")
	public void localisationUsesTheDeviceLanguageAndFallsBackToTheKey() throws Exception {
		AppActivity activity = launch().get();
		assertEquals("de", AppActivity.getLang());
		// A known key resolves to the de resource string of the same name; an unknown key comes
		// back unchanged.
		assertEquals(activity.getString(R.string.FREE_GIFT_NOTIF), AppActivity.getLocalisedString("FREE_GIFT_NOTIF"));
		assertEquals("NO_SUCH_KEY", AppActivity.getLocalisedString("NO_SUCH_KEY"));
	}

	@Test
	public void hapticsPlayOnTheGlSurfaceView() throws Exception {
		ShadowView view = shadowOf(launch().get().getGLSurfaceView());
		AppActivity.playLightHaptic();
		assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, view.lastHapticFeedbackPerformed());
		AppActivity.playHeavyHaptic();
		assertEquals(HapticFeedbackConstants.LONG_PRESS, view.lastHapticFeedbackPerformed());
		// Medium is expected to use KEYBOARD_TAP, the same constant as light.
		AppActivity.playMediumHaptic();
		assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, view.lastHapticFeedbackPerformed());
	}

	@Test
	public void ratePopupFromTheGameThreadOpensTheStorePageOrCloses() throws Exception {
		AppActivity activity = launch().get();
		AlertDialog rate = showRatePopup();
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store page is expected to be the market URI built from the app's package name.
		assertEquals("market://details?id=com.lorvirex.monsterhammer", store.getDataString());
		assertFalse(rate.isShowing());

		rate = showRatePopup();
		rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(rate.isShowing());
		// The negative button closes the dialog and starts no activity.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	private static AlertDialog showRatePopup() throws InterruptedException {
		// Called off the main thread, as the game would; join and then idle let the dialog that
		// the app posts to the main looper appear.
		Thread gameThread = new Thread(AppActivity::showInitialRatePopup);
		gameThread.start();
		gameThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void rewardDialogNamesTheReward() throws Exception {
		launch().get().showRewardDialog(new Placement("coins", 5));
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Reward given", dialog.getTitle().toString());
		// The message is expected to give the placement's amount and then its name: 5 and coins.
		assertEquals("Your reward is 5 coins", dialog.getMessage().toString());
	}
}

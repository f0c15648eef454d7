package com.lorvirex.monsterhammer;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.view.HapticFeedbackConstants;

import com.applovin.sdk.AppLovinEventService;
import com.applovin.sdk.AppLovinSdk;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.net.time.TimeTCPClient;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Single game activity that bridges the native engine to IronSource ads, local reminder alarms and
 * network time. The static methods are reached through the static 'me'.
 */
public class AppActivity extends Cocos2dxActivity implements RewardedVideoListener, InterstitialListener {

	/**
	 * Points to the latest created instance; every static method relies on it, so none may be
	 * called before onCreate.
	 */
	private static AppActivity me = null;

	//Tag for logs
	private final String TAG = "IronSourceActivity";

	//Ironsource app key
	private final String APP_KEY = "YOUR_IRONSOURCE_APP_KEY";

	//PlacementName for RV
	private Placement mPlacement;

	//Member for ids
	private final String FALLBACK_USER_ID = "userId";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			me = this;

			this.startIronSourceInitTask();

			IronSource.shouldTrackNetworkState(this, true);

			// Both senders use request code 0, but they target different receiver classes, so they
			// stay distinct PendingIntents.
			me.mAlarmSender = PendingIntent.getBroadcast(this,
				0, new Intent(me, AlarmReceiver.class),0);
			
			me.mAlarmSenderGift = PendingIntent.getBroadcast(this,
				0, new Intent(me, AlarmReceiverGift.class),0);

	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	private void startIronSourceInitTask() {
		AsyncTask<Void, Void, String> initSDK = new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... voids) {
				//Getting advertiser id and initializing IronSource SDK in background task
				return IronSource.getAdvertiserId(AppActivity.this);
			}

			// Runs on the main thread after the advertiser id lookup, so the SDK is always
			// initialised on the UI thread.
			protected void onPostExecute(String advertiserId){
				String userId = FALLBACK_USER_ID;
				// If no advertiser id is returned, every such user shares the same fixed fallback
				// id.
				if(!TextUtils.isEmpty(advertiserId)) {
					userId = advertiserId;
				}
				initIronSource(APP_KEY, userId);
			}

		};

		initSDK.execute();
	}

	//Initializing the IronSource SDK.
	//Including setting listeners and initializing AppKey and UserId
	private void initIronSource(String appKey, String userId) {
		//RewardedVideo Initialization
		IronSource.setRewardedVideoListener(this);

		//Interstitial Initialization
		IronSource.setInterstitialListener(this);

		IronSource.setUserId(userId);

		//Initializing AppKey and SDK
		IronSource.init(this, appKey);
	}

	public static String getLang(){
	  return Locale.getDefault().getLanguage();
	}

	public static String getLocalisedString(String a_key)
	{
		try
		{
			// On failure a_key is left unchanged, so the caller gets the key itself back as
			// visible text.
			a_key = getContext().getResources().getString(getContext().getResources().getIdentifier(a_key, "string", getContext().getPackageName() ));
		} catch( Exception ex ) {
			Log.d( "LOCAL", "Missing string: " + a_key );
		}

		return a_key;
	}

	public static void showInitialRatePopup() {
		// The game calls this from its own thread; dialogs are shown on the UI thread.
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(me);
				builder.setPositiveButton(
					"Rate",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							me.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + me.getPackageName())));
							dialog.dismiss();
						}
					});
				builder.setNegativeButton("Not now", null);

				builder.setTitle("Enjoying Monster Hammer?");
				builder.setMessage("If you like the game, please take a moment to rate it.");

				builder.create().show();
			}
		});
	}

	public static boolean hasRV() {
		return IronSource.isRewardedVideoAvailable();
	}

	public static boolean hasRV(String placement) {
		// A capped placement reports false even when a video is loaded.
		if (IronSource.isRewardedVideoPlacementCapped(placement))
		{
			return false;
		}

		return IronSource.isRewardedVideoAvailable();
	}

	public static void showRV() {
		IronSource.showRewardedVideo();
	}

	public static void showRV(String placementName) {
		IronSource.showRewardedVideo(placementName);
	}

	public static void loadInterstitial() {
		IronSource.loadInterstitial();
	}

	public static boolean hasInterstitial() {
		return IronSource.isInterstitialReady();
	}

	public static boolean hasInterstitial(String placement) {
		if (IronSource.isInterstitialPlacementCapped(placement)) {
			return false;
		}
		return IronSource.isInterstitialReady();
	}

	public static void showInterstitial() {
		IronSource.showInterstitial();
    }

	public static void showInterstitial(String placementName) {
		IronSource.showInterstitial(placementName);
	}

	@Override
	protected void onResume() {
			//IronSource SDK lifecycle methods
			super.onResume();
			IronSource.onResume(this);
			// The delay lets the activity finish resuming before posted reminders are cleared;
			// cancelAll also removes any other notifications from this app.
			cancelNotifsDelayed();

	}

	@Override
	protected void onPause() {
			//IronSource SDK lifecycle methods
			super.onPause();
			IronSource.onPause(this);
	}

	@Override
	public void onStop() {
			// Alarms are rescheduled each time the app leaves the foreground, using fresh timings
			// from the native engine.
			checkNotifsLocal();
			super.onStop();
	}

	public static void recordIAPAnalytics(String transactionID, String productID, String currencyCode, float amount) {
		// Incomplete or non-positive purchases are not reported.
		if (transactionID == null || productID == null || currencyCode == null || amount <= 0) {
			return;
		}

		AppLovinEventService eventService = AppLovinSdk.getInstance(me).getEventService();
		Map<String, String> parameters = new HashMap<>();
		parameters.put("amount", Float.toString(amount));
		parameters.put("currency", currencyCode);

		if (me.IAPintent != null) {
			eventService.trackInAppPurchase(me.IAPintent, parameters);
		}
		// Cleared after each report so one purchase result is never tracked twice.
		me.IAPintent = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only results for request code 10001 are kept as the purchase intent.
		if (requestCode == 10001) {
			IAPintent = data;
		}

		super.onActivityResult(requestCode,resultCode,data);
	}

	/**
	 * RV callbacks
	 */
	//Invoked when the video ad is opened.
	@Override
	public void onRewardedVideoAdOpened() {
	}

	//Invoked when the video ad is closed.

	boolean RVclosed = false;
	Timer adTimer = null;
	@Override
	public void onRewardedVideoAdClosed() {
		Log.d(TAG, "onRewardedVideoAdClosed");
		// The closed and rewarded callbacks can come in either order. The flag and mPlacement let
		// whichever comes second grant the reward exactly once.
		RVclosed = true;

		//Verify that RV was fully watched and give reward
		if (mPlacement != null) {
			watchedRV(mPlacement.getRewardName());
			mPlacement = null;
			if (adTimer != null) { adTimer.cancel(); }
			adTimer = null;
			RVclosed = false;

			return;
		} else {
			//If onRewardedVideoAdRewarded doesn't arrive within 1500 ms, report the video as failed
			adTimer = new Timer();
			final Timer timer = adTimer;
			adTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					// A newer ad may have replaced this timer; its state is left to it.
					if (adTimer == timer) {
						adTimer = null;
						RVclosed = false;
					}
					onRewardedVideoAdShowFailed(null);
				}
			}, 1500);
		}
	}

	//Invoked when there is a change in the ad availability status.
	@Override
	public void onRewardedVideoAvailabilityChanged(boolean available) {
	}

	//Invoked when the video ad starts playing.
	@Override
	public void onRewardedVideoAdStarted() { RVclosed = false; adTimer = null; mPlacement = null; }

	//Invoked when the video ad finishes playing.
	@Override
	public void onRewardedVideoAdEnded() {
	}

	//Invoked when the user completely watched the video ad.
	@Override
	public void onRewardedVideoAdRewarded(Placement placement) {
		mPlacement = placement;

		//This can arrive after onRewardedVideoAdClosed(), so we need to
		//check the state here
		if (RVclosed) {
			watchedRV(mPlacement.getRewardName());
			mPlacement = null;
			if (adTimer != null) { adTimer.cancel(); }
			adTimer = null;
			RVclosed = false;
			return;
		}
	}

	//Invoked when RV fails to show
	@Override
	public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
		RVfailed();
	}

	//Invoked when the end user clicked on the RewardedVideo ad
	@Override
	public void onRewardedVideoAdClicked(Placement placement) {
	}

	//Invoked when the interstitial ad is clicked.
	@Override
	public void onInterstitialAdClicked() {

	}

	//Invoked when the Interstitial is Ready to shown after load function is called
	@Override
	public void onInterstitialAdReady() {

	}

	//Invoked when Interstitial Ad Failed to load after calling load function.
	@Override
	public void onInterstitialAdLoadFailed(IronSourceError error) {

	}

	//Invoked when the Interstitial Ad Unit has opened
	@Override
	public void onInterstitialAdOpened() {

	}

	//Invoked when the interstitial ad closed and the user goes back to the application screen.
	@Override
	public void onInterstitialAdClosed() {

		// The next interstitial is loaded right away so one is ready for the next request.
		IronSource.loadInterstitial();
		closedInterstitial();
	}

	//Invoked when the ad was opened and shown successfully.
	@Override
	public void onInterstitialAdShowSucceeded() {

	}

	//Invoked when Interstitial ad failed to show.
	//@param error - An object which represents the reason of showInterstitial failure.
	@Override
	public void onInterstitialAdShowFailed(IronSourceError error) {
		interFailedToShow();
	}

	public void showRewardDialog(Placement placement){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(
			"ok",
			new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					dialog.dismiss();

				}
			});


		builder.setTitle("Reward given");
		builder.setMessage("Your reward is " + placement.getRewardAmount() + " " + placement.getRewardName());
		builder.setCancelable(false);




		builder.create().show();
	}

	public static void playLightHaptic(){
		me.getGLSurfaceView().performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
	}

	public static void playMediumHaptic(){
		me.getGLSurfaceView().performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
	}

	public static void playHeavyHaptic(){
		me.getGLSurfaceView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
	}

	long internetTimeCheck=0;
	long internetTimeToSave=0;
	Intent IAPintent=null;
	public static void checkInternetTime() throws Exception {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				TimeTCPClient client = new TimeTCPClient();
				try {
					// Set timeout of 60 seconds
					client.setDefaultTimeout(60000);
					// Connecting to time server
					client.connect("time.nist.gov");
					// Milliseconds are turned into whole epoch seconds, e.g. 1500000000123 ms
					// becomes 1500000000 s.
					double returnTime = client.getDate().getTime() * 0.001;
					me.internetTimeCheck = Double.valueOf(returnTime).longValue();// time in epoch format

					// Runs on the background thread; when the connection fails, the native side is
					// never called.
					me.compareInternetTime(me.internetTimeCheck);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						client.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Both time lookups use a new thread and a 60 s timeout so network waits never block the
		// game.
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	public static void saveInternetTime() throws Exception {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				TimeTCPClient client = new TimeTCPClient();
				try {
					// Set timeout of 60 seconds
					client.setDefaultTimeout(60000);
					// Connecting to time server
					client.connect("time.nist.gov");
					double returnTime = client.getDate().getTime() * 0.001;
					me.internetTimeToSave = Double.valueOf(returnTime).longValue();// time in epoch format

					me.saveInternetTime(me.internetTimeToSave);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						client.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	private PendingIntent mAlarmSender;
	private PendingIntent mAlarmSenderGift;
	public long timeUntilFreeGift = -1;
	public long timeUntilDailyStreak = -1;

	public void checkNotifsLocal() {
		me.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				me.timeUntilFreeGift = me.checkNotifsFreeGift();
				me.timeUntilDailyStreak = me.checkNotifsDailyStreak();

				me.startAlarm();
			}
		});
	}

	public static void startAlarm() {

		// Only positive values below 9999999 seconds are scheduled; zero, negative or -1 values
		// mean no alarm.
		if (me.timeUntilFreeGift > 0 && me.timeUntilFreeGift < 9999999) {
			Calendar c = Calendar.getInstance();
			// The cast to int is safe because of the upper bound checked above.
			c.add(Calendar.SECOND, (int) me.timeUntilFreeGift);

			long firstTime = c.getTimeInMillis();
			AlarmManager am=(AlarmManager)me.getSystemService(Context.ALARM_SERVICE);
			// A new set with the same PendingIntent replaces the earlier alarm, so rescheduling
			// does not add duplicates.
			am.set(AlarmManager.RTC_WAKEUP, firstTime, me.mAlarmSenderGift);
		}


		if (me.timeUntilDailyStreak > 0 && me.timeUntilDailyStreak < 9999999) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.SECOND, (int) me.timeUntilDailyStreak);

			long firstTime = c.getTimeInMillis();

			AlarmManager am=(AlarmManager)me.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, firstTime, me.mAlarmSender);
		}

	}

	public void cancelNotifsDelayed() {
		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			               @Override
			               public void run() {
				               me.cancelNotifs();
				               t.cancel();
			               }
		               },
			1000 //1 second delay
		);
	}
	public void cancelNotifs() {
		try
		{
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancelAll();
		} catch (Exception ex){
			//Failures are ignored
		}
	}

	private native void watchedRV(String rewardName);
	private native void RVfailed();
	private native void closedInterstitial();
	private native void interFailedToShow();

	private native void saveInternetTime(long x);
	private native void compareInternetTime(long x);
	private native long checkNotifsFreeGift();
	private native long checkNotifsDailyStreak();

}

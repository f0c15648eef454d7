package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the IronSource mediation SDK (an ad service, not rebuilt here). There is no ad
 * network behind it: no advertiser id, no ad ready and no placement capped unless a test sets
 * it so, and every show tells its listener that it failed. It keeps what it is handed.
 */
public class IronSource {

	public static String appKey;
	public static String userId;
	public static Activity initActivity;
	public static boolean trackNetworkState;
	public static Activity resumedActivity;
	public static RewardedVideoListener rewardedVideoListener;
	public static InterstitialListener interstitialListener;
	public static boolean rewardedVideoAvailable;
	public static boolean interstitialReady;
	public static int interstitialLoads;
	public static final Set<String> cappedPlacements = new HashSet<>();

	public static String getAdvertiserId(Context context) {
		return null;
	}

	public static void setRewardedVideoListener(RewardedVideoListener listener) {
		rewardedVideoListener = listener;
	}

	public static void setInterstitialListener(InterstitialListener listener) {
		interstitialListener = listener;
	}

	public static void setUserId(String id) {
		userId = id;
	}

	/**
	 * Init only records its arguments here, whereas IronSource starts its mediation with the app
	 * key.
	 */
	public static void init(Activity activity, String key) {
		initActivity = activity;
		appKey = key;
	}

	public static void shouldTrackNetworkState(Context context, boolean track) {
		trackNetworkState = track;
	}

	public static void onResume(Activity activity) {
		resumedActivity = activity;
	}

	public static void onPause(Activity activity) {
		resumedActivity = null;
	}

	public static boolean isRewardedVideoAvailable() {
		return rewardedVideoAvailable;
	}

	public static boolean isRewardedVideoPlacementCapped(String placement) {
		return cappedPlacements.contains(placement);
	}

	public static void showRewardedVideo() {
		rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError());
	}

	/**
	 * The placement is ignored here, whereas IronSource shows the ad of that placement.
	 */
	public static void showRewardedVideo(String placement) {
		showRewardedVideo();
	}

	public static void loadInterstitial() {
		// Only counts the call here, whereas IronSource requests an interstitial.
		interstitialLoads++;
	}

	public static boolean isInterstitialReady() {
		return interstitialReady;
	}

	public static boolean isInterstitialPlacementCapped(String placement) {
		return cappedPlacements.contains(placement);
	}

	public static void showInterstitial() {
		interstitialListener.onInterstitialAdShowFailed(new IronSourceError());
	}

	public static void showInterstitial(String placement) {
		showInterstitial();
	}
}

package com.lorvirex.monsterhammer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the native game library (C++, not in this repo) behind AppActivity's native
 * methods, as a Robolectric shadow: it records each call with its argument, and answers the
 * reminder delays that a test sets (-1: no reminder).
 */
@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {

	public final List<String> calls = new CopyOnWriteArrayList<>();
	public long freeGiftSeconds = -1;
	public long dailyStreakSeconds = -1;

	@Implementation
	protected void watchedRV(String rewardName) {
		calls.add("watchedRV " + rewardName);
	}

	@Implementation
	protected void RVfailed() {
		calls.add("RVfailed");
	}

	@Implementation
	protected void closedInterstitial() {
		calls.add("closedInterstitial");
	}

	@Implementation
	protected void interFailedToShow() {
		calls.add("interFailedToShow");
	}

	@Implementation
	protected void saveInternetTime(long x) {
		calls.add("saveInternetTime " + x);
	}

	@Implementation
	protected void compareInternetTime(long x) {
		calls.add("compareInternetTime " + x);
	}

	@Implementation
	protected long checkNotifsFreeGift() {
		return freeGiftSeconds;
	}

	@Implementation
	protected long checkNotifsDailyStreak() {
		return dailyStreakSeconds;
	}
}

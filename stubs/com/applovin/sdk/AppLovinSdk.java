package com.applovin.sdk;

import android.content.Context;

/** Stand-in for the AppLovin SDK (an ad and analytics service, not rebuilt here). */
public class AppLovinSdk {

	private static final AppLovinSdk instance = new AppLovinSdk();
	private final AppLovinEventService eventService = new AppLovinEventService();

	public static AppLovinSdk getInstance(Context context) {
		return instance;
	}

	public AppLovinEventService getEventService() {
		return eventService;
	}
}

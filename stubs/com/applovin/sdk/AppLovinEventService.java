package com.applovin.sdk;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for AppLovin's event service: it keeps each purchase it is handed, sending none. */
public class AppLovinEventService {

	public final List<Intent> purchaseIntents = new ArrayList<>();
	public final List<Map<String, String>> purchaseParameters = new ArrayList<>();

	public void trackInAppPurchase(Intent purchaseIntent, Map<String, String> parameters) {
		purchaseIntents.add(purchaseIntent);
		purchaseParameters.add(parameters);
	}
}

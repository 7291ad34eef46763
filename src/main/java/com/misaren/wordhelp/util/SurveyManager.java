/*
 * Holds the survey providers for one screen and picks one to show. loadProviders rebuilds the list
 * from consent and timing gates, after which hasAvailableSurvey and showBestSurvey ask each
 * provider whether it is ready.
 */
package com.misaren.wordhelp.util;

import android.app.Activity;

import com.misaren.wordhelp.RemoteConfig;

public class SurveyManager {
	private SurveyProvider[] providers = new SurveyProvider[0];
	private final SurveyProvider.SurveyProviderListener listener;

	public SurveyManager(SurveyProvider.SurveyProviderListener listener) {
		this.listener = listener;
	}

	/**
	 * Providers are created only when consent level 1 is met, the last offer is over a day old,
	 * and the first run is older than the remote install delay; an unset first run reads as 0 and
	 * so passes. Otherwise the list is emptied.
	 */
	public void loadProviders(Activity activity) {
		boolean enabled = AppPreferences.getInstance(activity).isConsentSatisfied(1)
			&& AppPreferences.getInstance(activity).getLastPollfishOffer() < System.currentTimeMillis() - 86400000L
			&& AppPreferences.getInstance(activity).getFirstRun() < System.currentTimeMillis() - RemoteConfig.installDelayMillis();

		if (enabled) {
			providers = new SurveyProvider[]{
					new SurvataSurveyProvider(activity, listener)
			};
		} else {
			providers = new SurveyProvider[0];
		}
	}

	public boolean hasAvailableSurvey() {
		for (SurveyProvider provider : providers) {
			if (provider.isAvailable()) {
				return true;
			}
		}
		return false;
	}

	public void showBestSurvey(Activity activity) {
		// Show the available provider with the highest priority
		SurveyProvider bestProvider = null;
		// Only a strictly greater priority wins, so on a tie the earlier provider stays; starting
		// at -1 means a provider needs priority 0 or more to be chosen.
		int bestPriority = -1;
		for (SurveyProvider provider : providers) {
			if (provider.isAvailable()) {
				if (bestPriority < provider.getPriority()) {
					bestPriority = provider.getPriority();
					bestProvider = provider;
				}
			}
		}
		if (bestProvider != null) {
			bestProvider.show(activity);
		}
	}
}

/*
 * Adapts an external survey client to SurveyProvider. The constructor starts an asynchronous
 * availability check, unless remote config disables surveys or any purchase exists, and the
 * callback sets the available flag and tells the listener. show clears that flag and maps the
 * client's result events onto the listener's callbacks.
 */
package com.misaren.wordhelp.util;

import android.app.Activity;

import com.talrora.Survey;
import com.talrora.SurveyData;
import com.misaren.wordhelp.RemoteConfig;
import com.misaren.wordhelp.billing.PurchaseManager;

import java.util.Date;

public class SurvataSurveyProvider implements SurveyProvider {
	private final Survey surveyClient;
	private final SurveyProviderListener listener;
	private boolean available;

	SurvataSurveyProvider(Activity activity, final SurveyProviderListener listener) {
		this.listener = listener;

		SurveyData surveyData = new SurveyData("YOUR_SURVATA_PUBLISHER_ID");
		// contentName gets the current date and time as text, so each provider instance sends its
		// own value.
		surveyData.contentName = new Date().toString();
		surveyClient = new Survey(surveyData);

		if (!RemoteConfig.isSurvataDisabled() && !PurchaseManager.isAnyPurchased()) {
			surveyClient.checkAvailability(activity, new Survey.AvailabilityListener() {
				@Override
				public void onAvailability(Survey.Availability availability) {
					available = availability == Survey.Availability.AVAILABILITY;
					// Remote config is checked again because it may have changed while the check
					// ran; the available flag is set either way.
					if (available && !RemoteConfig.isSurvataDisabled()) {
						listener.onSurveyAvailable(SurvataSurveyProvider.this);
					}
				}
			});
		}
	}

	@Override
	public int getPriority() {
		return RemoteConfig.survataWeight();
	}

	@Override
	public boolean isAvailable() {
		return available;
	}

	@Override
	public void show(Activity activity) {
		// Cleared before showing so hasAvailableSurvey stops offering this provider; only a new
		// instance runs another availability check.
		available = false;
		surveyClient.show(activity, new Survey.EventListener() {
			@Override
			public void onEvent(Survey.Event completionResult) {
				switch (completionResult) {
					case NO_SURVEY_AVAILABLE:
						listener.onNoSurvey(SurvataSurveyProvider.this);
						break;
					case NETWORK_NOT_AVAILABLE:
						listener.onNetworkUnavailable(SurvataSurveyProvider.this);
						break;
					// Both results count as earned credit, which is reported before completion;
					// any other event is ignored.
					case CREDIT_EARNED:
					case COMPLETED:
						listener.onCreditEarned(SurvataSurveyProvider.this);
						listener.onSurveyCompleted(SurvataSurveyProvider.this);
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public String getProviderName() {
		return "Survata";
	}
}

/*
 * Contract for one survey source: SurveyManager shows the available source with the highest
 * getPriority, and the source reports outcomes through SurveyProviderListener.
 */
package com.misaren.wordhelp.util;

import android.app.Activity;

public interface SurveyProvider {

	int getPriority();

	boolean isAvailable();

	void show(Activity activity);

	String getProviderName();

	interface SurveyProviderListener {
		void onSurveyAvailable(SurveyProvider provider);
		void onNetworkUnavailable(SurveyProvider provider);
		void onCreditEarned(SurveyProvider provider);
		void onSurveyCompleted(SurveyProvider provider);
		void onNoSurvey(SurveyProvider provider);
	}
}

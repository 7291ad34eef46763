/*
 * Wraps one private SharedPreferences store for app-wide settings behind typed getters and
 * setters, shared through one lazily created instance. Each setter writes with apply(), so the new
 * value is readable at once and reaches disk later. Settings where "never set" must differ from
 * false are read as TriState. Two methods combine several keys: shouldShowFeedbackNag updates a
 * stored counter on every call, and isConsentSatisfied reads the EEA flag and the stored consent
 * level together.
 */
package com.misaren.wordhelp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
	private static AppPreferences instance;
	private SharedPreferences prefs;

	/**
	 * UNDEFINED stands for a key that was never written; fromBoolean maps a null Boolean to it.
	 */
	public static enum TriState {
		TRUE, FALSE, UNDEFINED;

		public static TriState fromBoolean(Boolean state) {
			if (state == null) {
				return UNDEFINED;
			}
			return state ? TRUE : FALSE;
		}
	}

	/**
	 * The first caller's Context builds the instance; contexts passed on later calls are ignored.
	 */
	public static AppPreferences getInstance(Context ctx) {
		if (instance == null) {
			instance = new AppPreferences(ctx);
		}
		return instance;
	}

	private AppPreferences(Context ctx) {
		prefs = ctx.getSharedPreferences("com.misaren.wordsautocheat", Context.MODE_PRIVATE);
	}

	public boolean isSdClean() {
		return prefs.getBoolean("sd_clean", false);
	}

	public void setSdClean(boolean sdClean) {
		prefs.edit().putBoolean("sd_clean", sdClean).apply();
	}

	/**
	 * Tests the "firstrun" key, which is a different key from the "firstrun_2" one that
	 * getFirstRun and setFirstRun use.
	 */
	public boolean hasFirstRun() {
		return prefs.contains("firstrun");
	}

	public long getFirstRun() {
		return prefs.getLong("firstrun_2", 0);
	}

	public void setFirstRun(long now) {
		prefs.edit().putLong("firstrun_2", now).apply();
	}

	/**
	 * Each call with the nag enabled adds one to a stored counter. It returns true only once the
	 * counter reaches 6 and the recorded first run is more than two days old; a missing first run
	 * reads as Long.MAX_VALUE and so never qualifies. On a show the counter becomes -7, so
	 * starting from 0 the sixth call shows and the next show needs thirteen more calls.
	 */
	public boolean shouldShowFeedbackNag() {
		boolean show = prefs.getBoolean("feedback_nag", true);

		if (show) {
			int count = prefs.getInt("feedback_count", 0);
			count++;
			if (count >= 6 && prefs.getLong("firstrun_2", Long.MAX_VALUE) < System.currentTimeMillis() - 2 * 86400000L) {
				count = -7;
			} else {
				show = false;
			}

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("feedback_count", count);
			editor.apply();
		}
		return show;
	}

	public void setFeedbackNag(boolean enabled) {
		prefs.edit().putBoolean("feedback_nag", enabled).apply();
	}

	public TriState getDeleteOnScan() {
		if (!prefs.contains("delete_on_scan_2")) {
			return TriState.UNDEFINED;
		}
		return TriState.fromBoolean(prefs.getBoolean("delete_on_scan_2", false));
	}

	public void setDeleteOnScan(boolean deleteOnScan) {
		prefs.edit().putBoolean("delete_on_scan_2", deleteOnScan).apply();
	}

	public long getLastPollfishOffer() {
		return prefs.getLong("last_pollfish_offer", 0);
	}

	public void setLastPollfishOffer(long currentTimeMillis) {
		prefs.edit().putLong("last_pollfish_offer", currentTimeMillis).apply();
	}

	public String getSelectedLanguage() {
		return prefs.getString("selected_language", null);
	}

	public void setSelectedLanguage(String languageCode) {
		prefs.edit().putString("selected_language", languageCode).apply();
	}

	public TriState getInEea() {
		if (!prefs.contains("in_eea")) {
			return TriState.UNDEFINED;
		}
		return TriState.fromBoolean(prefs.getBoolean("in_eea", false));
	}

	public void setInEea(boolean inEea) {
		prefs.edit().putBoolean("in_eea", inEea).apply();
	}

	public boolean isPiConsentResponse() {
		return prefs.getBoolean("pi_consent_response", false);
	}

	public void setPiConsentResponse(boolean piConsentResponse) {
		prefs.edit().putBoolean("pi_consent_response", piConsentResponse).apply();
	}

	/**
	 * -1 means no consent is stored; setPiConsent removes the key for null or negative input,
	 * which brings this default back.
	 */
	public int getPiConsent() {
		return prefs.getInt("pi_consent", -1);
	}

	public void setPiConsent(Integer piConsent) {
		if (piConsent == null || piConsent < 0) {
			prefs.edit()
					.remove("pi_consent")
					.remove("pi_consent_date")
					.apply();
		} else {
			prefs.edit()
					.putInt("pi_consent", piConsent)
					.putLong("pi_consent_date", System.currentTimeMillis())
					.apply();
		}
	}

	/**
	 * True when the user is known to be outside the EEA, or when the stored level is at least the
	 * one asked for. With the EEA flag unset and no consent stored, -1 fails any level of 0 or
	 * more, for example level 1.
	 */
	public boolean isConsentSatisfied(int level) {
		return getInEea() == TriState.FALSE || getPiConsent() >= level;
	}
}

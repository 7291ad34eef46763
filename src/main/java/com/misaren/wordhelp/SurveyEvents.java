/*
 * Turns survey lifecycle calls into an event name plus a one-entry map keyed by source or provider
 * and passes them to track; track, initialize, flush, reset and logEvent have empty bodies, so no
 * event leaves this class.
 */
package com.misaren.wordhelp;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SurveyEvents {

    public static void initialize(Context context) {

    }

    public static void flush() {
    }

    public static void reset() {

    }

    /**
     * Presentation and start events carry the source key rather than the provider.
     */
    public static void optionPresented(String source) {
        Map<String, String> map = new HashMap<>();
        map.put("source", source);
        track("onSurveyOptionPresented", map);
    }

    public static void surveyStarted(String source) {
        Map<String, String> map = new HashMap<>();
        map.put("source", source);
        track("onSurveyStarted", map);
    }

    public static void surveyCompleted(String provider) {
        sendWithProvider("onSurveyCompleted", provider);
    }

    public static void surveyClosedAfterCompletion(String provider) {
        sendWithProvider("onSurveyClosedAfterCompletion", provider);
    }

    public static void surveyIneligible(String provider) {
        sendWithProvider("onSurveyIneligible", provider);
    }

    public static void surveyError(String provider) {
        sendWithProvider("onSurveyError", provider);
    }

    /**
     * Shared by the four provider events; a fresh map is built per call, so callers never share
     * state.
     */
    private static void sendWithProvider(String event, String provider) {
        Map<String, String> map = new HashMap<>();
        map.put("provider", provider);
        track(event, map);
    }

    private static void track(String event, Map<String, String> map) {
    }

    public static void logEvent(String tag, String value, String key) {

    }
}

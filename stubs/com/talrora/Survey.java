// Stand-in for the survey SDK's client (not served; its service is gone). It reports no survey and
// closes any survey with NO_SURVEY_AVAILABLE, unless a test sets availability or closingEvent.
// Answers arrive on the main thread, as the SDK's did.
package com.talrora;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Survey {
    /** What the availability check answers. */
    public enum Availability { AVAILABILITY, NOT_AVAILABLE, ERROR }

    public interface AvailabilityListener {
        void onAvailability(Availability availability);
    }

    /** How a shown survey ended. */
    public enum Event { COMPLETED, SKIPPED, CANCELED, CREDIT_EARNED, NETWORK_NOT_AVAILABLE, NO_SURVEY_AVAILABLE, ERROR }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static Availability availability = Availability.NOT_AVAILABLE;
    public static Event closingEvent = Event.NO_SURVEY_AVAILABLE;

    public Survey(SurveyData data) {
    }

    /** Checks whether a survey can be shown. */
    public void checkAvailability(Activity activity, final AvailabilityListener listener) {
        final Availability answer = availability;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAvailability(answer);
            }
        });
    }

    /** Shows a survey and reports how it closed. */
    public void show(Activity activity, final EventListener listener) {
        final Event answer = availability == Availability.AVAILABILITY ? closingEvent : Event.NO_SURVEY_AVAILABLE;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(answer);
            }
        });
    }
}

// Stand-in for the survey SDK's client (not served; its service is gone). It reports no survey and
// closes any survey with NO_SURVEY_AVAILABLE, unless a test sets availability or closingEvent.
// Answers arrive on the main thread, as the SDK's did.
package com.talrora;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class b_2 {
    /** What the availability check answers. */
    public enum a { AVAILABILITY, NOT_AVAILABLE, ERROR }

    public interface b {
        void a(a availability);
    }

    /** How a shown survey ended. */
    public enum d { COMPLETED, SKIPPED, CANCELED, CREDIT_EARNED, NETWORK_NOT_AVAILABLE, NO_SURVEY_AVAILABLE, ERROR }

    public interface e {
        void a(d result);
    }

    public static a availability = a.NOT_AVAILABLE;
    public static d closingEvent = d.NO_SURVEY_AVAILABLE;

    public b_2(SurveyData data) {
    }

    /** Checks whether a survey can be shown. */
    public void a(Activity activity, final b listener) {
        final a answer = availability;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(answer);
            }
        });
    }

    /** Shows a survey and reports how it closed. */
    public void a(Activity activity, final e listener) {
        final d answer = availability == a.AVAILABILITY ? closingEvent : d.NO_SURVEY_AVAILABLE;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(answer);
            }
        });
    }
}

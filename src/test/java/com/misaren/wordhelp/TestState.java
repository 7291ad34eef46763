package com.misaren.wordhelp;

import java.lang.reflect.Field;

/**
 * The app keeps state in static fields; Robolectric keeps them from one test to the next, so each
 * test starts by clearing them as a fresh process would have them.
 */
public final class TestState {
    /**
     * Each entry is a class name and one of its static fields. A Map field is emptied; any other
     * field is set back to false, 0 or null.
     */
    private static final String[][] STATICS = {
            {"com.misaren.wordhelp.util.AppPreferences", "instance"},
            {"com.misaren.wordhelp.dictionary.DictionaryManager", "currentLanguage"},
            {"com.misaren.wordhelp.dictionary.DictionaryManager", "lookup"},
            {"com.misaren.wordhelp.billing.PurchaseManager", "purchaseState"},
            {"com.misaren.wordhelp.billing.PurchaseManager", "legacyPurchaseState"},
            {"com.misaren.wordhelp.MainActivity", "upgradeGranted"},
            {"com.misaren.wordhelp.MainActivity", "screenSizeKnown"},
            {"com.misaren.wordhelp.about.BoardSearchController", "billingPending"},
            {"com.misaren.wordhelp.about.BoardSearchController", "restoreDone"},
            {"com.misaren.wordhelp.about.BoardSearchController", "suppressRestore"},
            {"com.misaren.wordhelp.billing.BillingActivity", "purchased"},
            {"com.misaren.wordhelp.RemoteConfig", "lastFetchTime"},
            {"com.misaren.wordhelp.WordsApplication", "gamePackageInstalled"},
            {"com.misaren.wordhelp.util.AdConsentManager", "config"},
            {"com.misaren.wordhelp.util.DefinitionFetcher", "cache"},
    };

    private TestState() {
    }

    public static void clear() throws Exception {
        // It keeps the notification service of the context it first showed with.
        WordsApplication.notifications = new com.misaren.wordhelp.util.NotificationHelper();
        for (String[] entry : STATICS) {
            // If a listed class or field is renamed or moved, every tearDown that calls this fails
            // with a reflection exception.
            Field field = Class.forName(entry[0]).getDeclaredField(entry[1]);
            field.setAccessible(true);
            Class<?> type = field.getType();
            // A Map field keeps its object and is only emptied, so anything holding that same map
            // sees it empty too.
            if (java.util.Map.class.isAssignableFrom(type)) {
                ((java.util.Map<?, ?>) field.get(null)).clear();
                continue;
            }
            // Only boolean and long primitives get a default here. A field of another primitive
            // type would make set(null) throw.
            field.set(null, type == boolean.class ? Boolean.FALSE : type == long.class ? Long.valueOf(0) : null);
        }
    }
}

/*
 * Keeps the active language and its WordLookup as shared static state: loadSavedLanguage restores
 * the stored choice, and setLanguage stores any change, swaps in a fresh lookup and starts its
 * background load.
 */
package com.misaren.wordhelp.dictionary;

import android.content.Context;

import com.misaren.wordhelp.util.AppPreferences;

public class DictionaryManager {
    public static WordLookup.Language currentLanguage;
    public static WordLookup lookup;

    public static void loadSavedLanguage(Context context) {
        String saved = AppPreferences.getInstance(context).getSelectedLanguage();
        setLanguage(context, WordLookup.Language.fromFileTag(saved));
    }

    public static boolean setLanguage(Context context, WordLookup.Language language) {
        boolean changed = language != currentLanguage;
        if (changed) {
            AppPreferences.getInstance(context).setSelectedLanguage(language.fileTag);
            currentLanguage = language;
            lookup = new WordLookup(language);
        }
        ensureLoaded(context);
        return changed;
    }

    public static void ensureLoaded(Context context) {
        // Needs lookup set by setLanguage first; the loading check stops a second load thread
        // while one runs.
        if (!lookup.isReady() && !lookup.loading) {
            lookup.load(context);
        }
    }
}

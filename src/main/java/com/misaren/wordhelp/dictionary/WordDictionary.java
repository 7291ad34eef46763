package com.misaren.wordhelp.dictionary;

/**
 * Word checks for the board scanner, against the dictionary of the chosen language.
 */
public class WordDictionary {
    /**
     * False while the dictionary is not loaded yet.
     */
    public static boolean isWord(char[] word) {
        // The field is read once, so the null check and both calls use the same lookup even if the
        // field changes.
        WordLookup lookup = DictionaryManager.lookup;
        return lookup != null && lookup.isReady() && lookup.isWord(word);
    }
}

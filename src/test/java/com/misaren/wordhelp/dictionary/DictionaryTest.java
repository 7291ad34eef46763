/*
 * Checks word lookup for the US and UK English lists loaded under Robolectric, and the language
 * switch in DictionaryManager. The second test reads and resets DictionaryManager's static lookup
 * and currentLanguage directly, and TestState.clear runs after each test.
 */
package com.misaren.wordhelp.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.misaren.wordhelp.TestState;
import com.misaren.wordhelp.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    @After
    public void tearDown() throws Exception {
        TestState.clear();
    }

    /**
     * Waits until the load succeeds or sets loadFailed, so a failed load ends the wait at once;
     * the second assert then fails the test unless the load succeeded.
     */
    static WordLookup ready(final WordLookup lookup) throws InterruptedException {
        assertTrue(Ui.await(() -> lookup.isReady() || lookup.loadFailed));
        assertTrue(lookup.isReady());
        return lookup;
    }

    @Test
    public void wordCheckFollowsEachLanguagesList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WordLookup us = new WordLookup(WordLookup.Language.EN_US);
        us.load(context);
        WordLookup uk = new WordLookup(WordLookup.Language.EN_UK);
        uk.load(context);
        ready(us);
        ready(uk);
        assertTrue(us.isWord("color".toCharArray()));
        assertFalse(us.isWord("colour".toCharArray()));
        assertTrue(uk.isWord("colour".toCharArray()));
        assertFalse(uk.isWord("color".toCharArray()));
        // One anagram key shared by several words, and words of the longest length
        assertTrue(us.isWord("stop".toCharArray()));
        assertTrue(us.isWord("pots".toCharArray()));
        // Has the same letters as stop and pots, so matching the anagram key alone is not enough.
        assertFalse(us.isWord("psot".toCharArray()));
        assertTrue(us.isWord("acquaintance".toCharArray()));
        // One letter longer than the longest word must not match.
        assertFalse(us.isWord("acquaintancex".toCharArray()));
    }

    @Test
    public void chosenLanguageLoadsItsListReportsTheChangeOnceAndIsRemembered() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(WordLookup.Language.EN_US, DictionaryManager.currentLanguage);

        assertTrue(DictionaryManager.setLanguage(context, WordLookup.Language.EN_UK));
        // Choosing the language already in use returns false, so only the first call reports a
        // change.
        assertFalse(DictionaryManager.setLanguage(context, WordLookup.Language.EN_UK));
        assertTrue(ready(DictionaryManager.lookup).isWord("colour".toCharArray()));

        // Clearing the field first shows that the language comes back from what setLanguage saved,
        // not from memory.
        DictionaryManager.currentLanguage = null;
        DictionaryManager.loadSavedLanguage(context);
        assertEquals(WordLookup.Language.EN_UK, DictionaryManager.currentLanguage);
    }
}

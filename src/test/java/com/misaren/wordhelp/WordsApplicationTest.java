/*
 * Checks the state WordsApplication sets up at start: the dictionary language read from
 * AppPreferences, the default remote-config values and no purchase. Calling onCreate again stands
 * in for the next process start and shows that a saved language is picked up.
 */
package com.misaren.wordhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.misaren.wordhelp.billing.PurchaseManager;
import com.misaren.wordhelp.dictionary.DictionaryManager;
import com.misaren.wordhelp.dictionary.WordLookup;
import com.misaren.wordhelp.util.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WordsApplicationTest {

    @After
    public void tearDown() throws Exception {
        TestState.clear();
    }

    @Test
    public void startUpRestoresLanguageAppliesConfigDefaultsAndIsNotPurchased() {
        // Robolectric has already created the application, so getInstance returns that same
        // object.
        WordsApplication app = (WordsApplication) RuntimeEnvironment.getApplication();
        assertSame(app, WordsApplication.getInstance());
        assertEquals(WordLookup.Language.EN_US, DictionaryManager.currentLanguage);
        assertNotNull(DictionaryManager.lookup);
        // 60 × 1000 = 60,000 ms is the install delay when no config has been fetched.
        assertEquals(60 * 1000, RemoteConfig.installDelayMillis());
        assertFalse(RemoteConfig.isSurvataDisabled());
        assertFalse(PurchaseManager.hasPurchase());
        assertFalse(PurchaseManager.isAnyPurchased());

        // The next start finds the language saved by this one.
        AppPreferences.getInstance(app).setSelectedLanguage("en_uk");
        // Re-running onCreate reads the saved "en_uk" back and switches the lookup language.
        app.onCreate();
        assertEquals(WordLookup.Language.EN_UK, DictionaryManager.currentLanguage);
    }
}

/*
 * Checks that PurchaseManager.init moves a purchase flag saved under the older, encrypted
 * preference key to the plain "pu" key and removes the old one.
 */
package com.misaren.wordhelp.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.misaren.wordhelp.TestState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    @After
    public void tearDown() throws Exception {
        TestState.clear();
    }

    @Test
    public void aPurchaseSavedUnderTheOldKeyIsMovedToTheNewOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The old key is made with a key derived through SHA1PRNG ("Crypto" provider).
        String oldKey = AesCipher.encrypt(AesCipher.getAndroidId(context), "awaf");
        assertTrue(oldKey.length() > 0);
        // Clearing the preferences first leaves the old key as the only purchase record.
        prefs.edit().clear().putBoolean(oldKey, true).commit();
        // Clearing the cached state makes init read the purchase from the preferences.
        PurchaseManager.purchaseState = null;

        // After init the purchase counts, the old entry is gone and the new key holds true.
        PurchaseManager.init(context);
        assertTrue(PurchaseManager.isPurchased());
        assertFalse(prefs.contains(oldKey));
        assertTrue(prefs.getBoolean("pu", false));
    }
}

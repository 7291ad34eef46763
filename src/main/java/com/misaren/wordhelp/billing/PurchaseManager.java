/*
 * Keeps the unlock state for two products, the current "awaf" and a legacy "alfp", in default
 * shared preferences. Their keys are made by AES-encrypting the product name with the device
 * identifier. init must run first, because every other method uses the prefs and key fields it
 * fills. Each state is cached in memory on first read or on a set. Each setter also updates
 * WordResultsAdapter's premium flag and raises BoardSearchController.billingPending.
 */
package com.misaren.wordhelp.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AndroidRuntimeException;

import com.misaren.wordhelp.about.BoardSearchController;
import com.misaren.wordhelp.util.WordResultsAdapter;

public abstract class PurchaseManager {

    public static SharedPreferences prefs;
    public static String purchaseKey;
    private static String legacyPurchaseKey;
    public static Context appContext;
    public static PurchaseState purchaseState;
    private static PurchaseState legacyPurchaseState;

    public enum PurchaseState {
        PURCHASED, NOT_PURCHASED
    }

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        PurchaseManager.appContext = context;
        // Migrate the purchase flag from the old key format once
        if (!prefs.getBoolean("pu", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            String key = hashedPrefKey("awaf", context);
            String encryptedKey = encryptedPrefKey("awaf", context);
            // Only an existing old-format entry is copied across. The "pu" marker is written
            // either way, so this branch runs only while the marker is absent.
            if (prefs.contains(key)) {
                editor.putBoolean(encryptedKey, prefs.getBoolean(key, false));
                editor.remove(key);
            }
            editor.putBoolean("pu", true);
            editor.commit();
            // Both branches end with the same encryptedPrefKey value.
            purchaseKey = encryptedKey;
        } else {
            purchaseKey = encryptedPrefKey("awaf", context);
        }
        legacyPurchaseKey = encryptedPrefKey("alfp", context);
    }

    public static void setLegacyPurchased(boolean purchased) {
        BoardSearchController.billingPending = true;
        // Premium here follows only the legacy flag, unlike setPurchased, which also ORs in the
        // legacy state.
        WordResultsAdapter.setPremium(purchased);
        if (purchased) {
            legacyPurchaseState = PurchaseState.PURCHASED;
        } else {
            legacyPurchaseState = PurchaseState.NOT_PURCHASED;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (purchased) {
            editor.putBoolean(legacyPurchaseKey, purchased);
        } else {
            // Clearing removes the entry rather than storing false, and reads treat a missing
            // entry as false.
            editor.remove(legacyPurchaseKey);
        }
        editor.commit();
    }

    public static void setPurchased(boolean purchased) {
        BoardSearchController.billingPending = true;
        // A user who owns only the legacy item keeps premium even when this item is cleared.
        WordResultsAdapter.setPremium(purchased || isLegacyPurchased());
        if (purchased) {
            BillingActivity.purchased = true;
            purchaseState = PurchaseState.PURCHASED;
        } else {
            purchaseState = PurchaseState.NOT_PURCHASED;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (purchased) {
            editor.putBoolean(purchaseKey, purchased);
        } else {
            editor.remove(purchaseKey);
        }
        editor.commit();
    }

    public static boolean isPurchased() {
        // Preferences are read only once. After that, only setPurchased changes the answer.
        if (purchaseState == null) {
            purchaseState = prefs.getBoolean(purchaseKey, false) ? PurchaseState.PURCHASED : PurchaseState.NOT_PURCHASED;
        }
        return purchaseState == PurchaseState.PURCHASED;
    }

    public static boolean hasPurchase() {
        return isPurchased();
    }

    private static boolean isLegacyPurchased() {
        if (legacyPurchaseState == null) {
            legacyPurchaseState = prefs.getBoolean(legacyPurchaseKey, false) ? PurchaseState.PURCHASED : PurchaseState.NOT_PURCHASED;
        }
        return legacyPurchaseState == PurchaseState.PURCHASED;            
    }

    public static boolean isAnyPurchased() {
        return isPurchased() || isLegacyPurchased();
    }

    private static String hashedPrefKey(String str, Context context) {
        try {
            // The seed-derived key path, used only to locate entries written in the old key
            // format.
            str = AesCipher.encrypt(AesCipher.getAndroidId(context), str);
        } catch (Exception exception) {
            exception.printStackTrace();
            str = "";
        }
        return str;
    }

    private static String encryptedPrefKey(String str, Context context) {
        try {
            str = AesCipher.encryptWithRawKey(AesCipher.getAndroidId(context), str);
        } catch (Exception exception) {
            exception.printStackTrace();
            // Unlike hashedPrefKey, a failure here ends the call with an exception, since the
            // current keys can't be derived without it.
            throw new AndroidRuntimeException("Could not encrypt preference key");
        }
        return str;
    }




}

/*
 * Loads one language's dictionary from four serialized raw resources on a background thread and
 * answers word checks against it. Each key is a word's letters, sorted and packed five bits per
 * letter into a long; keys is sorted within per-length ranges given by startIndex and endIndex,
 * where binary search finds a key's slot. A positive entry in values is the one encoded word for
 * that key; any other entry, negated, indexes multiValues, which lists the encoded words for that
 * key. Callers check isReady first, as load fills the arrays from another thread.
 */
package com.misaren.wordhelp.dictionary;

import android.content.Context;

import com.misaren.wordsautocheat.R;

import java.io.ObjectInputStream;
import java.util.Arrays;

/**
 * In-memory dictionary backed by binary-search arrays.
 * Supports multiple languages via the {@link Language} enum.
 */
public class WordLookup {

    public enum Language {
        EN_US("US English", "US", "en_us",
                R.raw.vals_us, R.raw.keys_us,
                R.raw.singlevalues_us, R.raw.multivalues_us,
                R.drawable.flag_us),
        EN_UK("UK English", "UK", "en_uk",
                R.raw.vals_uk, R.raw.keys_uk,
                R.raw.singlevalues_uk, R.raw.multivalues_uk,
                R.drawable.flag_uk);

        public final String displayName;
        public final String countryCode;
        final String fileTag;
        final int valsRes;
        final int keysRes;
        final int singleValuesRes;
        final int multiValuesRes;
        public final int flagRes;

        Language(String displayName, String countryCode, String fileTag,
                 int valsRes, int keysRes,
                 int singleValuesRes, int multiValuesRes,
                 int flagRes) {
            this.displayName = displayName;
            this.countryCode = countryCode;
            this.fileTag = fileTag;
            this.valsRes = valsRes;
            this.keysRes = keysRes;
            this.singleValuesRes = singleValuesRes;
            this.multiValuesRes = multiValuesRes;
            this.flagRes = flagRes;
        }

        /**
         * An unknown or null tag falls back to EN_US, so a missing preference still yields a
         * language.
         */
        public static Language fromFileTag(String tag) {
            for (Language l : values()) {
                if (l.fileTag.equals(tag)) return l;
            }
            return EN_US;
        }
    }

    private long[] keys;
    private long[] values;
    private long[][] multiValues;
    /**
     * Indexed by word length 0 to 12; each pair gives the inclusive range in keys for that length.
     */
    private final int[] startIndex = new int[13];
    private final int[] endIndex = new int[13];

    private final Language language;

    public volatile boolean loading = false;
    public volatile boolean loadFailed = false;

    public WordLookup(Language language) {
        this.language = language;
    }

    public void load(final Context ctx) {
        // Skips the work once keys hold data; loading is set on the calling thread before start,
        // so ensureLoaded starts no second thread meanwhile.
        if (keys == null || keys.length == 0) {
            loading = true;
            loadFailed = false;
            Thread t = new Thread() {
                public void run() {
                    try {
                        ObjectInputStream ois = new ObjectInputStream(
                                ctx.getResources().openRawResource(language.valsRes));
                        int[] starts = (int[]) ois.readObject();
                        // Only the first 13 entries are copied; a shorter array makes arraycopy
                        // throw, which ends in loadFailed.
                        System.arraycopy(starts, 0, startIndex, 0, startIndex.length);
                        int[] ends = (int[]) ois.readObject();
                        System.arraycopy(ends, 0, endIndex, 0, endIndex.length);
                        ois.close();

                        ois = new ObjectInputStream(
                                ctx.getResources().openRawResource(language.keysRes));
                        keys = (long[]) ois.readObject();
                        ois.close();

                        ois = new ObjectInputStream(
                                ctx.getResources().openRawResource(language.singleValuesRes));
                        values = (long[]) ois.readObject();
                        ois.close();

                        ois = new ObjectInputStream(
                                ctx.getResources().openRawResource(language.multiValuesRes));
                        multiValues = (long[][]) ois.readObject();
                        ois.close();

                        // Cleared only after all four arrays are set; on failure some arrays may
                        // stay null.
                        loading = false;
                    } catch (Exception e) {
                        loading = false;
                        loadFailed = true;
                        e.printStackTrace();
                    }
                }
            };
            t.start();
        }
    }

    public boolean isReady() {
        return !loading && keys != null && values != null && multiValues != null;
    }

    /**
     * Returns Long.MIN_VALUE when the key is absent; size must be 0 to 12 and key built from
     * sorted letters.
     */
    public long valueFor(long key, int size) {
        int index = findKey(size, key);
        if (index >= 0) return values[index];
        return Long.MIN_VALUE;
    }

    public long[] multiValuesAt(int index) {
        return multiValues[index];
    }

    /**
     * Finds the key of the sorted letters, then compares the real spelling against the one word or
     * the listed words stored for it.
     */
    public boolean isWord(char[] chars) {
        // Only lengths 0 to 12 have ranges.
        if (chars.length >= endIndex.length) return false;
        char[] sorted = sortedCopy(chars);
        long key = encodeLetters(sorted);
        int index = findKey(chars.length, key);
        if (index >= 0) {
            long v = values[index];
            if (v > 0L) {
                char[] dec = decodeLetters(v);
                return Arrays.equals(chars, dec);
            }
            long[] vs = multiValues[-(int) v];
            for (long encoded : vs) {
                char[] dec = decodeLetters(encoded);
                if (Arrays.equals(chars, dec)) return true;
            }
        }
        return false;
    }

    private int findKey(int size, long key) {
        int l = startIndex[size];
        int r = endIndex[size];
        while (l <= r) {
            // + binds before >>>, so this is (l + r) >>> 1; the unsigned shift keeps the midpoint
            // right even if l + r overflows int.
            int mid = l + r >>> 1;
            long midKey = keys[mid];
            if (midKey < key) {
                l = mid + 1;
            } else {
                // midKey is not below key here, so <= means equal.
                if (midKey <= key) return mid;
                r = mid - 1;
            }
        }
        return -1;
    }

    /**
     * Each letter becomes c - 95 in five bits, first letter lowest, so a is 2, z is 27 and a zero
     * group marks the end; abc gives 2 + 3*32 + 4*1024 = 4194.
     */
    private static long encodeLetters(char[] c) {
        long val = 0L;
        int loc = 0;
        for (int i = 0; i < c.length; i++) {
            long n = c[i] - 95;
            val |= n << loc;
            loc += 5;
        }
        return val;
    }

    private static char[] decodeLetters(long val) {
        char[] c = new char[12];
        int i = 0;
        int loc = 0;
        while (i < 12) {
            char n = (char) ((val >> loc & 31L) + 95L);
            // '_' comes from a zero group, which ends the word; at most 12 letters are read.
            if (n == '_') break;
            c[i] = n;
            i++;
            loc += 5;
        }
        char[] ret = new char[i];
        System.arraycopy(c, 0, ret, 0, i);
        return ret;
    }

    /**
     * Sorts the given array in place and returns it; sortedCopy leaves its argument unchanged.
     */
    public static char[] sortLetters(char[] chars) {
        Arrays.sort(chars);
        return chars;
    }

    public static char[] sortedCopy(char[] chars) {
        char[] result = new char[chars.length];
        System.arraycopy(chars, 0, result, 0, result.length);
        Arrays.sort(result);
        return result;
    }
}

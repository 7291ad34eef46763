/*
 * Turns short strings into hex-encoded AES ciphertext, keyed by a per-device identifier that is
 * read once from system settings. There are two keying paths. encrypt feeds a seed through a
 * SHA1PRNG-driven KeyGenerator. encryptWithRawKey pads or truncates the key string's UTF-8 bytes
 * to 16 bytes and uses them directly. Both end in aesEncrypt and then toHex, so the result is an
 * upper-case hex string twice as long as the ciphertext.
 */
package com.misaren.wordhelp.billing;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * Process-wide cache: once it is set, later calls to getAndroidId return it without consulting
     * their Context.
     */
    public static String androidId;

    public static String getAndroidId(Context context) {
        if (androidId == null) {
            androidId = Settings.System.getString(context.getContentResolver(), "android_id");
            // A null setting is replaced by a fixed constant, so callers always get a non-null key
            // string.
            if (androidId == null)
                androidId = "DEADBEEFDEADBEEFDEADBEAFDEADBEEFDEADBEEFDEADBEEFDEADAEEFDEADBEEF";
        }
        return androidId;
    }

    public static String encrypt(String seed, String text)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return toHex(aesEncrypt(deriveKey(seed.getBytes("UTF8")), text.getBytes("UTF8")));
    }

    public static String encryptWithRawKey(String key, String text)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte keyBytes[] = key.getBytes("UTF8");
        byte index;
        byte rawKey[];
        // Pad with 2s or truncate the key to 16 bytes
        if (keyBytes.length < 16) {
            rawKey = new byte[16];
            int i = keyBytes.length;
            for (index = 0; index < i; index++)
                rawKey[index] = keyBytes[index];

            // Example: the key "abc" gives the bytes 'a','b','c' followed by thirteen bytes of
            // value 2.
            for (; i < 16; i++)
                rawKey[i] = 2;

        } else {
            if (keyBytes.length > 16) {
                rawKey = new byte[16];
                for (index = 0; index < 16; index++)
                    rawKey[index] = keyBytes[index];

            } else {
                // A key of exactly 16 bytes, the AES-128 key size, is used unchanged.
                rawKey = keyBytes;
            }
        }
        return toHex(aesEncrypt(rawKey, text.getBytes("UTF8")));
    }

    private static byte[] deriveKey(byte[] seed) throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator keygenerator = KeyGenerator.getInstance("AES");
        Object rnd = Build.VERSION.SDK_INT >= 23
            ? SecureRandom.getInstance("SHA1PRNG", new CryptoProvider()) :
            Build.VERSION.SDK_INT >= 17 ?
                SecureRandom.getInstance("SHA1PRNG", "Crypto") :
                SecureRandom.getInstance("SHA1PRNG");

        ((SecureRandom) (rnd)).setSeed(seed);
        // The seed is applied before init, so the 128-bit key is drawn from the seeded generator.
        // Which provider supplies SHA1PRNG depends on the API level checked above.
        keygenerator.init(128, ((SecureRandom) (rnd)));
        return keygenerator.generateKey().getEncoded();
    }

    private static byte[] aesEncrypt(byte[] keyBytes, byte[] plainTextBytes) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec secretkeyspec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        // Mode 1 is Cipher.ENCRYPT_MODE. The bare "AES" name leaves mode and padding to the
        // provider's default.
        cipher.init(1, secretkeyspec);
        return cipher.doFinal(plainTextBytes);
    }

    public static String toHex(byte[] buf) {
        // Null input yields an empty string, the same result as an empty array.
        if (buf == null)
            return "";
        StringBuffer stringbuffer = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++)
            appendHex(stringbuffer, buf[i]);

        return stringbuffer.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        String s = "0123456789ABCDEF";
        // The shift sign-extends the byte, so the mask is what keeps the high nibble in 0..15. For
        // (byte)0xA7, -89 >> 4 is -6 and -6 & 0xf is 10, giving "A"; then 0xA7 & 0xf is 7, giving
        // "7".
        sb.append(s.charAt(b >> 4 & 0xf)).append(s.charAt(b & 0xf));
    }

}

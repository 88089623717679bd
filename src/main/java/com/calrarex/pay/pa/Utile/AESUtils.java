/*
 * encrypt and decrypt are inverses over one layout, AES in CBC mode with PKCS5 padding under one
 * fixed key. A fresh IV on every call means equal inputs give different hex each time, so stored
 * results can only be compared after decrypting.
 */
package com.calrarex.pay.pa.Utile;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption of the locally stored account data: a random IV is put before the cipher text,
 * and both are written as hex, so the result is plain text for preferences and files.
 */
public class AESUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "papa.pay.account".getBytes(UTF8);

    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            // 16 bytes is the AES block size, which CBC requires as its IV length.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(UTF8));
            byte[] all = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(body, 0, all, iv.length, body.length);
            StringBuilder sb = new StringBuilder(all.length * 2);
            for (byte b : all) {
                // Each byte becomes two lowercase hex digits, high nibble first; masking with 0xf
                // drops the sign, so byte -1 gives "ff" rather than a negative digit.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // Failures are wrapped as unchecked, so callers have no checked exception to handle; a
            // null input already returned null above.
            throw new IllegalStateException(e);
        }
    }

    /** Gives "" back for an empty text, and null for a text that is not one of encrypt's results. */
    public static String decrypt(String hex) {
        if (hex == null || hex.length() == 0) {
            return hex;
        }
        try {
            // An odd-length text drops its last digit; fewer than 32 digits leave under 16 bytes
            // for the IV, so the IvParameterSpec call below throws and the catch returns null.
            byte[] all = new byte[hex.length() / 2];
            for (int i = 0; i < all.length; i++) {
                // parseInt rejects a non-hex pair with NumberFormatException, which also ends in
                // the null below.
                all[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(all, 0, 16));
            // Bytes after the first 16 are the cipher text; a wrong key, changed text or bad
            // padding throws in doFinal.
            return new String(cipher.doFinal(all, 16, all.length - 16), UTF8);
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The random 16-byte IV
 * goes in front of the cipher text, and both travel as one hex string. encrypt builds that layout
 * through toHex, and decrypt splits it back apart, turning each half into bytes with hexToBytes.
 * generateKey supplies a random key for both. The caught crypto and encoding exceptions are logged
 * and turned into a null result or an empty key, so callers check the return value instead of
 * catching.
 */
package com.android.mms.util;

import android.text.TextUtils;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.SafeNumberParser;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds only static helpers and no fields; every Cipher and random source is created per call.
 */
public class AesCbcUtils {

    /**
     * Decrypts a hex string whose first 32 characters hold the IV.
     *
     * @param data      hex encoded IV followed by the hex encoded cipher text
     * @param secretkey AES key
     */
    public static String decrypt(String data, byte[] secretkey) {
        // 2 * 16 is the hex length of a 16-byte IV, so shorter input cannot even hold an IV. That
        // input, a null or empty text and a null or empty key all return null before any crypto
        // work.
        if (TextUtils.isEmpty(data) || secretkey == null || secretkey.length == 0
                || data.length() < 2 * 16) {
            return null;
        }
        try {
            SecretKeySpec keySpec = new SecretKeySpec(secretkey, "AES/PCBC/ISO10126Padding");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 32 hex characters become the IV and the rest is the cipher text; for
            // example, a 64-character input gives a 16-byte IV and 16 bytes of cipher text.
            String iv = data.substring(0, 2 * 16);
            IvParameterSpec ivSpec = new IvParameterSpec(hexToBytes(iv));
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // A wrong key or damaged data typically shows up here as BadPaddingException, which
            // ends in the null return below.
            byte[] result = cipher.doFinal(hexToBytes(data.substring(2 * 16)));
            // The bytes are read back as UTF-8, matching the encoding encrypt uses.
            return new String(result, "UTF-8");
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException
                | InvalidAlgorithmParameterException | IllegalBlockSizeException
                | BadPaddingException | UnsupportedEncodingException e) {
            CspLog.error("AescbcUtils", " aesDncrypt is exception");
        }
        return null;
    }

    /**
     * Encrypts with a random IV and returns the hex encoded IV followed by the hex encoded cipher text.
     *
     * @param data      plain text
     * @param secretkey AES key
     */
    public static String encrypt(String data, byte[] secretkey) {
        if (data == null) {
            return null;
        }
        String result = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(secretkey, "AES/PCBC/ISO10126Padding");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A fresh random IV on each call makes two encryptions of the same text differ; the IV
            // is not secret and travels with the result.
            SecureRandom random = new SecureRandom();
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encryptData = cipher.doFinal(data.getBytes("UTF-8"));
            // The IV hex comes first so decrypt can take exactly the first 32 characters. For
            // example, a 5-character ASCII text pads to one 16-byte block, giving 32 + 32 = 64 hex
            // characters.
            result = toHex(iv) + toHex(encryptData);
        } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException
                | NoSuchPaddingException | BadPaddingException | UnsupportedEncodingException
                | IllegalBlockSizeException e) {
            CspLog.error("AescbcUtils", " aesEncrypt is exception");
        }
        // Still null if one of the listed exceptions was caught.
        return result;
    }

    /*
     * Generates a random AES key.
     */
    public static byte[] generateKey() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            // No key size is passed, so the length is the provider's default.
            keyGenerator.init(new SecureRandom());
            SecretKey secretKey = keyGenerator.generateKey();
            return secretKey.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            CspLog.error("AescbcUtils", " AESSecureKey is exception");
            // An empty key makes decrypt return null at once, since it rejects zero-length keys.
            return new byte[0];
        }
    }

    /**
     * Turns each byte into two uppercase hex digits, masking with 0xFF so negative bytes read as
     * 128 to 255; for example, byte -1 gives FF and byte 10 gives a, padded to 0A.
     */
    private static String toHex(byte[] data) {
        final StringBuffer result = new StringBuffer(16);
        for (int pos = 0; pos < data.length; pos++) {
            String hexString = Integer.toHexString((0xFF & data[pos]));
            if (hexString.length() == 1) {
                hexString = "0" + hexString;
            }
            if (!TextUtils.isEmpty(hexString)) {
                result.append(hexString.toUpperCase(Locale.getDefault()));
            }
        }
        return result.toString();
    }

    /**
     * Reads two hex digits per byte as high * 16 + low; for example, "1F" gives 1 * 16 + 15 = 31.
     * The length / 2 sizing drops an odd trailing character.
     */
    private static byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        if (len < 1) {
            return new byte[0];
        } else {
            byte[] bytes = new byte[hexString.length() / 2];
            int i = 0;
            while (i < hexString.length() / 2) {
                try {
                    int high =
                            SafeNumberParser.parseIntWithRadixOrThrow(
                                    hexString.substring(i * 2, i * 2 + 1), 16);
                    int low =
                            SafeNumberParser.parseIntWithRadixOrThrow(
                                    hexString.substring(i * 2 + 1, i * 2 + 2), 16);
                    bytes[i] = (byte) (high * 16 + low);
                    i++;
                } catch (IllegalArgumentException e) {
                    CspLog.error("AescbcUtils", "parseHexStr2Byte has exception.");
                    return bytes;
                }
            }
            return bytes;
        }
    }
}

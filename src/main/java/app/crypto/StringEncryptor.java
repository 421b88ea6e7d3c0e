/*
 * Encrypts and decrypts strings with an AES key kept in the Android Keystore under a fixed alias,
 * which getOrCreateKey creates on first use and reuses afterwards. encrypt produces "<n>|<Base64
 * IV><Base64 cipher text>", where n is the length of the Base64 IV. decrypt splits that header
 * with splitHeader, decodes the IV, fetches the same key and hands off to decryptWithKey. On
 * failure encrypt returns its input unchanged, while decrypt returns an empty string.
 */
package app.crypto;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import com.hihonor.cspcommon.CspLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class StringEncryptor {
    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";

    private static final String KEY_ALIAS = "mms_key";

    private static final String MMS = "Encryptor";

    private static final String PADDING_TYPE = "AES/CBC/PKCS7Padding";

    private static final String UTF8 = "UTF-8";

    // Splits "<ivLength>|<iv><cipherText>" into the IV part and the cipher text part.
    private static String[] splitHeader(String text) throws IllegalArgumentException {
        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException();
        }
        int pos = text.indexOf("|");
        if (pos == -1) {
            CspLog.d(MMS, "get header len fail!");
            throw new IllegalArgumentException();
        }
        String lenStr = text.substring(0, pos);
        int len;
        try {
            len = Integer.parseInt(lenStr);
        } catch (NumberFormatException e) {
            CspLog.d(MMS, "IllegalArgumentException occured, parse header len fail!");
            throw new IllegalArgumentException();
        }
        // Keeps both substring calls in range: len may use up all of the remaining text, which
        // leaves an empty cipher text part. Example: with "25|" and a 16-byte IV, pos is 2, so len
        // 25 needs at least 25 characters after the bar.
        if (len < 0 || len > text.length() - pos - 1) {
            CspLog.d(MMS, "header len out of range!");
            throw new IllegalArgumentException();
        }

        String[] result = new String[2];
        result[0] = text.substring(pos + 1, pos + 1 + len);
        result[1] = text.substring(pos + 1 + len);
        return result;
    }

    /**
     * Returns null if any keystore or generation step throws, so every caller must null-check the
     * result.
     */
    private static SecretKey getOrCreateKey() {
        SecretKey secretKey = null;
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
            // A Keystore instance must be loaded before use; the Android Keystore takes a null
            // parameter here.
            keyStore.load(null);
            Key key = keyStore.getKey(KEY_ALIAS, null);
            // An entry that is missing or is not a secret key leaves secretKey null, which leads
            // to a new key being generated under the same alias.
            if (key instanceof SecretKey) {
                secretKey = (SecretKey) key;
            }
            if (secretKey == null) {
                KeyGenerator keyGenerator = KeyGenerator
                        .getInstance("AES", ANDROID_KEYSTORE);
                // The block mode and padding set here must match PADDING_TYPE, or the Keystore
                // refuses to initialise the cipher with this key.
                keyGenerator.init(
                        new KeyGenParameterSpec.Builder(KEY_ALIAS,
                                KeyProperties.PURPOSE_ENCRYPT
                                        | KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes("CBC")
                                .setEncryptionPaddings("PKCS7Padding")
                                .build());
                secretKey = keyGenerator.generateKey();
            }
        } catch (NoSuchAlgorithmException e) {
            CspLog.d(MMS, "NoSuchAlgorithmException occured, get key failed");
        } catch (KeyStoreException e) {
            CspLog.d(MMS, "KeyStoreException occured, get key failed");
        } catch (IOException e) {
            CspLog.d(MMS, "IOException occured, get key failed");
        } catch (CertificateException e) {
            CspLog.d(MMS, "CertificateException occured, get key failed");
        } catch (UnrecoverableEntryException e) {
            CspLog.d(MMS, "UnrecoverableEntryException occured, get key failed");
        } catch (NoSuchProviderException e) {
            CspLog.d(MMS, "NoSuchProviderException occured, get key failed");
        } catch (InvalidAlgorithmParameterException e) {
            CspLog.d(MMS, "InvalidAlgorithmParameterException occured, get key failed");
        } catch (ProviderException e) {
            CspLog.d(MMS, "ProviderException occured, get key failed");
        } catch (Exception e) {
            CspLog.d(MMS, "Exception, get key failed");
        }
        return secretKey;
    }

    public static String encrypt(String strToEncrypt) {
        // Null and empty strings are returned as given, so decrypt never sees an encrypted empty
        // string.
        if (TextUtils.isEmpty(strToEncrypt)) {
            return strToEncrypt;
        }
        SecretKey secretKey = getOrCreateKey();
        if (secretKey == null) {
            return strToEncrypt;
        }
        try {
            Cipher cipher = Cipher.getInstance(PADDING_TYPE);
            // No IV is passed, so the cipher makes a random one; getIV reads it back below so that
            // it can be stored with the output.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] values = cipher.doFinal(strToEncrypt.getBytes(UTF8));
            // Base64.DEFAULT ends the text with a newline, so the encoded parts can contain line
            // breaks.
            strToEncrypt = new String(Base64.encode(values, Base64.DEFAULT),
                    UTF8);
            byte[] iv = cipher.getIV();
            String ivStr;
            ivStr = new String(Base64.encode(iv, Base64.DEFAULT), UTF8);
            // The length prefix marks where the IV ends. Example: a 16-byte IV encodes to 24
            // characters plus a newline, giving the header "25|".
            StringBuffer t = new StringBuffer(String.valueOf(ivStr.length())).append(
                    "|").append(ivStr).append(strToEncrypt);
            strToEncrypt = t.toString();
        } catch (NoSuchAlgorithmException e) {
            CspLog.d(MMS, "NoSuchAlgorithmException occurred");
        } catch (NoSuchPaddingException e) {
            CspLog.d(MMS, "NoSuchPaddingException occurred");
        } catch (InvalidKeyException e) {
            CspLog.d(MMS, "InvalidKeyException occurred");
        } catch (UnsupportedEncodingException e) {
            CspLog.d(MMS, "UnsupportedEncodingException occurred");
        } catch (IllegalBlockSizeException e) {
            CspLog.d(MMS, "IllegalBlockSizeException occurred");
        } catch (BadPaddingException e) {
            CspLog.d(MMS, "BadPaddingException occurred");
        } catch (Exception e) {
            CspLog.d(MMS, "Exception occurred");
        }

        return strToEncrypt;
    }

    public static String decrypt(String strToDecrypt) {
        if (TextUtils.isEmpty(strToDecrypt)) {
            return strToDecrypt;
        }

        String[] temp;
        try {
            temp = splitHeader(strToDecrypt);
        } catch (IllegalArgumentException e) {
            // A missing bar, a non-numeric length or an out-of-range length all give an empty
            // result.
            return "";
        }

        String ivStr = temp[0];
        String keyStr = temp[1];

        byte[] iv = null;
        try {
            // Malformed Base64 throws IllegalArgumentException and leaves iv null.
            iv = Base64.decode(ivStr.getBytes(UTF8), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            CspLog.d(MMS, "UnsupportedEncodingException occurred");
        } catch (IllegalArgumentException e) {
            CspLog.d(MMS, "IllegalArgumentException occurred");
        }
        // Checks ivStr as well as iv because an empty IV text such as "0|..." decodes to an empty
        // array rather than null.
        if (TextUtils.isEmpty(ivStr) || (iv == null)) {
            CspLog.d(MMS, "generate value is null!");
            return "";
        }

        SecretKey secretKey = getOrCreateKey();
        if (secretKey == null) {
            return "";
        } else {
            // The same alias is used, so this key matches the one encrypt used, as long as the
            // entry still exists.
            return decryptWithKey(keyStr, iv, secretKey);
        }
    }

    private static String decryptWithKey(String keyStr, byte[] iv, SecretKey secretKey) {
        try {
            Cipher cipher = Cipher.getInstance(PADDING_TYPE);
            // The IV must be the one stored by encrypt. A wrong IV, wrong key or altered cipher
            // text usually ends in BadPaddingException and an empty result.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] keyValue = Base64.decode(keyStr.getBytes(UTF8), Base64.DEFAULT);
            byte[] original = cipher.doFinal(keyValue);
            return new String(original, UTF8);
        } catch (NoSuchAlgorithmException e) {
            CspLog.d(MMS, "NoSuchAlgorithmException occurred, get result failed");
        } catch (NoSuchPaddingException e) {
            CspLog.d(MMS, "NoSuchPaddingException occurred, get result failed");
        } catch (InvalidKeyException e) {
            CspLog.d(MMS, "InvalidKeyException occurred, get result failed");
        } catch (InvalidAlgorithmParameterException e) {
            CspLog.d(MMS, "InvalidAlgorithmParameterException occurred, get result failed");
        } catch (UnsupportedEncodingException e) {
            CspLog.d(MMS, "UnsupportedEncodingException occurred, get result failed");
        } catch (IllegalBlockSizeException e) {
            CspLog.d(MMS, "IllegalBlockSizeException occurred, get result failed");
        } catch (BadPaddingException e) {
            CspLog.d(MMS, "BadPaddingException occurred, get result failed");
        } catch (Exception e) {
            CspLog.d(MMS, "Exception occurred, get result failed");
        }
        // Reached only after an exception, so an empty string means failure. A successful
        // decryption is never empty, because encrypt does not encrypt empty input.
        return "";
    }
}

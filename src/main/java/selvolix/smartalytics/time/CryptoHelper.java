/*
 * Hybrid encryption for outgoing text: initKeys loads an RSA public key from a raw resource,
 * generates a fresh 128-bit AES key, wraps that key with RSA into a KeyRecord, and keeps an AES
 * cipher that encrypt uses for the data. initKeys must run before encrypt, getSecretId or
 * getKeyRecord; until it succeeds, encrypt returns null and isReady is false. All state is static
 * and shared by every caller. digestHex stands apart from the keys and turns a hash into
 * colon-separated hex.
 */
package selvolix.smartalytics.time;

import android.util.Base64;

import selvolix.smartalytics.config.ConfigIds;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tool.models.data.KeyRecord;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class CryptoHelper {

    public static final String TRANSFORMATION = String.format("%s/%s/%s", "RSA", "ECB", "PKCS1Padding");
    public static final Charset charset = Charset.forName("utf-8");

    /**
     * Set by initKeys once the public key has loaded; encrypt checks it for null before locking on
     * it.
     */
    private static Cipher rsaCipher;

    private static Cipher aesCipher;
    /**
     * Holds the Base64 of the AES key encrypted with the RSA public key; every initKeys call
     * replaces it with a new key.
     */
    private static KeyRecord keyRecord;

    public static String encrypt(String clearText) {
        // the data is encrypted with the session AES key; the RSA cipher serves as the lock
        if (rsaCipher != null) {
            synchronized (rsaCipher) {
                try {
                    // Base64 with NO_WRAP emits no line breaks, so the ciphertext stays on one
                    // line of text.
                    return Base64.encodeToString(aesCipher.doFinal(clearText.getBytes(charset)), Base64.NO_WRAP);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        }

        return null;
    }

    public static long getSecretId() {
        // Throws NullPointerException if initKeys has not yet produced a key record.
        return keyRecord.getSecretId();
    }

    public static void initKeys() {
        try {
            InputStream inputStream = Session.getResources().openRawResource(ConfigIds.public_key);

            int size = inputStream.available();
            byte[] publicKeyBytes = new byte[size];
            inputStream.read(publicKeyBytes);
            inputStream.close();
            Logger2.logAt("execution", "read RSA public key, size=" + size, (byte) 2);

            X509EncodedKeySpec encodedKeySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey rsaPublicKey = keyFactory.generatePublic(encodedKeySpec);

            rsaCipher = Cipher.getInstance(TRANSFORMATION);
            rsaCipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);

            // generate a session secret
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(128);

            SecretKey secretKey = keyGen.generateKey();

            byte[] encoded = secretKey.getEncoded();
            String encodedKey = Base64.encodeToString(rsaCipher.doFinal(encoded), Base64.NO_WRAP);
            keyRecord = new KeyRecord(encodedKey);

            aesCipher = Cipher.getInstance("AES");
            // Set last, so isReady turns true only after every earlier step has succeeded.
            aesCipher.init(Cipher.ENCRYPT_MODE, secretKey);
        } catch (Exception ex) {
            // Failures are logged, not thrown; callers find out through isReady or a null from
            // encrypt.
            Logger2.logException("NO_CIPHER", ex, (byte) 4);
        }
    }

    public static boolean isReady() {
        return aesCipher != null;
    }

    public static KeyRecord getKeyRecord() {
        return keyRecord;
    }

    public static String digestHex(String algorithm, byte[] data) {
        StringBuilder hex = new StringBuilder();

        try {
            MessageDigest sha1Digest = MessageDigest.getInstance(algorithm);
            byte[] digestBytes = sha1Digest.digest(data);
            for (byte b : digestBytes) {
                // Each byte becomes two lowercase hex digits and a colon, so bytes 0xAB, 0x01 give
                // "ab:01" once the trailing colon is removed.
                hex.append(String.format("%02x", b)).append(':');
            }
            if (hex.length() > 1) {
                hex.deleteCharAt(hex.length() - 1);
            }
        } catch (Exception ex) {
            // An unknown algorithm name lands here, and the method returns an empty string.
            ex.printStackTrace();
        }

        return hex.toString();
    }
}

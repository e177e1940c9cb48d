/*
 * Derives an AES key from a password and uses it to turn strings into Base64 ciphertext and back.
 * The constructor hashes the password, creates the cipher and key, and fixes one IV that encrypt
 * and decrypt both reuse. Every call re-initialises the shared Cipher under a lock, and all text
 * is handled as UTF-8.
 */
package cn.bridabex.vehicle.http;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {
    private final Cipher cipher;
    private final SecretKeySpec key;
    /**
     * Set once in the constructor; decrypt succeeds only with the IV that encrypt used, and
     * keeping it here gives both the same one.
     */
    private AlgorithmParameterSpec spec;

    private static final String ENCODING = "UTF-8";


    public AESHelper(String password) throws Exception {
        // hash password with SHA-256 and use the full 256-bit output as key
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(password.getBytes(ENCODING));
        byte[] keyBytes = new byte[32];
        System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);

        // PKCS7 padding rounds the ciphertext up to the next multiple of 16 bytes: 5 bytes of text
        // give 16, and 16 bytes give 32.
        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        key = new SecretKeySpec(keyBytes, "AES");

        spec = getIV();
    }

    private AlgorithmParameterSpec getIV() {
        byte[] iv = new byte[16];
        IvParameterSpec ivParameterSpec;
        ivParameterSpec = new IvParameterSpec(iv);

        return ivParameterSpec;
    }

    /**
     * Encrypts plainText in AES using the key derived from the Password
     * with SHA-256
     *
     * @param plainText
     * @return Base64 encrypted text
     * @throws Exception
     */
    public String encrypt(String plainText) throws Exception {
        byte[] encryptedText;
        // A Cipher keeps mode and buffer state, so init and doFinal must run together under this
        // lock; interleaved threads could otherwise run doFinal in the other call's mode.
        synchronized (cipher) {
            cipher.init(Cipher.ENCRYPT_MODE, key, spec);
            encryptedText = cipher.doFinal(plainText.getBytes(ENCODING));
        }
        // Base64.DEFAULT inserts line breaks, including a trailing newline, and the Base64.decode
        // call in decrypt accepts them.
        return new String(Base64.encode(encryptedText, Base64.DEFAULT), ENCODING);
    }


    /**
     * Decrypts encryptedText in AES using the key derived from the Password
     * with SHA-256
     *
     * @param cryptedText Base64 encrypted text
     * @return decrypted text
     * @throws Exception
     */
    public String decrypt(String cryptedText) throws Exception {
        byte[] bytes = Base64.decode(cryptedText, Base64.DEFAULT);
        byte[] decrypted;
        synchronized (cipher) {
            cipher.init(Cipher.DECRYPT_MODE, key, spec);
            // Text made with another password or altered after encryption usually fails the
            // padding check and throws here.
            decrypted = cipher.doFinal(bytes);
        }
        return (decrypted != null ? new String(decrypted, ENCODING) : null);
    }
}

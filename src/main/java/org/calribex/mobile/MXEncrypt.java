/*
 * AES-encrypts and decrypts byte arrays with a key derived from the caller's key bytes followed by
 * USERKEY. The combined bytes seed SHA1PRNG, which yields a 128-bit key, so encrypt and decrypt
 * must be given identical key bytes.
 */
package org.calribex.mobile;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class MXEncrypt {

    private static final String ALGORITHM = "AES";
    // placeholder: supply the real 32-byte user key
    private static final byte[] USERKEY = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
    private static final int BITS = 128;

    /**
     * Decrypt using userKey and Random
     */
    public static byte[] decrypt(byte[] key, byte[] encryptedData) throws Exception {
        // A null, empty or one-byte key returns the input unchanged.
        if(key == null || key.length <= 1){
            return encryptedData;
        }

        SecretKey aesKey = getKey(key);
        // Plain "AES" uses the provider's default mode and padding, with no IV passed.
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, aesKey);
        return cipher.doFinal(encryptedData);
    }

    /**
     * Encrypt using userKey and Random
     */
    public static byte[] encrypt(String key, byte[] data) throws Exception {
        if(key == null || key.length() <= 0){
            return data;
        }

        // getBytes uses the default charset, and decrypt must receive those same bytes.
        SecretKey aesKey = getKey(key.getBytes());
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, aesKey);
        return cipher.doFinal(data);
    }

    /**
     * Generates a 128-bit AES Key using sessionkey+userKey
     */
    private static SecretKey getKey(byte[] session) throws Exception {

        // With a 16-byte session, bytes 0–15 hold it, 16–47 hold USERKEY and 48–63 stay zero. A
        // session longer than 32 bytes makes arraycopy throw IndexOutOfBoundsException.
        byte[] key = new byte[64];

        System.arraycopy(session, 0, key, 0, session.length);
        System.arraycopy(USERKEY, 0, key, session.length, USERKEY.length);

        KeyGenerator kgen = KeyGenerator.getInstance(ALGORITHM);
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN"); // seeded before use: the same seed, the same key
        random.setSeed(key);
        kgen.init(BITS, random);

        return kgen.generateKey();
    }
}

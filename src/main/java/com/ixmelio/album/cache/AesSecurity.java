/*
 * Encrypts and decrypts byte ranges with AES in ECB mode with PKCS5 padding, under a key set by
 * init. init must be called before either operation. Any failure in the cipher returns null
 * instead of throwing.
 */
package com.ixmelio.album.cache;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesSecurity implements Security {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private SecretKeySpec mKey;

    public static byte[] getRawKey(byte[] seed) {
        try {
            // The raw key is the first 16 bytes of the SHA-256 digest of the seed, so any seed
            // yields a 128-bit AES key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed);
            byte[] raw = new byte[16];
            System.arraycopy(digest, 0, raw, 0, raw.length);
            return raw;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void init(byte[] rawKey) {
        mKey = new SecretKeySpec(rawKey, "AES");
    }

    @Override
    public byte[] encrypt(byte[] src, int offset, int length) {
        return doFinal(Cipher.ENCRYPT_MODE, src, offset, length);
    }

    @Override
    public byte[] decrypt(byte[] src, int offset, int length) {
        return doFinal(Cipher.DECRYPT_MODE, src, offset, length);
    }

    private byte[] doFinal(int mode, byte[] src, int offset, int length) {
        try {
            // A new Cipher is made for each call, so calls share no cipher state.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, mKey);
            return cipher.doFinal(src, offset, length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

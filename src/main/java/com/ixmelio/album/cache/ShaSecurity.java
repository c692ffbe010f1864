/*
 * Hashes data with SHA-1 into 20 bytes, and returns the input unchanged if the algorithm is
 * unavailable.
 */
package com.ixmelio.album.cache;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ShaSecurity  {
    public static byte[] encrypt(byte[] data){
    	try {
			java.security.MessageDigest md=MessageDigest.getInstance("SHA-1");
			return md.digest(data);
		} catch (NoSuchAlgorithmException e) {
		}
		return data;
    }
}

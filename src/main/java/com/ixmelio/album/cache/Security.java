/*
 * Contract for ciphers whose decrypt reverses encrypt on a slice of an array, each returning the
 * result as an array.
 */
package com.ixmelio.album.cache;

public interface Security {
	byte[] encrypt(byte[] data, int offset, int len);

	byte[] decrypt(byte[] data, int offset, int len);
}

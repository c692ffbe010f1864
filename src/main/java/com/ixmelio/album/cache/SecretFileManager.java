/*
 * Copies a file into a target directory, creating the directory when it is missing, and can
 * encrypt the copy's first block. In encrypted mode the output is a 4-byte big-endian length, then
 * the encrypted first block of up to 128 KB, then the rest of the source unchanged.
 * SecretInputStream parses this layout. getInstance hands out one lazily created shared instance,
 * and every copy uses its buffer.
 */
package com.ixmelio.album.cache;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SecretFileManager {
	
	private static SecretFileManager mSecretFileManager;
	private byte[]mBuffer=new byte[128<<10];
    private static final int BUFFER_SIZE=128;

	public static SecretFileManager getInstance() {
		if (mSecretFileManager == null) {
			mSecretFileManager = new SecretFileManager();
		}
		return mSecretFileManager;
	}

	public void copyFile(File sf, String desSourcePath,
			String desFileName,boolean isEncrypt,Security security) {
		FileInputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(sf);
			File des = new File(desSourcePath);
			if (!des.exists()) {
				des.mkdirs();
			}
			des = new File(desSourcePath + File.separator
					+ desFileName);
			des.createNewFile();
			out = new FileOutputStream(des);
			int size;
			DataOutputStream dos=null;
			if(isEncrypt){
				// only the first block is encrypted, prefixed by its encrypted length
				dos=new DataOutputStream(out);
				size=in.read(mBuffer, 0, mBuffer.length);
				if(size!=-1){
					byte[]transBuffer=security.encrypt(mBuffer, 0, size);
					dos.writeInt(transBuffer.length);
					dos.write(transBuffer);
				}
			}
			while ((size = in.read(mBuffer, 0, mBuffer.length)) != -1) {
				out.write(mBuffer,0,size);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure is rethrown unchecked, and the finally block still closes both streams.
			throw new RuntimeException(ex);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception ex) {
			}
		}
	}
}

/*
 * Derives and checks key material from a password. A SHA-1 hash of the password plus a fixed
 * suffix serves as the DES key that makes and checks a stored password signal. Other suffixes give
 * the data key and the key for hiding that data key among random bytes. For the same password,
 * getDataKeySignal and the two-argument getDataKey undo each other.
 */
package com.ixmelio.album.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

public class Securer {
	private static Securer mInstance=new Securer();
	private final static String TAG="Securer";
	
	public static Securer getInstance(){
		return mInstance;
	}

	public boolean checkHousePassword(String housePassword,byte[]saveHousePwd){
		byte[]key=ShaSecurity.encrypt((housePassword+"ab23c4de").getBytes());
		// Decryption returns null on failure; otherwise the text must end with the password, the
		// way the prefixed text from getPasswordSignal does.
		byte[]checkHousePwd=DesSecurity.doDecrypt(key, saveHousePwd, 0, saveHousePwd.length);
		if(checkHousePwd!=null){
			String checkFlag=new String(checkHousePwd);
			if(checkFlag.endsWith(housePassword)){
				return true;
			}
		}
		return false;
	}
	
	public byte[] getPasswordSignal(String housePassword){
		byte[]key=ShaSecurity.encrypt((housePassword+"ab23c4de").getBytes());
		byte[]rawData=(("adf34"+housePassword).getBytes());
		return DesSecurity.doEncrypt(key, rawData, 0, rawData.length);
	}
	
	public byte[] getDataKey(String housePassword){
		byte[]keyData=ShaSecurity.encrypt((housePassword+"dfdssf213").getBytes());
		return AesSecurity.getRawKey(keyData);
	}
	
	public byte[] getDataKeySignal(String housePassword,byte[]dataKey){
		byte[]key=ShaSecurity.encrypt((housePassword+"aswqdf9898").getBytes());
		byte[]dataKeyCopy=dataKey;
		// SHA-1 gives 20 bytes, so at most the first 20 data-key bytes are padded and any further
		// bytes are appended as they are.
		int maxSize=Math.min(key.length,dataKeyCopy.length);
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		// each key byte is preceded by as many random bytes as the hashed password byte says
		try{
			Random r=new Random();
			byte[]buffer=new byte[256];
			for(int i=0;i<maxSize;i++){
				// Masking gives 0 to 255 random bytes, which fits the 256-byte buffer; for
				// example, a hash byte of -3 becomes 253.
				int keyItem=(key[i]&0xFF);
				r.nextBytes(buffer);
				baos.write(buffer, 0, keyItem);
				baos.write(dataKeyCopy[i]);
			}
			
			if(maxSize<dataKeyCopy.length){
				baos.write(dataKeyCopy,maxSize,dataKeyCopy.length-maxSize);
			}
			
			return baos.toByteArray();
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}finally{
			try{
				baos.close();
			}catch(Exception e){
				
			}
		}		
	}
	public byte[] getDataKey(String housePassword,byte[]signal){
		byte[]key=ShaSecurity.encrypt((housePassword+"aswqdf9898").getBytes());
		
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		ByteArrayInputStream bais=null;
		// skip the random padding before each key byte
		try{
			bais=new ByteArrayInputStream(signal);
			byte[]buffer=new byte[256];
			int value;
			value=0;
			for(int i=0;i<key.length;i++){
				value=(key[i]&0xFF);
				// Skips the random padding sized by the same hash byte, then takes the next byte
				// as key data.
				int size=bais.read(buffer,0,value);
				if(size==-1){
					break;
				}
				baos.write(bais.read());
			}
		
			// Copies whatever follows, which is the data-key bytes written without padding.
			for(;;){
				value=bais.read();
				if(value==-1){
					break;
				}else{
					baos.write(value);
				}
			}
			return baos.toByteArray();
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}finally{
			try{
				baos.close();
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Formats bytes as signed decimals, so {1, -1} gives " 1 -1".
	 */
	public static String printByteArray(byte[] ba){
		String s="";
		for(byte b:ba){
			s+=(" "+b);
		}
		return s;
	}
}

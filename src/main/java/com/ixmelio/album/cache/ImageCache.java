/*
 * Stores byte arrays in a BlobCache, keyed by the CRC64 of a string built from an int id, a path
 * and a type. Each stored value is the key bytes followed by the payload, which may be encrypted.
 * Keeping the key in the value lets a read reject a different key that hashed to the same number.
 * Cache calls are synchronized on the cache object.
 */
package com.ixmelio.album.cache;

import com.ixmelio.album.common.Utils;
import com.ixmelio.album.util.GalleryUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ImageCache {
	
    /**
     * The payload starts at mOffset in mData, so unencrypted reads hand back the cached array
     * without copying out the key prefix.
     */
    public static class ImageData{
   	   public byte[]mData;
   	   public int mOffset;
   	   
   	   public ImageData(byte[]data,int offset){
          mData=data;
          mOffset=offset;
   	   }
    }
    
    private BlobCache mCache;
    private static final String TAG = "BlobCacheService";  
    
    public ImageCache(BlobCache bc){
    	mCache = bc;
    }
    
    public ImageData  getImageData(int ixmelioType,String path, int type,Security security) {
		
    	byte[] key = makeKey(ixmelioType,path, type); 
        long crc64 = Utils.crc64Long(key);

        try {
            byte[] value = null;
	        synchronized (mCache) {
				value = mCache.lookup(crc64);
	        }
	        if (value == null) return null;
			// A CRC64 match alone may be a collision, so the stored prefix must equal the full
			// key.
			if (!isSameKey(key, value)) return null;
			int offset=key.length;
			if(security==null){
				 return new ImageData(value,offset);
			}else{
				// Only the part after the key prefix is decrypted, and the result starts at 0.
				byte[]retBuffer=security.decrypt(value, offset, value.length-offset);
				return new ImageData(retBuffer,0);
			}
	    } catch (IOException e) {
	    	return null;
	    }
    }
    public void putImageData(int ixmelioType,String path, int type, byte[] value,Security security) {
        byte[] key = makeKey(ixmelioType,path, type);  
        long crc64 = Utils.crc64Long(key);
        byte[] realValue=null;
        if(security==null){
        	realValue=value;
        }else{
        	realValue=security.encrypt(value, 0, value.length);
        }
 
        ByteBuffer buf = ByteBuffer.allocate(key.length + realValue.length);       
        buf.put(key);
        buf.put(realValue);  
        
        synchronized (mCache) {
        	try{
        		// Insert failures are ignored and show up later as a cache miss.
        		mCache.insert(crc64, buf.array());
        	}catch (IOException e) {
			}
		}        
    }
    
    private static byte[] makeKey(int gid, String filePath, int type) {
    	// Example: id 3, path /a.jpg and type 1 give the key text 3+/a.jpg+1.
    	return GalleryUtils.getBytes(gid + "+" + filePath+"+"+type);
    }
    
    private static boolean isSameKey(byte[] key, byte[] buffer) {
        int n = key.length;
        // A buffer shorter than the key cannot hold it, so it never matches.
        if (buffer.length < n) return false;
        for (int i = 0; i < n; ++i) {
            if (key[i] != buffer[i]) return false;
        }
        return true;
    }

    public void delete(){
    	mCache.delete();
    }
}

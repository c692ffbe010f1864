/*
 * Reads a file written by SecretFileManager and returns the original bytes. In encrypted mode the
 * constructor reads the length prefix and that many stored bytes, then decrypts them. Those bytes
 * are served from memory before the rest of the file; otherwise bytes pass straight through. A
 * byte count sized to the plaintext caps reads, and close releases both streams.
 */
package com.ixmelio.album.cache;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SecretInputStream extends InputStream {
	 private InputStream mInputStream;
	 private ByteArrayInputStream mFirstInputStream=null;
     private long mAvaliable;
     
     public SecretInputStream(File file,boolean isEncrypt,Security security) throws IOException{
    	 mInputStream=new FileInputStream(file);
    	 mAvaliable=file.length();
    	 if(isEncrypt){
    		 DataInputStream dis=new DataInputStream(mInputStream);
    		 int firstSize=dis.readInt();
    		 byte[]firstBuffer=new byte[firstSize];
    		 int readCount=0;
    		 int readSize;
    		 // Loops because one read may return fewer bytes than asked, and stops at the full
    		 // block or at end of file.
    		 for(;;){
    			 readSize=  dis.read(firstBuffer,readCount,firstBuffer.length-readCount);
    			 if(readSize==-1){
    				 break;
    			 }
    			 readCount+=readSize;
    			 if(readCount==firstSize){
    				 break;
    			 }
    		 }
			 byte[]origingBuffer=security.decrypt(firstBuffer, 0, firstBuffer.length);
			 mFirstInputStream=new ByteArrayInputStream(origingBuffer);
			 // Drops the 4-byte prefix and swaps the stored block size for the decrypted size: a
			 // 2000-byte file with a 136-byte block decrypting to 128 leaves 1988.
			 mAvaliable=mAvaliable-4-firstBuffer.length+origingBuffer.length;
    	}
     }
     
     @Override
     public int read() throws IOException{
    	if(mFirstInputStream!=null){
				int used=mFirstInputStream.read();
				if(used!=-1){
					mAvaliable--;
					return used;
				}else{
					mFirstInputStream.close();
					mFirstInputStream=null;
				}
		}
		if (mAvaliable > 0) {
			mAvaliable--;
			return mInputStream.read();
		} else {
			return -1;
		}
     }
     
    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
    	if(mAvaliable>0){
    		// The minimum never exceeds count, so the narrowing cast keeps the value.
    		int allow=(int)Math.min(mAvaliable, count);
    		int size;
			if(mFirstInputStream!=null){
				size=mFirstInputStream.read(buffer, offset, allow);
				if(size!=-1){
					mAvaliable-=size;
					return size;
				}else{
					mFirstInputStream.close();
					mFirstInputStream=null;
				}
			}
			size=mInputStream.read(buffer, offset, allow);
			if(size!=-1){
				mAvaliable-=size;
				return size;
			}else{
				mAvaliable=0;
			}
    	}
    	return -1;
    }
    
    @Override
    public void close(){
    	try{
	    	if(mFirstInputStream!=null){
	    		mFirstInputStream.close();
	    	}
	    	mInputStream.close();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
}

/*
 * Moves whole files into a BlobBag under an integer id and reads them back as streams or byte
 * arrays. The first block is encrypted when the flag set at construction says so. Import and
 * export share one 128 KB buffer held by the instance, so calls on one instance must not overlap.
 */
package com.ixmelio.album.cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageBag {
	private final static String TAG="BlobCacheService";
	private BlobBag mBlobBag;
	private byte[]mBuffer=new byte[128<<10];
	private boolean mIsEncrypt;
	
	/**
	 * Shared by every instance; encrypted import and read pass it to the streams, which call it
	 * directly, so it must be set before either runs.
	 */
	static Security mSecurity=null;
	private static final int BUFFER_SIZE=128; 
	
	public ImageBag(BlobBag blobBag,boolean isEncrypt){
		mBlobBag=blobBag;
		mIsEncrypt=isEncrypt;
		synchronized(TAG){
		}
	}
	public void importMediaData(String path,int dId)throws IOException{
		File f=new File(path);
		FileInputStream fdin =new FileInputStream(f);
		BlobOutputStream bos=null;
		try{
			// The first read, up to 128 KB, becomes the entry's first block; an empty file writes
			// nothing.
			int size=fdin.read(mBuffer);
			if(size!=-1){
				bos=new BlobOutputStream(mBlobBag,dId,mBuffer,size,(int)f.length(),mIsEncrypt,mSecurity);
			}else{
				return;
			}
			while((size=fdin.read(mBuffer))!=-1){
				bos.write(mBuffer, 0, size);
			}
		}finally{
			if(bos!=null){
				bos.close();
			}
			fdin.close();
		}
	}
	public BlobInputStream getInputStream(int dId) throws IOException{
		return new BlobInputStream(mBlobBag,dId,mIsEncrypt,mSecurity);
	}

	/**
	 * Returns null when opening or reading the entry throws an IOException.
	 */
	public byte[] getImageData(int dId){
		byte[]retValue=null;
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
        BlobInputStream bis=null;
		try{
			bis=getInputStream(dId);
			int size;
			while((size=bis.read(mBuffer))!=-1){
				bos.write(mBuffer,0,size);
			}
			retValue=bos.toByteArray();
			return retValue;
		}catch(IOException ex){
			ex.printStackTrace();
		}finally{
			if(bis!=null){
				bis.close();
			}
			if(bos!=null){
				try{
					bos.close();
				}catch(IOException ex){				
				}
			}
		}
		
		return retValue;
	}
	
	public void clear(int maxEntries,int maxSize){
		mBlobBag.clear(maxEntries, maxSize);
	}
	
	public void close(){
		mBlobBag.close();
	}
	public void delete(){
		mBlobBag.delete();
	}
}

/*
 * Reads one entry of a BlobBag back as a stream, decrypting its first block when asked. The
 * constructor opens a lookup on the entry and, in encrypted mode, reads and decrypts the stored
 * first block into memory. Both read methods serve those bytes first and then fall through to the
 * bag. A count of bytes left caps every read, and close ends the lookup.
 */
package com.ixmelio.album.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BlobInputStream extends InputStream {
	private BlobBag mBlobBag;
	private ByteArrayInputStream mFirstInput = null;
	/**
	 * Bytes still to be handed out; every read subtracts what it returns, and reads stop at zero.
	 */
	private int mAvaliable;
	
	public BlobInputStream(BlobBag blobBag, long entryId) throws IOException {
		this(blobBag,entryId,false,null);
	}

	public BlobInputStream(BlobBag blobBag,long entryId,boolean isEncrypt,Security security) throws IOException {
		mBlobBag = blobBag;
		mBlobBag.startLookup(entryId);
		if(isEncrypt){
			int firstSize=mBlobBag.getFirstSize();
			int dataSize=mBlobBag.getDataSize();
			
			byte[]firstBuffer=new byte[firstSize];
			mBlobBag.read(firstBuffer, 0, firstBuffer.length);
			byte[]origingBuffer=security.decrypt(firstBuffer, 0, firstBuffer.length);
			mFirstInput=new ByteArrayInputStream(origingBuffer);
			// Example: 1000 stored bytes whose 136-byte first block decrypts to 128 bytes leave
			// 992 readable bytes.
			mAvaliable=dataSize-firstBuffer.length+origingBuffer.length;
		}else{
			mAvaliable=mBlobBag.getDataSize();
		}
	}

	@Override
	public int read() throws IOException {
		if(mFirstInput!=null){
			int used=mFirstInput.read();
			if(used!=-1){
				mAvaliable--;
				return used;
			}else{
				mFirstInput.close();
				mFirstInput=null;
			}
		}
		if (mAvaliable > 0) {
			mAvaliable--;
			return mBlobBag.read();
		} else {
			return -1;
		}
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		if (mAvaliable > 0) {
			// Capping by the remaining count keeps reads within the entry's recorded size.
			int allowed = Math.min(mAvaliable, count);
			int size;
			if(mFirstInput!=null){
				// Returns only bytes from the decrypted block, even when fewer than requested;
				// callers loop for the rest.
				size=mFirstInput.read(buffer, offset, allowed);
				if(size!=-1){
					mAvaliable-=size;
					return size;
				}else{
					mFirstInput.close();
					mFirstInput=null;
				}
			}
			size=mBlobBag.read(buffer, offset, allowed);
			if(size!=-1){
				mAvaliable-=size;
				return size;
			}else{
				mAvaliable=0;
			}
		}
		return -1;
	}

	/**
	 * Ends the lookup on the underlying blob bag.
	 */
	@Override
	public void close() {
	    try{
	    	mBlobBag.stopLookup();
	    	mBlobBag=null;
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}
}

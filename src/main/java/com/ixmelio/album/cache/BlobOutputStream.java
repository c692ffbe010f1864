/*
 * Writes one entry into a BlobBag. The constructor stores the first block, encrypted when asked,
 * along with the entry's total stored size; write appends later blocks and close ends the insert.
 */
package com.ixmelio.album.cache;

import java.io.IOException;

public class BlobOutputStream {
	private BlobBag mBlobBag;

	public BlobOutputStream(BlobBag blobBag,long entryId, byte[] firstBlock,int length,int fullSize,boolean isEncrypt,Security security) throws IOException {
		mBlobBag=blobBag;
		if(isEncrypt){
			byte[]realFirstBlock=security.encrypt(firstBlock, 0, length);
			// The total shifts by however much encryption changed the first block's size.
			int realLen=fullSize-length+realFirstBlock.length;
			mBlobBag.insertFirstBlock(entryId, realFirstBlock, realFirstBlock.length,realLen);
		}else{
			mBlobBag.insertFirstBlock(entryId, firstBlock, length,fullSize);
		}
	}

	public void write(byte[] data,int offset,int length) throws IOException{
		mBlobBag.insertNextBlock(data,offset,length);
	}
	public void close(){
		mBlobBag.stopInsert();
		mBlobBag=null;
	}
}

/*
 * Lists the photos in the recycle-bin database for one bucket, paging through
 * RecycledMediaProvider and importing photos into it. Changes are picked up through a
 * ChangeNotifier on the image table.
 */
package com.ixmelio.album.data;

import android.database.Cursor;

import com.ixmelio.album.GalleryApp;
import com.ixmelio.album.util.GalleryUtils;

public class RecycledAlbum extends Album {
	private static final String TAG = "RecycledAlbum";

	private final int mBaseUri;
	private final RecycledMediaProvider mResolver;
	
	public RecycledAlbum(Path path,GalleryApp application,int id) {
		super(path,application,id,true,"recycled");
		this.mItemPath = Photo.RECYCLED_ITEM_PATH;
		this.mHouseId = -2;
		this.mResolver = application.getRecycledMediaProvider();
		this.mBaseUri = MediaProvider.URI_IMAGE;
		this.mNotifier = new ChangeNotifier(this, mBaseUri, application, false);
	}

	//获取回收站中数据类的总数游标
	@Override
	protected Cursor getMediaItemCountCursor() {
        return mResolver.query(
                mBaseUri, COUNT_PROJECTION, mWhereClause,
                new String[] { String.valueOf(mBucketId) }, null);
	}

  //获取回收站中图片数据类的游标
	@Override
	protected Cursor getMediaItemCursor(int startPos,int count) {
		// Builds an offset,count limit: startPos 20 and count 10 give "20,10".
		String limit = new StringBuilder().append(startPos).append(",")
				.append(count).toString();
		return mResolver.query(
				mBaseUri,
				mProjection,
				mWhereClause,
				new String[] { String.valueOf(mBucketId) },
				mOrderClause,
				limit);
	}

	//导入回收站的数据类，调用resolver对应方法，完成此工作
	public void importMedia(int maType, Path filePath) {
		GalleryUtils.assertNotInRenderThread();
		// Only media type 1 is imported; any other value returns without doing anything.
		if (maType == 1) {
			mResolver.importImage(filePath, mBucketId);
		}
	}

	@Override
	protected void closeDB() {
		mResolver.close();
	}
}

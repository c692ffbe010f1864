/*
 * Represents a photo held in the recycle bin. It loads its row from the bin database and decodes
 * pixels from the stored copy rather than the original path. Restore and permanent delete are
 * handed to RecycledMediaProvider.
 */
package com.ixmelio.album.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;

import com.ixmelio.album.GalleryApp;
import com.ixmelio.album.util.GalleryUtils;
import com.ixmelio.album.util.ThreadPool;

public class RecycledPhoto extends Photo {
	private String recycledFilePath;

	/**
	 * 传入参数是游标的方式构造器
	 * 
	 * @param path
	 *            ：照片路径
	 * @param app
	 *            ：管理类
	 * @param cursor
	 *            ：照片游标
	 */
	public RecycledPhoto(Path path, GalleryApp app, Cursor cursor) {
		super(path, app, cursor);
		this.mHouseId = -2;
		// Computed after super returns, because the row id is only known once the cursor is
		// loaded.
		this.recycledFilePath = app.getRecycledMediaProvider()
				.getRecycledFilePath(Integer.toString(id));
	}
	
	public RecycledPhoto(Path path, GalleryApp app, int id) {
		super(path, app, id);
		this.mHouseId = -2;
		this.recycledFilePath = app.getRecycledMediaProvider()
			.getRecycledFilePath(Integer.toString(this.id));
	}

	//通过id获取图片光标
	@Override
	protected Cursor getCursorById(int id) {
		// Runs inside Photo's constructor, before this class's fields are set, so it relies only
		// on mApplication.
		return Album.getItemCursor(
				mApplication.getRecycledMediaProvider(),
				MediaProvider.URI_IMAGE, PROJECTION, id);
	}

	//请求照片对应类型的缩略图
	@Override
	public ThreadPool.Job<Bitmap> requestImage(int type) {
	    // The original file was deleted on import, so the stored copy is decoded instead of
	    // filePath.
	    return new ThumbImageReader(recycledFilePath, width, height, type, isRotate(this), mHouseId);
	}

	//获取照片对应的加载信息类
	@Override
	public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
		return new LargeImageReader(recycledFilePath);
	}

	//恢复，回到图库，该方法在RecycledMediaProvider中已经实现
	public void export() {
		GalleryUtils.assertNotInRenderThread();
		mApplication.getRecycledMediaProvider().exportImage(mPath);
	}

	/**
	 * 从回收站彻底删除
	 */
	@Override
	public void delete(Context context) {
		GalleryUtils.assertNotInRenderThread();
		mApplication.getRecycledMediaProvider().deleteImage(mPath);
	}
}

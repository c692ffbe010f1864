/*
 * Maps recycle-bin paths to media objects: an image album path becomes a RecycledAlbum and an
 * image item path becomes a RecycledPhoto, each given the path's numeric variable. resume and
 * pause open and close the client of the recycled provider.
 */
package com.ixmelio.album.data;

import android.content.UriMatcher;

import com.ixmelio.album.GalleryApp;

public class RecycledSource extends MediaSource {

	private static final String TAG = "RecycledSource";

	private static final int RECYCLED_IMAGE_ALBUMSET = 0;
	private static final int RECYCLED_VIDEO_ALBUMSET = 1;
	private static final int RECYCLED_IMAGE_ALBUM = 2;
	private static final int RECYCLED_VIDEO_ALBUM = 3;
	private static final int RECYCLED_IMAGE_ITEM = 4;
	private static final int RECYCLED_VIDEO_ITEM = 5;
	private static final int RECYCLED_ALL_ALBUMSET = 6;
	private static final int RECYCLED_ALL_ALBUM = 7;
	private static final int NO_MATCH = -1;

	private final UriMatcher mUriMatcher = new UriMatcher(NO_MATCH);
	private GalleryApp mApplication;
	private PathMatcher mMatcher;

	protected RecycledSource(GalleryApp application) {
		super("recycled");

		this.mApplication = application;
		this.mMatcher = new PathMatcher();

		this.mMatcher.add("/recycled/image/*", RECYCLED_IMAGE_ALBUM);//图片信息
		this.mMatcher.add("/recycled/video/*", RECYCLED_VIDEO_ALBUM);//视频信息
		this.mMatcher.add("/recycled/all/*", RECYCLED_ALL_ALBUM);//全部信息

		this.mMatcher.add("/recycled/image/item/*", RECYCLED_IMAGE_ITEM);
		this.mMatcher.add("/recycled/video/item/*", RECYCLED_VIDEO_ITEM);
	}

	public MediaObject createMediaObject(Path path) {
		MediaObject mediaObject = null;
		// Only image album and image item paths build objects. Video and all-media paths are
		// registered but fall to the default and throw IllegalArgumentException. For example,
		// /recycled/image/item/17 yields a RecycledPhoto with id 17.
		switch (mMatcher.match(path)) {
		case RECYCLED_IMAGE_ALBUM:
			mediaObject = new RecycledAlbum(path, mApplication,
					mMatcher.getIntVar(0));
			break;
		case RECYCLED_IMAGE_ITEM:
			mediaObject = new RecycledPhoto(path, mApplication,
					mMatcher.getIntVar(0));
			break;
		default:
			throw new IllegalArgumentException();
		}
		return mediaObject;
	}

	public void resume() {
		mApplication.getRecycledMediaProvider().openClient();
	}

	public void pause() {
		mApplication.getRecycledMediaProvider().closeClient();
	}
}

/*
 * Abstract base for media items. Subclasses report cursor or attach updates, and the data version
 * moves only when they report a change. Team and like queries read the attached MediaAttach and
 * treat a missing one as no team and liked. Static members supply thumbnail sizes and shared
 * bitmap and byte-buffer pools.
 */
package com.ixmelio.album.data;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;

import com.ixmelio.album.ui.ScreenNail;
import com.ixmelio.album.util.ThreadPool;

public abstract class MediaItem extends MediaObject {

	public MediaItem(Path path, long version) {
		super(path, version);
	}
	
	/**
	 * updateFromCursor reports whether anything changed, and only then is a new version number
	 * taken. An unchanged reload keeps the old version.
	 */
	protected void updateContent(Cursor cursor) {
		if (updateFromCursor(cursor)) mDataVersion = nextVersionNumber();
	}
	
	/**
	 * The base id is 0; the team checks below compare team ids with this value.
	 */
	public int getId() {
        return 0;
    }
	
	protected abstract boolean updateFromCursor(Cursor cursor);
	/**
	 * Follows the same version rule as updateContent, applied to attach data.
	 */
	protected void updateContentAttach(MediaAttach attach) {
		if (updateFromAttach(attach)) mDataVersion = nextVersionNumber();
	}
	
	protected abstract boolean updateFromAttach(MediaAttach attach);
	
	public static final int IMAGE_ERROR = -1;
	public static final int IMAGE_READY = 0;
	public static final int IMAGE_WAIT = 1;
	
	public static final double INVALID_LATLNG = 0f;
    
    public long getDateInMs() {return 0;}
    
    public String getName() {return null;}
    
    /**
     * latLong needs at least two slots; both are set to INVALID_LATLNG (0).
     */
    public void getLatLong(double[] latLong) {
    	latLong[0] = INVALID_LATLNG;
    	latLong[1] = INVALID_LATLNG;	
    }
    
    public abstract int getWidth();
    public abstract int getHeight();
    
    public String[] getTags() {return null;}

    public int getFullImageRotation() {return getRotation();}
    
    public int getRotation() {return 0;}
    
    public  long getSize() {return 0;}
    
    public static final int THUMBNAIL_TARGET_SIZE = 640;

    public static final int MICROTHUMBNAIL_TARGET_SIZE = 200;
    
    public static final int CACHED_IMAGE_QUALITY = 95;
    
    public static final int IMAGE_SIZE_TYPE_SCREEN = 0;
    public static final int IMAGE_SIZE_TYPE_MIDDLE = 1;
    public static final int IMAGE_SIZE_TYPE_MICRO = 2;
    
    /**
     * Returns the shared static arrays themselves, so writing into a result changes it for every
     * caller. Any other sizeType throws.
     */
    public static int[] getThumbImageSize(int sizeType) {
    	switch(sizeType) {
    	case IMAGE_SIZE_TYPE_SCREEN:
    		return IMAGE_SIZE_SCREEN;
		case IMAGE_SIZE_TYPE_MIDDLE:
    		return IMAGE_SIZE_MIDDLE;
    	case IMAGE_SIZE_TYPE_MICRO:
    		return IMAGE_SIZE_MICRO;
        default:
        	throw new RuntimeException("getImageSize error,sizeType:" + sizeType);
    	}
    }
    /**
     * Each array starts as {0, 0} and is public and mutable.
     */
    public static int[] IMAGE_SIZE_MICRO = new int[2];
    public static int[] IMAGE_SIZE_MIDDLE = new int[2];
    public static int[] IMAGE_SIZE_SCREEN = new int[2];
    
    public ScreenNail getScreenNail() {return null;}

    public abstract String getMimeType();

    public abstract ThreadPool.Job<Bitmap> requestImage(int type);

    public abstract ThreadPool.Job<BitmapRegionDecoder> requestLargeImage();
    
    
    private static final BitmapPool sMicroThumbPool = new BitmapPool(MICROTHUMBNAIL_TARGET_SIZE,
    		MICROTHUMBNAIL_TARGET_SIZE, IMAGE_SIZE_TYPE_MICRO);

	private static final BitmapPool sThumbPool = new BitmapPool(4);
	private static final int BYTESBUFFE_POOL_SIZE = 4;
    /**
     * Each buffer holds 200 * 1024 = 204800 bytes, with four buffers in the pool.
     */
    private static final int BYTESBUFFER_SIZE = 200 * 1024;
    private static final BytesBufferPool sMicroThumbBufferPool = new BytesBufferPool(BYTESBUFFE_POOL_SIZE,
    		BYTESBUFFER_SIZE);
	public static BitmapPool getMicroThumbPool() {
		return sMicroThumbPool;
	}
	public static BitmapPool getThumbPool() {
		return sThumbPool;
	}
	public static BytesBufferPool getBytesBufferPool() {
		return sMicroThumbBufferPool;
	}
	
	/**
	 * True for a quarter turn, where the displayed width and height swap.
	 */
	public static boolean isRotate(MediaItem item) {
		return item.getRotation() == 90 || item.getRotation() == 270;
	}
	
	
	protected MediaAttach mAttach;
	
	public void setMediaAttach(MediaAttach attach) {
		mAttach = attach;
	}
	
	public MediaAttach getMediaAttach() {return mAttach;}
	
	public int getTeamId() {
		return mAttach != null ? mAttach.mTeamId : 0;
	}
	
	public boolean isTeamExpand() {
		return mAttach != null ? mAttach.mIsTeamExpand : false;
	}
	
	/**
	 * A cover carries its own id as its team id: id 12 with team 12 is a cover, while id 15 with
	 * team 12 is a member.
	 */
	public boolean isTeamCover() {
		return mAttach != null && mAttach.mTeamId == getId();
	}
	/**
	 * Requires both this item's id and its team id to equal teamId.
	 */
	public boolean isTeamCoverOf(int teamId) {
		return mAttach != null && getId() == teamId && mAttach.mTeamId == teamId;
	}
	
	public boolean isTeamItem() {
		return mAttach != null && mAttach.mTeamId != 0;
	}
	/**
	 * The team id must be nonzero and not the item's own, so a cover never counts as a member.
	 */
	public boolean isTeamMemeber() {
		return mAttach != null && mAttach.mTeamId != 0 && mAttach.mTeamId != getId();
	}
	public boolean isTeamMemeberOf(int teamId) {
		return mAttach != null && mAttach.mTeamId == teamId && mAttach.mTeamId != getId();
	}
	
	/**
	 * Does nothing without an attach, unlike setLike, which creates one.
	 */
	public void setTeamExpand(boolean isExpand) {
		if (mAttach != null) mAttach.mIsTeamExpand = isExpand;
	}
	
	/**
	 * A missing attach counts as liked, matching MediaAttach's default.
	 */
	@Override
	public boolean isLike() {
		return mAttach != null ? mAttach.mIsLike : true;
	}
	
	public void setLike(boolean islike) {
		if (mAttach == null) mAttach = new MediaAttach();
		mAttach.mIsLike = islike;
	}
	
	// columns follow Photo.ATTACH_PROJECTION: 1 = islike, 3 = team_id
	public static MediaAttach getMediaAttachFromCursor(Cursor cursor) {
		MediaAttach attach = new MediaAttach();
		attach.setTeamId(cursor.getInt(3));
		attach.setLike(cursor.getInt(1) == 0);
		return attach;
	}
}

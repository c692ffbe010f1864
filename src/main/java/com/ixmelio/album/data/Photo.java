/*
 * Holds one image's media-store row as public fields and builds gallery behaviour on it: thumbnail
 * and region-decoder jobs, a mask of supported operations, a details list, rotation written to
 * EXIF and the system media store, and a like toggle. A subclass supplies getCursorById. The id
 * constructor uses it to fetch and load one row and then builds the attach, while the cursor
 * constructor loads a row the caller has already positioned. Column positions in PROJECTION must
 * match the reads in loadFromCursor and updateFromCursor and the INDEX_ constants. When a row has
 * both width and height at zero, they are read from the file's EXIF details instead.
 */
package com.ixmelio.album.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.ixmelio.album.GalleryApp;
import com.ixmelio.album.common.BitmapUtils;
import com.ixmelio.album.util.GalleryUtils;
import com.ixmelio.album.util.ThreadPool;
import com.ixmelio.album.util.UpdateHelper;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public abstract class Photo extends MediaItem {
	private static final int THUMBNAIL_TARGET_SIZE = 640;
	private static final int MICROTHUMBNAIL_TARGET_SIZE = 200;
	private static final String TAG = "Photo";
	
	public int id;//图片id
	public String caption;//图片标题
	public String mimeType;//图片类型
	public double latitude = 0;//纬度
	public double longitude = 0;//经度
	public long dateTakenInMs;//拍摄时间
	public long dateModifiedInSec;//修改时间
	public long dateAddedInSec;//添加时间
	public String filePath;//文件路径
	public int rotation;//图片角度
	public int bucketId;//存储位置的bucket id
	public long fileSize;//文件大小
	public int width;//图片宽度
	public int height;//图片高度
	public String description;
	
	protected final GalleryApp mApplication;//管理类

	/**
	 * 参数中有cursor方式构造函数
	 * @param path 此图片的path
	 * @param application 管理类
	 * @param cursor 此图片的cursor
	 */
	public Photo(Path path, GalleryApp application, Cursor cursor) {
		super(path, nextVersionNumber());//使用nextVersionNumber初始化版本id
		mApplication = application;
		loadFromCursor(cursor);//调用此图片loadFromCursor方法加载cursor
	}
	
	/**
	 * 参数中有通过id判断方式构造函数
	 * @param path 此图片的path
	 * @param application 管理类
	 * @param id 此图片的id
	 */
	public Photo(Path path, GalleryApp application, int id) {
		super(path, nextVersionNumber());
		// Assigned before getCursorById runs, so a subclass query can reach the application's
		// providers through it.
		mApplication = application;
		Cursor cursor = getCursorById(id);
		// A null cursor and an empty cursor both end construction with a RuntimeException.
		if (cursor == null)
			throw new RuntimeException("cannot get cursor for: " + path);
		// The finally block closes the cursor even when loadFromCursor throws.
		try {
            if (cursor.moveToNext()) {//将指针移向下一个构造的cursor
                loadFromCursor(cursor);
            } else {
                throw new RuntimeException("cannot find data for: " + path);//没有找到数据
            }
        } finally {
            cursor.close();//关闭数据流
        }
		// Only this constructor assigns mAttach; the cursor constructor does not.
		mAttach = createMediaAttach(id);//调用此图片createMediaAttach方法创建attach
	}

	protected MediaAttach createMediaAttach(int id) {
		return null;
	}

	//从cursor中读取信息（此图片id，名称，类型，经度，纬度，
	//时间，文件路径，角度，存储位置id，文件大小，宽度，高度等）
	protected void loadFromCursor(Cursor cursor) {
		// Reads by fixed position, so the cursor must come from a query using PROJECTION.
		id = cursor.getInt(0);
		caption = cursor.getString(1);
		mimeType = cursor.getString(2);
		latitude = cursor.getDouble(3);
		longitude = cursor.getDouble(4);
		dateTakenInMs = cursor.getLong(5);
		dateAddedInSec = cursor.getLong(6);
		dateModifiedInSec = cursor.getLong(7);
		filePath = cursor.getString(8);
		rotation = cursor.getInt(9);
		bucketId = cursor.getInt(10);
		fileSize = cursor.getLong(11);
		width = cursor.getInt(12);
		height = cursor.getInt(13);
		description = cursor.getString(14);

		// This runs during construction, before any subclass fields are set, and reads EXIF from
		// filePath.
		if(width == 0 && height == 0) {
			getWidthAndHeightFromMediaDetails();
		}
	}

	@Override
	protected boolean updateFromCursor(Cursor cursor) {
		// One helper collects all fifteen comparisons, and its isUpdated() result is what the
		// caller receives.
		UpdateHelper uh = new UpdateHelper();
		id = uh.update(id, cursor.getInt(0));
		caption = uh.update(caption, cursor.getString(1));
		mimeType = uh.update(mimeType, cursor.getString(2));
		latitude = uh.update(latitude, cursor.getDouble(3));
		longitude = uh.update(longitude, cursor.getDouble(4));
		dateTakenInMs = uh.update(dateTakenInMs, cursor.getLong(5));
		dateAddedInSec = uh.update(dateAddedInSec, cursor.getLong(6));
		dateModifiedInSec = uh.update(dateModifiedInSec, cursor.getLong(7));
		filePath = uh.update(filePath, cursor.getString(8));
		rotation = uh.update(rotation, cursor.getInt(9));
		bucketId = uh.update(bucketId, cursor.getInt(10));
		fileSize = uh.update(fileSize, cursor.getLong(11));
		width = uh.update(width, cursor.getInt(12));
		height = uh.update(height, cursor.getInt(13));
		description = uh.update(description, cursor.getString(14));

		if(width == 0 && height == 0) {
			getWidthAndHeightFromMediaDetails();
		}
		return uh.isUpdated();
	}

	@Override
	protected boolean updateFromAttach(MediaAttach attach) {
		boolean updateInfo = false;
		
		// With no attach yet, the given object itself is kept and counts as a change; otherwise
		// only like, team and memo are merged into the existing one.
		if(mAttach == null) {
			mAttach = attach;
			updateInfo = true;
		} else {
			UpdateHelper uh = new UpdateHelper();
			mAttach.mIsLike = uh.update(mAttach.mIsLike, attach.mIsLike);
			mAttach.mTeamId = uh.update(mAttach.mTeamId, attach.mTeamId);
			mAttach.mMemo = uh.update(mAttach.mMemo, attach.mMemo);
			updateInfo = uh.isUpdated();
		}
		return updateInfo;
	}

	//根据type获得对应的缩略图
	public ThreadPool.Job<Bitmap> requestImage(int type) {
		return new ThumbImageReader(filePath, width, height, type, isRotate(this), mHouseId);
	}

	//获得照片信息加载类
	public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
		return new LargeImageReader(filePath);
	}

	//获取支持的操作
	public int getSupportedOperations() {
		// Optional flags are added with bitwise OR, so the tests below only set bits and never
		// clear the base ones.
		int operation = 1581;//基础支持的操作

		//支持区域解码（大图）
		if (BitmapUtils.isSupportedByRegionDecoder(mimeType)) {
			operation |= 0x40;
		}

		//支持旋转操作
		if (BitmapUtils.isRotationSupported(mimeType)) {
			operation |= 2;
		}

		//有有效位置信息时支持在地图上显示
		if (GalleryUtils.isValidLocation(latitude, longitude)) {
			operation |= 0x10;
		}
		return operation;
	}

	/**
	 * 获得照片旋转的角度对应的exif值
	 * @param orientation 旋转角度
	 * @return
	 * 返回exif方向值
	 */
	private static String getExifOrientation(int orientation) {
		// Only the four right-angle values are accepted; anything else, such as 45, ends in an
		// AssertionError.
		switch (orientation) {
		default:
			throw new AssertionError("invalid: " + orientation);
		case 0:
			return String.valueOf(ExifInterface.ORIENTATION_NORMAL);
		case 90:
			return String.valueOf(ExifInterface.ORIENTATION_ROTATE_90);
		case 180:
			return String.valueOf(ExifInterface.ORIENTATION_ROTATE_180);
		case 270:
			return String.valueOf(ExifInterface.ORIENTATION_ROTATE_270);
		}
	}

	//旋转图片
	public void rotate(int degrees) {
		GalleryUtils.assertNotInRenderThread();
		Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentValues values = new ContentValues();
		// Java's % keeps the sign of the dividend, hence the correction: 270 + 180 gives 450 % 360
		// = 90, and 0 - 90 gives -90, which is raised to 270.
		int rotation = (this.rotation + degrees) % 360;
		if(rotation < 0) rotation += 360;
		// Only JPEG files get the EXIF tag rewritten. Saving changes the file, so its size is read
		// again and stored with the new orientation. An EXIF failure is only logged, and the
		// media-store update still runs.
		if (mimeType.equalsIgnoreCase("image/jpeg")) {
			try {
				ExifInterface exif = new ExifInterface(filePath);
				String orientation = getExifOrientation(rotation);
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
				exif.saveAttributes();
			} catch (IOException e) {
				Log.w(TAG, "cannot set exif data: " + filePath);
			}
			fileSize = new File(filePath).length();
			values.put(MediaStore.Images.Media.SIZE, fileSize);
		}
		values.put(MediaStore.Images.Media.ORIENTATION, rotation);
		mApplication.getContentResolver().update(
				baseUri,
				values,
				"_id=?",
				new String[] { String.valueOf(id) });
	}

	//获取照片的内容uri
	public Uri getContentUri() {
		Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// For id 42 this gives the external images URI followed by /42.
		return baseUri.buildUpon().appendPath(String.valueOf(id)).build();
	}
	
	@Override
	public int getMediaType() {
		return 2;
	}

	@Override
	public MediaDetails getDetails() {
		// Location is added only when valid and size only when positive; EXIF entries from the
		// file are appended last.
		MediaDetails details = super.getDetails();
		details.addDetail(200, filePath);
		details.addDetail(1, caption);
		DateFormat formater = DateFormat.getDateTimeInstance();
		details.addDetail(3, formater.format(
				new Date(dateTakenInMs)));
		if (GalleryUtils.isValidLocation(latitude, longitude)) {
			details.addDetail(4, new double[] {latitude, longitude});
		}
		if(fileSize > 0L) details.addDetail(10, Long.valueOf(fileSize));
		details.addDetail(7, Integer.valueOf(rotation));
		MediaDetails.extractExifInfo(details, filePath);
		return details;
	}
	
	private void getWidthAndHeightFromMediaDetails() {
		try {
			// Both entries are turned into strings before parsing. Any failure is caught and
			// printed. If height fails to parse after width succeeds, width keeps its new value
			// and height stays unchanged.
			MediaDetails mediaDetails = getDetails();
			String widht = mediaDetails.getDetail(MediaDetails.INDEX_WIDTH).toString();
			String height = mediaDetails.getDetail(MediaDetails.INDEX_HEIGHT).toString();
			this.width = Integer.parseInt(widht);
			this.height = Integer.parseInt(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//以下是获取各项属性的方法
	//获取照片旋转的角度
	@Override
	public int getRotation() {
		return rotation;
	}

	//获取照片的宽度
	@Override
	public int getWidth() {
		return width;
	}

	//获取照片高度
	@Override
	public int getHeight() {
		return height;
	}

	//获取照片id
	@Override
	public int getId() {
		return id;
	}
	
	//获取照片时间
	@Override
	public long getDateInMs() {
		return dateTakenInMs;
	}

	//获取照片名称
	@Override
	public String getName() {
		return caption;
	}

	//获取照片经纬度
	@Override
	public void getLatLong(double[] latLong) {
		// The caller's array needs at least two slots.
		latLong[0] = this.latitude;
		latLong[1] = this.longitude;
	}
	
	//获取照片所在的bucket id
	public int getBucketId() {
		return bucketId;
	}

	//获取照片类型
	@Override
	public String getMimeType() {
		return mimeType;
	}

	//获取照片大小
	@Override
	public long getSize() {
		return fileSize;
	}
	
	//改变照片喜爱状态
	public void changeLike() {
		// The provider is written before the in-memory flag, so a throwing provider call leaves
		// this object unchanged.
		boolean like = !isLike();
		mApplication.getLocalMediaProvider().modifyLike(getPath(), like);
		setLike(like);
	}
	
	//更新照片版本
	public void updateVersion() {
		// Takes a fresh number from the same source the constructors use.
		this.mDataVersion = nextVersionNumber();
	}

	/**
	 * Called from the id constructor after mApplication is set; it must return a cursor over
	 * PROJECTION, or null.
	 */
	protected abstract Cursor getCursorById(int id);

	static final Path LOCAL_ITEM_PATH = Path.fromString("/local/image/item");
	static final Path RECYCLED_ITEM_PATH = Path
			.fromString("/recycled/image/item");

	/**
	 * This order fixes the positions read by loadFromCursor and updateFromCursor and the keys
	 * written by RecycledMediaProvider.importImage; the INDEX_ constants below mirror it.
	 */
	static final String[] PROJECTION = { "_id", /* 0 */
			"title", /* 1 */
			"mime_type", /* 2 */
			"latitude", /* 3 */
			"longitude", /* 4 */
			"datetaken", /* 5 */
			"date_added", /* 6 */
			"date_modified", /* 7 */
			"_data", /* 8 */
			"orientation", /* 9 */
			"bucket_id", /* 10 */
			"_size", /* 11 */
			"width", /* 12 */
			"height",/* 13 */
			"description"/* 14 */
	};
	
	/**
	 * Positions here match the INDEX_*_ATTACH constants below.
	 */
	static final String[] ATTACH_PROJECTION = { "_id",/* 0 */
		"islike",/* 1 */
		"memo",/* 2 */
		"team_id",/* 3 */
		"bucket_id",/* 4 */
	};

	static final int INDEX_ID = 0;
	static final int INDEX_CAPTION = 1;
	static final int INDEX_MIME_TYPE = 2;
	static final int INDEX_LATITUDE = 3;
	static final int INDEX_LONGITUDE = 4;
	static final int INDEX_DATE_TAKEN = 5;
	static final int INDEX_DATE_ADDED = 6;
	static final int INDEX_DATE_MODIFIED = 7;
	static final int INDEX_DATA = 8;
	static final int INDEX_ORIENTATION = 9;
	static final int INDEX_BUCKET_ID = 10;
	static final int INDEX_SIZE = 11;
	static final int INDEX_WIDTH = 12;
	static final int INDEX_HEIGHT = 13;
	static final int INDEX_DESCRIPTION = 14;	
	
	static final int INDEX_ID_ATTACH = 0;
	static final int INDEX_IS_LIKE = 1;
	static final int INDEX_MEMO = 2;
	static final int INDEX_TEAM_ID = 3;
	static final int INDEX_BUCKET_ID_ATTACH = 4;
}

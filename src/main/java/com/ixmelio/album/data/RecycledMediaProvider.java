/*
 * Keeps the recycle bin: a private SQLite images table plus copies of the files in mStorePath,
 * each named by its row id. importImage moves a gallery photo in, exportImage copies it back and
 * rebuilds its media entry, and deleteImage removes both row and file. Each successful path ends
 * by calling every registered image observer. RecycledAlbum and RecycledPhoto reach this provider
 * through the application.
 */
package com.ixmelio.album.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixmelio.album.GalleryApp;
import com.ixmelio.album.common.Log;
import com.ixmelio.album.util.IOUtil;
import com.ixmelio.album.util.MediaSetUtils;

import java.io.File;
import java.util.ArrayList;

public class RecycledMediaProvider extends MediaProvider {
	
	private final GalleryApp mApplication;
	private static final String TAG = "RecycledDataProvider";
	//注意：回收站只处理照片，忽略视频
	private ArrayList<ContentObserver> imageObservers = new ArrayList<ContentObserver>();
	public String mStorePath = "";

	/**
	 * 
	 * @param app
	 *            ：管理类
	 */
	public RecycledMediaProvider(GalleryApp app) {
		mApplication = app;
		try {
			// A failure is only logged, and mDBHelper is left unassigned.
			mDBHelper = new DBHelper(app.getAndroidContext());
		} catch (Exception e) {
			Log.e(TAG, "new DatabaseHelper err!", e);
		}
		mStorePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ixmelio/3";
	}

	//导入照片至回收站
	public void importImage(Path filePath, int bucket_id) {
		try {
			// copy data to db.
			Photo photo = (Photo) mApplication
					.getDataManager().getMediaObject(filePath);
			if (photo != null) {
				Log.v(TAG, String.format("id: %s datetaken: %s",
						photo.id, photo.dateTakenInMs));

				ContentValues values = new ContentValues();
				values.put(Photo.PROJECTION[1], photo.caption);
				values.put(Photo.PROJECTION[2], photo.mimeType);
				values.put(Photo.PROJECTION[3], photo.latitude);
				values.put(Photo.PROJECTION[4], photo.longitude);
				values.put(Photo.PROJECTION[5], photo.dateTakenInMs);
				values.put(Photo.PROJECTION[6], photo.dateAddedInSec);
				values.put(Photo.PROJECTION[7], photo.dateModifiedInSec);
				values.put(Photo.PROJECTION[8], photo.filePath);
				values.put(Photo.PROJECTION[9], photo.rotation);
				values.put(Photo.PROJECTION[10], bucket_id);
				values.put(Photo.PROJECTION[11], photo.fileSize);
				values.put(Photo.PROJECTION[12], photo.width);
				values.put(Photo.PROJECTION[13], photo.height);
				
				// 向图片数据库执行插入操作
				long id = insert(URI_IMAGE, values);

				// copy file data.
				try {
					IOUtil.copyFile(photo.filePath, mStorePath, Long.toString(id));
				} catch (Exception e) {
					// The photo stays where it is, and so does not show in the bin.
					delete(URI_IMAGE, "_id=?", new String[] { Long.toString(id) });
					throw e;
				}

				//从系统图库删除图片文件
				try {
					// From here on, each removal is tried on its own and its failure ignored, so a
					// failed file delete does not stop the media-store and local-database
					// removals.
					IOUtil.deleteFile(photo.filePath);
				} catch (Exception e) {
				}

				//从系统多媒体库中删除相关条目
				try {
					Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					mApplication.getContentResolver().delete(baseUri,"_id=?",new String[]{String.valueOf(photo.id)});
				} catch (Exception e) {
					e.printStackTrace();
				}

				//从离线数据库删除图片条目
				try {
					mApplication.getLocalMediaProvider().deleteMediaItem(photo.id, photo.getTeamId());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Reached only after a successful copy.
				notifyChange(URI_IMAGE);
			}
		} catch (Exception e) {
			throw new RuntimeException("importMediaData error: " + e);
		}
	}
	
	//告诉所有观察者，图片的变化
	private void notifyChange(int tableType) {
		if (tableType == URI_IMAGE) {
			//notify to all observers.
			for(ContentObserver o : imageObservers){
				// Each observer is called on the current thread, in registration order.
				o.onChange(false);
			}
			return;
		}
	}

	public void registerContentObserver(int tableType,
			ContentObserver observer) {
		if (tableType == URI_IMAGE) {
			imageObservers.add(observer);
		}
	}

	public void upRegisterContentObserver(int tableType,
			ContentObserver observer) {
		if (tableType == URI_IMAGE) {
			imageObservers.remove(observer);
		}
	}
	
	//将回收站中图片还原至图库
	public void exportImage(Path filePath) {
		RecycledPhoto photo = (RecycledPhoto) mApplication.getDataManager()
				.getMediaObject(filePath);
		if (photo != null) {
			String fullFileName = photo.filePath;
			// Splits at the last slash: "/sdcard/DCIM/a.jpg" gives directory "/sdcard/DCIM" and
			// name "a.jpg". A path with no slash makes substring throw.
			int slashIndex = fullFileName.lastIndexOf("/");
			String filePathString = fullFileName.substring(0, slashIndex);
			String fileNameString = fullFileName.substring(slashIndex + 1);
			// The last segment of the item path is the bin row id, which also names the stored
			// copy.
			String sufId = filePath.getSuffix();

			// copy file data.
			String surFullFileName = getRecycledFilePath(sufId);
			try {
				// A copy failure aborts before any deletion, so the photo stays in the bin.
				IOUtil.copyFile(surFullFileName, filePathString, fileNameString);
			} catch (Exception e) {
				throw new RuntimeException("exportImage error: " + e);
			}
                        //重建系统媒体库中的条目
			try {
				// A failure to rebuild the media entry is ignored, and the bin row and file are
				// still deleted.
				MediaSetUtils.updateLocalMediaHouse(mApplication.getAndroidContext(), fullFileName, mApplication.getDataManager(), photo.dateTakenInMs);
			} catch (Exception e) {
			}

			//从数据库中删除该图片
			deleteImage(filePath);
		}
	}

	//从回收站只删除图片数据库和文件
	public void deleteImage(Path filePath) {
		// Needs only the path suffix, not the photo object. The row is deleted first, then the
		// file, whose delete errors are ignored.
		String sufId = filePath.getSuffix();
		String fullFileName = getRecycledFilePath(sufId);

		// delete data from db.
		delete(URI_IMAGE, "_id=?",
				new String[] { sufId });

                // delete file data.
		try {
			IOUtil.deleteFile(fullFileName);
		} catch (Exception e) {
		}

                //通知所有相关的监听者
		notifyChange(URI_IMAGE);
	}

	//数据库工具类
	private class DBHelper extends MediaProvider.DatabaseHelper {
		static final int DATABASE_VERSION = 1;
		static final String DATABASE_NAME = "2";
		static final String TABLE_IMAGES = "images";

                //建表语句
		private static final String CREATE_TABLE_IMAGES = "CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT,_data TEXT,_size INTEGER,date_added INTEGER,date_modified INTEGER,mime_type TEXT,title TEXT,description TEXT,_display_name TEXT,orientation INTEGER,latitude DOUBLE,longitude DOUBLE,datetaken INTEGER, bucket_id TEXT,bucket_display_name TEXT, width INTEGER, height INTEGER);";

		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i(TAG, "DatabaseHelper onCreated!");
			db.execSQL(CREATE_TABLE_IMAGES);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Any version change drops the images table and recreates it empty. Every bin row is
			// lost, while the stored files stay in mStorePath.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGES);
			onCreate(db);
		}
	}
	
	/**
	 * Only the image type maps to a table; any other type gets null.
	 */
	protected String getTableNameByUri(int tableType) {
		if (tableType == URI_IMAGE) {
			return DBHelper.TABLE_IMAGES;
		} 
		return null;
	}

	//获取回收站中文件的路径,接受一个id，构造路径
	public String getRecycledFilePath(String sufId) {
		// Joins mStorePath and the id, so "17" gives mStorePath + "/17". importImage writes to the
		// same place by passing mStorePath and the id to copyFile.
		return mStorePath + File.separator + sufId;
	}
}

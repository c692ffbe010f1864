/*
 * Base for SQLite-backed providers, where subclasses map a type code to a table and all calls
 * share one helper. A counter tracks open queries and batch clients: each query and openClient
 * raises it, each close lowers it, and the database closes when it reaches zero. Writes close the
 * database afterwards only when no batch or query is open.
 */
package com.ixmelio.album.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.ixmelio.album.common.Log;
import com.ixmelio.album.common.SQLiteOpenHelper;

import java.io.File;

public abstract class MediaProvider {
	private static final String TAG = "MediaProvider";
	
	protected DatabaseHelper mDBHelper;
	
	private boolean mIsBatch = false;
	private int mQueryOpenCount;
	public static final int URI_IMAGE = 1;
	public static final int URI_VIDEO = 2;
	
	protected abstract String getTableNameByUri(int type);
	
	/**
	 * Starts batch mode so that writes leave the database open; pair it with closeClient. The flag
	 * is a single boolean, so the first closeClient ends batch mode even after several openClient
	 * calls.
	 */
	public synchronized void openClient() {
		mIsBatch = true;
		mQueryOpenCount++;
	}
	public synchronized void closeClient() {
		mIsBatch = false;
		close();
	}
	
	/**
	 * Example: two open queries give a count of 2. The first close leaves 1 and keeps the database
	 * open; the second reaches 0 and closes it. Calling close at 0 closes the database again.
	 */
	public synchronized void close() {
		if (mQueryOpenCount > 0) mQueryOpenCount--;
		if (mQueryOpenCount <= 0) {
			forceClose();
		}
	}
	
	/**
	 * Logs one stack frame at a fixed depth as the caller; this is for tracing only.
	 */
	private void forceClose() {
		StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
		StringBuilder sb = new StringBuilder();
		sb.append(caller.getClassName()).append(":")
				.append(caller.getFileName()).append(":")
				.append(caller.getLineNumber()).append(" ");

		Log.d(TAG, "forceClose: " + sb.toString());
		mDBHelper.close();
	}
	
	public synchronized Cursor query(int type, String[] projection,
	        String selection, String[] selectionArgs, String sortOrder) {
		return query(type, projection, selection, selectionArgs, sortOrder, null);
	}
	
	/**
	 * Raises the open count, so the caller must close the cursor and call close() once.
	 */
	public synchronized Cursor query(int type, String[] projection,
	        String selection, String[] selectionArgs, String sortOrder, String limit) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		Cursor cursor = db.query(getTableNameByUri(type), projection, selection, selectionArgs, null, null,
				sortOrder, limit);
	    mQueryOpenCount++;
	    return cursor;
	}
	
	/**
	 * Returns -1 when SQLiteDatabase.insert fails.
	 */
	public synchronized long insert(int type, ContentValues values) {
		long result = -1;
		try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            result = db.insert(getTableNameByUri(type), null, values);
	    } finally {
	    	if (!mIsBatch && mQueryOpenCount == 0) mDBHelper.close();
	    }
		return result;
	}
	
	public synchronized int delete(int type, String selection, String[] selectionArgs) {
		int result = -1;
		try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            result = db.delete(getTableNameByUri(type), selection, selectionArgs);
		} finally {
			if (!mIsBatch && mQueryOpenCount == 0) mDBHelper.close();
		}
		return result;
	}
	
	public synchronized int update(int type, ContentValues values, String whereClause, String[] whereArgs) {
		int result = -1;
		try {
		    SQLiteDatabase db = mDBHelper.getWritableDatabase();
		    result = db.update(getTableNameByUri(type), values, whereClause, whereArgs);
		} finally {
			if(!mIsBatch && mQueryOpenCount == 0) mDBHelper.close();
		}
		return result;
	}
	
	protected abstract class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, null, version);
		}
		
		/**
		 * Creates the directory if it is missing and appends name. For example, name "a.db" gives
		 * <external storage>/ixmelio/1/1/a.db.
		 */
		public String getSDCardDatabasePath(String name) {
			String databaseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixmelio/1/1";
			
			File databaseFile = new File(databaseDir);
			if (!databaseFile.exists()) {
				try {
					databaseFile.mkdirs();
				} catch (Exception e) {
					Log.e(TAG, "初始化数据库目录失败!", e);
					e.printStackTrace();
				}
			}
			return databaseDir + "/" + name;
		}
		
	}
}

/*
 * Keeps per-photo extras (like flag, team id, bucket id) in a local SQLite table keyed by media
 * id, and uses them to group photos into teams. A cover row's team_id equals its own id, members
 * carry the cover's id, and 0 means no team. The public team and like methods rely on private
 * lookup, insert and update helpers that use the inherited MediaProvider calls. Each lookup pairs
 * its query with close() so that the shared open count returns to zero. Changes reach registered
 * image observers synchronously, but modifyLike and deleting a non-cover item send no notice.
 */
package com.ixmelio.album.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ixmelio.album.GalleryApp;
import com.ixmelio.album.common.Log;

import java.util.ArrayList;

public class LocalMediaProvider extends MediaProvider {
	private static final String ITEM_SELECT = "_id=?";
	private static final String TAG = "LocalMediaProvider";
	private final GalleryApp mApplication;
	
	/**
	 * If creating the helper fails, the error is only logged and construction still succeeds.
	 */
	public LocalMediaProvider(GalleryApp application) {
		mApplication = application;
		try {
			mDBHelper = new DBHelper(application.getAndroidContext());
		} catch (Exception e) {
			Log.e(TAG, "new DatabaseHelper err!", e);
		}
	}
	
	/**
	 * Each inner list must hold at least one path, because its first path becomes the team cover.
	 * Observers are notified once after all teams are written, not once per team.
	 */
	public void addTeams(ArrayList<ArrayList<Path>> paths) {
		for (ArrayList<Path> team : paths) {
			excuteModifyTeam(team, team.get(0), 0, false);
		}
		LocalMediaProvider.this.notifyChange(URI_IMAGE);
	}
	
	/**
	 * Passing 0 as oldTeamId skips the dissolve step, because team 0 is ignored.
	 */
	public void modifyTeam(ArrayList<Path> paths, Path coverPath, int oldTeamId) {
		excuteModifyTeam(paths, coverPath, oldTeamId, true);
	}
	
	private enum TeamState{
		NOT_EXIST, NOT_TEAMITEM, TEAM_MEMBER, TEAM_COVER;
	}

	/**
	 * Every id in paths ends with team_id set to the cover's id. The cover's old team is reset
	 * before the loop, so a cover listed in paths is seen as a plain item and gets its own id,
	 * which makes it the cover. Example: cover 12 with paths 12 and 15 gives rows 12→12 and 15→12.
	 */
	private void excuteModifyTeam(ArrayList<Path> paths, Path coverPath, int oldTeamId, boolean isNotifyChange) {
		int idCover = Integer.parseInt(coverPath.getSuffix());
		String sIdCover = String.valueOf(idCover);
		// The old team is dissolved first so members not in the new list fall back to team_id 0;
		// so is a team the cover already leads, before the members take its id.
		excuteDeleteTeam(oldTeamId);//删除原来的team
		excuteDeleteTeam(idCover);
		for (int i = paths.size() - 1; i >= 0; --i) {
			String sId = paths.get(i).getSuffix();
			TeamState state = getTeamState(sId);
			// With no row yet, a new one is created holding the team id, islike 0 (which reads
			// back as liked) and the photo's bucket id.
			if (state == TeamState.NOT_EXIST) {
				Photo photo = (Photo) mApplication.getDataManager().getMediaObject(paths.get(i));
				
				ContentValues values = new ContentValues();
				values.put(Photo.ATTACH_PROJECTION[0], sId);
				values.put(Photo.ATTACH_PROJECTION[3], sIdCover);
				values.put(Photo.ATTACH_PROJECTION[1], 0);
				values.put(Photo.ATTACH_PROJECTION[4], photo.getBucketId());
				insertItem(values);
				
			} else {
				// A path that still leads another team has that team dissolved first. Its old
				// members then drop to team_id 0 instead of pointing at an id that is no longer a
				// cover.
				if (state == TeamState.TEAM_COVER) {//解散该项原来所在的团
					excuteDeleteTeam(Integer.parseInt(sId));
				}
				
				ContentValues values = new ContentValues();
				values.put(Photo.ATTACH_PROJECTION[3], sIdCover);
				updateItem(sId, values);
				
			}
		}
		if (isNotifyChange) {
			LocalMediaProvider.this.notifyChange(URI_IMAGE);
		}
	}
	
	//只可以删除团
	public void deleteTeam(int teamId) {
		excuteDeleteTeam(teamId);
		LocalMediaProvider.this.notifyChange(URI_IMAGE);
	}
	
	public void deleteMediaItem(int id, int teamId) {
		// This is true only when the item is the cover of a nonzero team, e.g. id 5 with teamId 5.
		// In that case the team is dissolved and observers are notified before the row is removed.
		// For id 7 in team 5, only its row is removed.
		if (!(teamId == 0 || id != teamId)) {//deleteTeam
			deleteTeam(teamId);
		}
		delete(URI_IMAGE, ITEM_SELECT, new String[]{String.valueOf(id)});
	}
	
	/**
	 * Every row whose team_id is teamId, cover included, is reset to 0; the rows themselves stay.
	 */
	private void excuteDeleteTeam(int teamId) {// ignore the 0 team.
		if (teamId != 0) {
			ContentValues values = new ContentValues();
			values.put(Photo.ATTACH_PROJECTION[3], "0");
			update(URI_IMAGE, values, "team_id=?", new String[]{String.valueOf(teamId)});
		}
	}
	
	private void excuteDeleteTeamItem(int mediaId) {// ignore the 0 id.
		if (mediaId != 0) {
			ContentValues values = new ContentValues();
			values.put(Photo.ATTACH_PROJECTION[3], "0");
			update(URI_IMAGE, values, ITEM_SELECT, new String[]{String.valueOf(mediaId)});
		}
	}
	
	/**
	 * Stores 0 for liked and 1 for not liked, matching getMediaAttachFromCursor. A photo with no
	 * row gets a new one with team 0 and its bucket id. No observer is notified.
	 */
	public void modifyLike(Path path, boolean isLike) {
		String sId = path.getSuffix();
		ContentValues values = new ContentValues();
		if (hasItem(sId)) {
			values.put(Photo.ATTACH_PROJECTION[1], isLike ? 0 : 1);
			updateItem(sId, values);
		} else {
			Photo photo = (Photo) mApplication.getDataManager().getMediaObject(path);	
			
			values.put(Photo.ATTACH_PROJECTION[0], photo.getId());
			values.put(Photo.ATTACH_PROJECTION[3], 0);
			values.put(Photo.ATTACH_PROJECTION[1], isLike ? 0 : 1);
			values.put(Photo.ATTACH_PROJECTION[4], photo.getBucketId());
			insertItem(values);
		}
	}
	
	private void updateItem(String id, ContentValues values) {
		update(URI_IMAGE, values, ITEM_SELECT, new String[]{id});
	}
	
	private void insertItem(ContentValues values) {
		insert(URI_IMAGE, values);
	}
	
	/**
	 * Each query raises the provider's open count, so close() runs in finally even when no row is
	 * found.
	 */
	private boolean hasItem(String id) {
		boolean isExist = false;
		Cursor cursor = query(URI_IMAGE, 
				new String[]{"_id"}, 
				ITEM_SELECT, 
				new String[]{id}, null);
		try{
			isExist = cursor != null && cursor.moveToNext();
		} finally {
			if (cursor != null) cursor.close();
			close();
		}
		return isExist;
	}
	
	/**
	 * Returns NOT_EXIST when no row matches. Otherwise the stored team_id decides: 0 gives
	 * NOT_TEAMITEM, a value equal to the id (e.g. 12 and 12) gives TEAM_COVER, and anything else
	 * gives TEAM_MEMBER. mediaId is parsed as an int only when team_id is nonzero.
	 */
	private TeamState getTeamState(String mediaId) {
		TeamState state = TeamState.NOT_EXIST;
		Cursor cursor = query(URI_IMAGE, 
				new String[]{"team_id"}, 
				ITEM_SELECT, 
				new String[]{mediaId}, null);
		try {
			if (cursor != null && cursor.moveToNext()) {
				int idTeam = cursor.getInt(0);
				if (idTeam == 0) {
					state = TeamState.NOT_TEAMITEM;
				} else {
					int idMedia = Integer.parseInt(mediaId);
					if (idTeam == idMedia) {
						state = TeamState.TEAM_COVER;
					} else {
						state = TeamState.TEAM_MEMBER;
					}
				}
			}
		} finally {
			if (cursor != null) cursor.close();
			close();
		}
		return state;
	}
	
	public void notifyChange() {
		Log.e(TAG, "notifyChange");
		notifyChange(MediaProvider.URI_IMAGE);
	}

	/**
	 * Calls each registered image observer's onChange on the calling thread; other types are
	 * ignored.
	 */
	private void notifyChange(int type) {
		if (type == MediaProvider.URI_IMAGE) {
			for (ContentObserver observer : imageObservers) {
				observer.onChange(false);
			}
		}
	}
	
	private ArrayList<ContentObserver> imageObservers = new ArrayList<ContentObserver>();
	/**
	 * Only URI_IMAGE observers are kept. An observer added twice is called twice, and each
	 * unregister call removes one occurrence.
	 */
	public void registerContentObserver(int type, ContentObserver observer) {
		if (type == MediaProvider.URI_IMAGE) {
			imageObservers.add(observer);
		}
	}
	public void upRegisterContentObserver(int type, ContentObserver observer) {
		if (type == MediaProvider.URI_IMAGE) {
			imageObservers.remove(observer);
		}
	}
	
	/**
	 * Only URI_IMAGE maps to a table; any other type, URI_VIDEO included, yields null.
	 */
	protected String getTableNameByUri(int type) {
		String tableName = null;
		if (type == MediaProvider.URI_IMAGE) {
			tableName = DBHelper.TABLE_IMAGES;
		}
		return tableName;
	}
	
	private class DBHelper extends MediaProvider.DatabaseHelper {
		static final String DATABASE_NAME = "3";
        static final int DATABASE_VERSION = 2;
        
        static final String TABLE_IMAGES = "images";

		private static final String CREATE_TABLE_IMAGES = "CREATE TABLE " + TABLE_IMAGES +" ("
			+ BaseColumns._ID + " INTEGER PRIMARY KEY ,"
			+ "islike" + " INTEGER,"
			+ "memo" + " TEXT,"
			+ "team_id" + " INTEGER,"
			+ "bucket_id" + " INTEGER"
			+ ");";
		
		public DBHelper(Context context) {
			super(context, DBHelper.DATABASE_NAME, null, DBHelper.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i(TAG, "DatabaseHelper onCreated!");
			db.execSQL(CREATE_TABLE_IMAGES);
		}

		/**
		 * Any version change drops the images table and recreates it empty, so all likes and teams
		 * are lost.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGES);
			onCreate(db);
		}
	}
}

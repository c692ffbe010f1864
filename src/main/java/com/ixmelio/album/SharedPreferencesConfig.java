/*
 * Keeps several one-way flags and the last opened album path, all in the private "sp_data"
 * preferences file. The constructor reads each flag once into a field, so the getters return
 * cached values and do not touch storage again. Each setXShowed method writes true with a
 * synchronous commit and updates its field. The constructor also passes the liked-only choice to
 * the application's data manager as 1 or 0, so the context must be the GalleryApp application
 * object or the cast fails. The album path is read and written on every call, with no cache.
 */
package com.ixmelio.album;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesConfig {
	private Context mContext;
	private boolean isOnlyLikePhoto;
	private boolean isShowLikedDialog;
	private boolean isShowUnLockDialog;
	private boolean isShowGuideFirst;
	private boolean isShowTeamDialog;

	public SharedPreferencesConfig(Context context) {
		this.mContext = context;
		// A key that was never written reads as false, so each flag starts false on a fresh
		// install.
		isOnlyLikePhoto = isOnlyLikePhotoFromPre();
		isShowLikedDialog = isShowLikedDialogFromPre();
		isShowUnLockDialog = isShowUnLockDialogFromPre();
		isShowGuideFirst = isShowGuideFirstFromPre();
		isShowTeamDialog = isShowTeamDialogFromPre();
		((GalleryApp) context).getDataManager().setFilterLike(
				isOnlyLikePhoto ? 1 : 0);
	}

	public boolean isOnlyLikePhoto() {
		return isOnlyLikePhoto;
	}

	public boolean isShowLikedDialog() {
		return isShowLikedDialog;
	}

	public boolean isShowUnLockDialog() {
		return isShowUnLockDialog;
	}

	/**
	 * True once setGuideFirstShowed has run, on this launch or an earlier one; false before that.
	 */
	public boolean isShowGuideFirst() {
		return isShowGuideFirst;
	}

	public boolean isShowTeamDialog() {
		return isShowTeamDialog;
	}

	public void setOpenAlbumPath(String path) {
		SharedPreferences sp = mContext.getSharedPreferences("sp_data",
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the path is stored before the method returns.
		sp.edit().putString("albumpath", path).commit();
	}

	public void clearOpenAlbumPath() {
		SharedPreferences sp = mContext.getSharedPreferences("sp_data",
				Context.MODE_PRIVATE);
		// Putting null for a key removes it, so getLastOpenAlbumPath then returns its null
		// default.
		sp.edit().putString("albumpath", null).commit();
	}

	public String getLastOpenAlbumPath() {
		SharedPreferences sp = mContext.getSharedPreferences("sp_data",
				Context.MODE_PRIVATE);
		return sp.getString("albumpath", null);
	}

	public void setGuideFirstShowed() {
		SharedPreferences sp = mContext.getSharedPreferences("sp_data",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("showguide", true).commit();
		// The field is updated together with storage, so the getter reflects the change without
		// reading it again.
		isShowGuideFirst = true;
	}

	private boolean isShowGuideFirstFromPre() {
		SharedPreferences sp = mContext.getSharedPreferences("sp_data",
				Context.MODE_PRIVATE);
		return sp.getBoolean("showguide", false);
	}

	public void setLikedDialogShowed() {
		SharedPreferences sp = mContext.getSharedPreferences("sp_data",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("likedDialog", true).commit();
		isShowLikedDialog = true;
	}

	private boolean isShowLikedDialogFromPre() {
		SharedPreferences sp = mContext.getSharedPreferences("sp_data",
				Context.MODE_PRIVATE);
		return sp.getBoolean("likedDialog", false);
	}

	public void setUnLockDialogShowed() {
		SharedPreferences sp = mContext.getSharedPreferences("sp_data",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("unLockdDialog", true).commit();
		isShowUnLockDialog = true;
	}

	private boolean isShowUnLockDialogFromPre() {
		SharedPreferences sp = mContext.getSharedPreferences("sp_data",
				Context.MODE_PRIVATE);
		return sp.getBoolean("unLockdDialog", false);
	}

	private void showLikePhoto() {
		SharedPreferences sp = mContext.getSharedPreferences("sp_data",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("onlylikephoto", true).commit();
	}

	private void showAllPhoto() {
		SharedPreferences sp = mContext.getSharedPreferences("sp_data",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("onlylikephoto", false).commit();
	}

	private boolean isOnlyLikePhotoFromPre() {
		SharedPreferences sp = mContext.getSharedPreferences("sp_data",
				Context.MODE_PRIVATE);
		return sp.getBoolean("onlylikephoto", false);
	}

	public void setOnlyLikePhoto(boolean onlyLike) {
		// Updates the cached field and stores the choice; unlike the constructor, it does not
		// touch the data manager's filter.
		isOnlyLikePhoto = onlyLike;
		if (onlyLike) {
			showLikePhoto();
		} else {
			showAllPhoto();
		}
	}

	private boolean isShowTeamDialogFromPre() {
		SharedPreferences sp = mContext.getSharedPreferences("sp_data",
				Context.MODE_PRIVATE);
		return sp.getBoolean("team_dialog", false);
	}

	public void setTeamDialogShowed() {
		SharedPreferences sp = mContext.getSharedPreferences("sp_data",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("team_dialog", true).commit();
		isShowTeamDialog = true;
	}

}

/*
 * Per-item extras: like flag (true by default), memo, team id (0 for none), and expand flag.
 */
package com.ixmelio.album.data;

public class MediaAttach {
	
	public boolean mIsTeamExpand;
	
	public boolean mIsLike = true;
	public String mMemo;
	public int mTeamId = 0;
	
	public void setTeamId(int id) {mTeamId = id;}
	public void setLike(boolean islike) {mIsLike = islike;}
	
}

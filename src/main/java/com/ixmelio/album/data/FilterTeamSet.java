/*
 * Builds a visible item list from a base set's items: team members are folded behind their cover,
 * or placed after it when expanded, and the DataManager's like filter is applied. reload rebuilds
 * when this set is marked dirty, the base returns a new version or the filter changed. Alongside
 * the list it keeps one FilterArea per visible item, and it answers team questions such as team
 * size and automatic team building.
 */
package com.ixmelio.album.data;

import android.database.ContentObserver;
import android.util.SparseArray;

import com.ixmelio.album.GalleryApp;

import java.util.ArrayList;

/**
 * The base set's items with team members folded behind their cover (or, when expanded, placed
 * right after it) and the DataManager's like filter applied. Rebuilt on reload after the base,
 * the team/like rows, the filter or the expand state changed.
 */
public class FilterTeamSet extends MediaSet implements ContentListener {
    /** Neighbours taken at most this far apart join an automatic team. */
    private static final long TEAM_TIME_GAP_MS = 60 * 1000;

    /**
     * Rotation flag and size of one visible item, kept in the same order as the visible list.
     */
    public static class FilterArea {
        public boolean mIsRotate;
        public int mWidth;
        public int mHeight;
    }

    private final GalleryApp mApplication;
    private final MediaSet mBaseSet;
    private boolean mIsExpand;
    /**
     * The dirty flag starts true, and the version and filter start at -1, so the first reload
     * always rebuilds.
     */
    private boolean mDirty = true;
    private long mBaseVersion = -1;
    private int mFilterLike = -1;
    /**
     * The whole unfiltered base list. It is used for team sizes, while the inherited item list
     * holds only visible items.
     */
    private ArrayList<MediaItem> mAllItems = new ArrayList<MediaItem>();
    private ArrayList<FilterArea> mAreas = new ArrayList<FilterArea>();

    private final ContentObserver mAttachObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // Like and team rows live in the local provider, so changes there also mark this set
            // dirty.
            onContentDirty();
        }
    };

    public FilterTeamSet(Path path, GalleryApp application, MediaSet baseSet) {
        super(path, nextVersionNumber());
        mApplication = application;
        mBaseSet = baseSet;
        mHouseId = baseSet.mHouseId;
        mName = baseSet.getName();
        mBaseSet.addContentListener(this);
        application.getLocalMediaProvider()
                .registerContentObserver(MediaProvider.URI_IMAGE, mAttachObserver);
    }

    @Override
    public void onContentDirty() {
        // Only the flag is set under the lock. Listeners are told outside it and are expected to
        // call reload themselves.
        synchronized (this) {
            mDirty = true;
        }
        notifyContentChanged();
    }

    public MediaSet getBaseSet() {
        return mBaseSet;
    }

    @Override
    public synchronized long reload() {
        // The base is always reloaded first, so its version reflects any pending change.
        long baseVersion = mBaseSet.reload();
        int filter = mApplication.getDataManager().getFilterLike();
        if (mDirty || baseVersion != mBaseVersion || filter != mFilterLike) {
            mDirty = false;
            mBaseVersion = baseVersion;
            mFilterLike = filter;
            rebuild();
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    private void rebuild() {
        mAllItems = mBaseSet.getMediaItem(0, mBaseSet.getMediaItemCount());
        SparseArray<MediaItem> covers = new SparseArray<MediaItem>();
        SparseArray<ArrayList<MediaItem>> members = new SparseArray<ArrayList<MediaItem>>();
        for (MediaItem item : mAllItems) {
            // Every item learns the current expand state, including those later hidden.
            item.setTeamExpand(mIsExpand);
            if (item.isTeamCover()) {
                covers.put(item.getId(), item);
            } else if (item.isTeamMemeber()) {
                ArrayList<MediaItem> list = members.get(item.getTeamId());
                if (list == null) members.put(item.getTeamId(), list = new ArrayList<MediaItem>());
                list.add(item);
            }
        }
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        for (MediaItem item : mAllItems) {
            if (item.isTeamMemeber()) {
                // Members are skipped here unless expanded and their cover is not among the base
                // items; such orphans then stay in their own place.
                if (mIsExpand && covers.get(item.getTeamId()) == null) addFiltered(items, item);
                continue;
            }
            addFiltered(items, item);
            ArrayList<MediaItem> list = item.isTeamCover() ? members.get(item.getId()) : null;
            if (mIsExpand && list != null) {
                // Base [A cover 5, B member of 5, C] gives [A, C] when collapsed and [A, B, C]
                // when expanded. Each item is filtered alone, so an unliked A under filter 1 still
                // lets a liked B through.
                for (MediaItem member : list) addFiltered(items, member);
            }
        }
        ArrayList<FilterArea> areas = new ArrayList<FilterArea>();
        for (MediaItem item : items) {
            FilterArea area = new FilterArea();
            area.mIsRotate = MediaItem.isRotate(item);
            area.mWidth = item.getWidth();
            area.mHeight = item.getHeight();
            areas.add(area);
        }
        // The list and the areas are replaced together, so they always stay the same length.
        mItems = items;
        mAreas = areas;
    }

    /** Like filter 1 shows only liked items, 2 only unliked ones. */
    private void addFiltered(ArrayList<MediaItem> items, MediaItem item) {
        if (mFilterLike == 1 && !item.isLike()) return;
        if (mFilterLike == 2 && item.isLike()) return;
        items.add(item);
    }

    public synchronized int getIndexOfPath(Path path) {
        for (int i = 0, n = mItems.size(); i < n; i++) {
            // Compares references, so the caller must pass the same Path instance the item holds.
            if (mItems.get(i).getPath() == path) return i;
        }
        return -1;
    }

    /** Cover plus members of the team in the base set. */
    public synchronized int getTeamSize(int teamId) {
        int size = 0;
        for (MediaItem item : mAllItems) {
            // Team id 0 always counts 0. Items are counted in the unfiltered base list, so hidden
            // members count too.
            if (teamId != 0 && item.getTeamId() == teamId) size++;
        }
        return size;
    }

    public synchronized void changeExpand() {
        mIsExpand = !mIsExpand;
        // Nothing is notified; the new state shows at the next reload.
        mDirty = true;
    }

    public synchronized boolean isTeamExpand() {
        return mIsExpand;
    }

    public synchronized ArrayList<FilterArea> getAreaList() {
        return mAreas;
    }

    /**
     * The item at slotIndex and its neighbours (outside any team) taken within TEAM_TIME_GAP_MS
     * of each other, that item first; null when it has no such neighbour.
     */
    public synchronized ArrayList<Path> autoBuildTeam(int slotIndex) {
        if (slotIndex < 0 || slotIndex >= mItems.size()) return null;
        MediaItem center = mItems.get(slotIndex);
        if (center.isTeamItem()) return null;
        ArrayList<Path> paths = new ArrayList<Path>();
        paths.add(center.getPath());
        // Steps left, then right, from the centre. Paths come out as the centre, the left
        // neighbours nearest first, then the right ones.
        for (int step = -1; step <= 1; step += 2) {
            MediaItem last = center;
            for (int i = slotIndex + step; i >= 0 && i < mItems.size(); i += step) {
                MediaItem item = mItems.get(i);
                if (item.isTeamItem()
                        || Math.abs(item.getDateInMs() - last.getDateInMs()) > TEAM_TIME_GAP_MS) {
                    break;
                }
                paths.add(item.getPath());
                last = item;
            }
        }
        return paths.size() > 1 ? paths : null;
    }
}

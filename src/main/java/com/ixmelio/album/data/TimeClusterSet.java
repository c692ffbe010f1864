/*
 * Groups the base set's items into one sub set per calendar day, ordered newest day first. reload
 * asks the base set for its version, and only when that version changed does regroup rebuild the
 * groups and give this set a new version. Change notices from the base set are passed on to this
 * set's own listeners through onContentDirty. Before creating a group, regroup looks up the object
 * already held by the day's path, so a day present before and after a regroup can keep its group
 * object and only get a new item list.
 */
package com.ixmelio.album.data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * "/cluster/{<set path>}/time": the base set's items grouped by the day they were taken, newest
 * day first; each group is a sub set named by its date, at "<this path>/<yyyyMMdd>".
 */
public class TimeClusterSet extends MediaSet implements ContentListener {
    private final MediaSet mBaseSet;
    /**
     * Starts at -1 so the first reload regroups, unless the base set itself reports -1.
     */
    private long mBaseVersion = -1;
    /**
     * Replaced as a whole by regroup rather than changed in place; the readers below are
     * synchronized like reload.
     */
    private ArrayList<TimeGroup> mGroups = new ArrayList<TimeGroup>();

    public TimeClusterSet(Path path, MediaSet baseSet) {
        super(path, nextVersionNumber());
        mBaseSet = baseSet;
        mHouseId = baseSet.mHouseId;
        mName = baseSet.getName();
        // Registers for the base set's change notices, which arrive in onContentDirty.
        baseSet.addContentListener(this);
    }

    @Override
    public void onContentDirty() {
        notifyContentChanged();
    }

    @Override
    public synchronized long reload() {
        long baseVersion = mBaseSet.reload();
        // While the base version is unchanged, no regroup happens, so repeated reloads return the
        // same mDataVersion.
        if (baseVersion != mBaseVersion) {
            mBaseVersion = baseVersion;
            regroup();
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    private void regroup() {
        // Copies out all items of the base set in one call; this list is then sorted in place.
        ArrayList<MediaItem> items = mBaseSet.getMediaItem(0, mBaseSet.getMediaItemCount());
        Collections.sort(items, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem a, MediaItem b) {
                // Arguments are reversed so later timestamps come first: an item at 2000 ms sorts
                // before one at 1000 ms.
                return Long.compare(b.getDateInMs(), a.getDateInMs());
            }
        });
        // New formatters on each regroup, in the default time zone, so day boundaries follow that
        // zone; Locale.US keeps the digits plain.
        SimpleDateFormat keyFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        SimpleDateFormat nameFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        ArrayList<TimeGroup> groups = new ArrayList<TimeGroup>();
        ArrayList<ArrayList<MediaItem>> days = new ArrayList<ArrayList<MediaItem>>();
        // Since items are sorted, the items of one day are adjacent, and a group starts only when
        // the key differs from the previous item's. Example: keys A, A, B give two groups holding
        // two and one items.
        String lastKey = null;
        for (MediaItem item : items) {
            Date date = new Date(item.getDateInMs());
            String key = keyFormat.format(date);
            if (!key.equals(lastKey)) {
                Path path = mPath.getChild(key);
                // Reuses whatever object the path already holds; a new group takes its name from
                // the day's first item, which is its newest.
                TimeGroup group = (TimeGroup) path.getObject();
                groups.add(group != null ? group : new TimeGroup(path, nameFormat.format(date)));
                days.add(new ArrayList<MediaItem>());
                lastKey = key;
            }
            days.get(days.size() - 1).add(item);
        }
        // groups and days grow together, so index i pairs each group with its own day's items.
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).setItems(days.get(i));
        }
        mGroups = groups;
    }

    @Override
    public synchronized int getSubMediaSetCount() {
        return mGroups.size();
    }

    @Override
    public synchronized MediaSet getSubMediaSet(int index) {
        // An out-of-range index yields null instead of throwing.
        return index >= 0 && index < mGroups.size() ? mGroups.get(index) : null;
    }

    @Override
    public synchronized int getMediaItemCount() {
        int count = 0;
        // Counts through the groups, so the total reflects the last regroup, not the base set's
        // current count.
        for (TimeGroup group : mGroups) count += group.getMediaItemCount();
        return count;
    }

    /** The photos of one day, newest first. */
    public static class TimeGroup extends MediaSet {
        TimeGroup(Path path, String name) {
            super(path, nextVersionNumber());
            mName = name;
        }

        /**
         * Each call gives a new data version, even for an unchanged list, so anything comparing
         * versions sees the group as changed.
         */
        synchronized void setItems(ArrayList<MediaItem> items) {
            mItems = items;
            mDataVersion = nextVersionNumber();
        }

        @Override
        public long reload() {
            // Items are pushed in by the parent's regroup, so reload just reports the version set
            // there.
            return mDataVersion;
        }
    }
}

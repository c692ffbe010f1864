package com.ixmelio.album.data;

import com.ixmelio.album.util.Future;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * A set of items and/or sub sets. reload() returns the data version, which changes whenever the
 * content did; content listeners hear about changes and then call reload().
 */
public abstract class MediaSet extends MediaObject {
    public static final int SYNC_RESULT_SUCCESS = 0;
    public static final int SYNC_RESULT_ERROR = 2;
    private static final int INDEX_SEARCH_PAGE = 500;

    public interface SyncListener {
        void onSyncDone(MediaSet mediaSet, int resultCode);
    }

    protected String mName;
    /** In-memory items; sets that page rows from a store override the getters. */
    protected volatile ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();
    /**
     * Weak keys: a listener that nothing else references drops out without removeContentListener.
     */
    private final WeakHashMap<ContentListener, Object> mListeners =
            new WeakHashMap<ContentListener, Object>();

    public MediaSet(Path path, long version) {
        super(path, version);
    }

    public int getMediaItemCount() {
        return mItems.size();
    }

    /** Items start..start+count-1 (fewer at the end). */
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        // The volatile field is read once, so a list swapped in meanwhile is never mixed with the
        // old one. The caller gets its own copy.
        ArrayList<MediaItem> items = mItems;
        int end = Math.min(items.size(), start + count);
        // Empty when start is past the end or count is not positive.
        return start >= end ? new ArrayList<MediaItem>()
                : new ArrayList<MediaItem>(items.subList(start, end));
    }

    public int getSubMediaSetCount() {
        return 0;
    }

    public MediaSet getSubMediaSet(int index) {
        return null;
    }

    public String getName() {
        return mName;
    }

    public abstract long reload();

    /** Searches a page around hint first, then the whole set; -1 when absent. */
    public int getIndexOfItem(Path path, int hint) {
        // E.g. hint 1000 scans 750..1249 first, then pages from 0, 500, 1000 and on, skipping only
        // a page that begins at the same start.
        int start = Math.max(0, hint - INDEX_SEARCH_PAGE / 2);
        int index = findInPage(path, start);
        for (int i = 0, n = getMediaItemCount(); index < 0 && i < n; i += INDEX_SEARCH_PAGE) {
            if (i != start) index = findInPage(path, i);
        }
        return index;
    }

    private int findInPage(Path path, int start) {
        ArrayList<MediaItem> list = getMediaItem(start, INDEX_SEARCH_PAGE);
        for (int i = 0, n = list.size(); i < n; i++) {
            // Identity is enough because paths are interned.
            if (list.get(i).getPath() == path) return start + i;
        }
        return -1;
    }

    public void addContentListener(ContentListener listener) {
        synchronized (mListeners) {
            mListeners.put(listener, null);
        }
    }

    public void removeContentListener(ContentListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public void notifyContentChanged() {
        ArrayList<ContentListener> listeners;
        synchronized (mListeners) {
            // Listeners run outside the lock on a copy, so one may add or remove listeners while
            // it is being called.
            listeners = new ArrayList<ContentListener>(mListeners.keySet());
        }
        for (ContentListener listener : listeners) {
            listener.onContentDirty();
        }
    }

    /** Local stores have nothing to fetch, so the sync is done at once. */
    public Future<Integer> requestSync(SyncListener listener) {
        // The listener runs on the caller's thread before this returns, and the returned future's
        // cancel does nothing.
        listener.onSyncDone(this, SYNC_RESULT_SUCCESS);
        return new Future<Integer>() {
            @Override
            public void cancel() {
            }
        };
    }
}

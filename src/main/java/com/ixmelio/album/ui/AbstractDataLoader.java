/*
 * Keeps a ring buffer of up to cacheSize objects from a MediaSet, covering an index range centred
 * on the window the UI asks for. A ReloadThread wakes on change notices or window moves, reloads
 * the set, loads the range and posts the result to the UI handler. There applyUpdate swaps the
 * result into the buffer and tells data listeners the new size and each index that changed.
 * Loading listeners hear when a run of loads starts and when it ends. resume starts the thread and
 * the change notices, and pause stops both.
 */
package com.ixmelio.album.ui;

import android.content.Context;
import android.os.Handler;

import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.LoadingListener;
import com.ixmelio.album.data.ContentListener;
import com.ixmelio.album.data.MediaObject;
import com.ixmelio.album.data.MediaSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads a window of up to cacheSize objects of a MediaSet on a background thread, and loads again
 * whenever the set reports a change. Listeners are kept per activity, one of each kind.
 */
public abstract class AbstractDataLoader {
    private static final String TAG = "AbstractDataLoader";

    public interface DataListener {
        void onContentChanged(int index);

        void onSizeChanged(int size);
    }

    protected final MediaSet mSource;
    /**
     * Ring buffer: index i lives at i % length and is valid only for mContentStart <= i <
     * mContentEnd.
     */
    private final MediaObject[] mData;
    /**
     * The data version each object had when stored, used to tell whether a reloaded object
     * changed.
     */
    private final long[] mVersions;
    private final Handler mMainHandler;
    /**
     * Keyed by context, so a second listener from the same activity replaces the first.
     */
    private final HashMap<Context, LoadingListener> mLoadingListeners =
            new HashMap<Context, LoadingListener>();
    private final HashMap<Context, DataListener> mDataListeners =
            new HashMap<Context, DataListener>();
    private int mContentStart;
    private int mContentEnd;
    private int mActiveStart;
    private int mActiveEnd;
    private int mSize;
    private boolean mLoading;
    private ReloadThread mReloadThread;

    private final ContentListener mContentListener = new ContentListener() {
        @Override
        public void onContentDirty() {
            // Reads the field once, so the null check and the call use the same thread even if
            // pause clears the field meanwhile.
            ReloadThread thread = mReloadThread;
            if (thread != null) thread.notifyDirty();
        }
    };

    public AbstractDataLoader(AbstractAppActivity activity, MediaSet source, int cacheSize) {
        mSource = source;
        mData = new MediaObject[cacheSize];
        mVersions = new long[cacheSize];
        // Results are posted through a handler built from the activity's GL root.
        mMainHandler = new SynchronizedHandler(activity.getGLController().getGLRoot());
    }

    /** The number of objects the set holds. */
    protected abstract int loadSize();

    /** Objects start..start+count-1 of the set. */
    protected abstract List<? extends MediaObject> loadData(int start, int count);

    public MediaSet getSource() {
        return mSource;
    }

    public int size() {
        return mSize;
    }

    public MediaObject get(int index) {
        // An index outside the loaded range gives null, even though its ring slot may hold another
        // index's object.
        if (index < mContentStart || index >= mContentEnd) return null;
        return mData[index % mData.length];
    }

    public void addLoadingListener(AbstractAppActivity activity, LoadingListener listener) {
        mLoadingListeners.put(activity, listener);
    }

    public void addDataListener(AbstractAppActivity activity, DataListener listener) {
        mDataListeners.put(activity, listener);
    }

    public void removeDataListener(AbstractAppActivity activity) {
        mDataListeners.remove(activity);
    }

    /** The range that must be loaded; the cached window moves to cover it. */
    public void setActiveWindow(int start, int end) {
        mActiveStart = start;
        mActiveEnd = end;
        // The thread is woken only when the new range leaves the loaded content; it recentres on
        // the active range on its next pass.
        if (start < mContentStart || end > mContentEnd) {
            ReloadThread thread = mReloadThread;
            if (thread != null) thread.notifyDirty();
        }
    }

    public void resume() {
        // A second resume does not start a second thread.
        if (mReloadThread != null) return;
        // The thread starts dirty, so its first load needs no notice.
        mSource.addContentListener(mContentListener);
        mReloadThread = new ReloadThread();
        mReloadThread.start();
    }

    public void pause() {
        if (mReloadThread == null) return;
        // terminate only flags and wakes the thread; a load in progress may finish, but posts made
        // after the flag is seen are dropped.
        mReloadThread.terminate();
        mReloadThread = null;
        mSource.removeContentListener(mContentListener);
    }

    private void setLoading(boolean loading) {
        // Repeated calls with the same state notify nobody, so listeners only see transitions.
        if (mLoading == loading) return;
        mLoading = loading;
        // Iterates over a copy so a listener may add or remove listeners during its callback.
        for (LoadingListener l : new ArrayList<LoadingListener>(mLoadingListeners.values())) {
            if (loading) l.onLoadingStarted(); else l.onLoadingFinished();
        }
    }

    /** Applies one load on the UI thread and tells the data listeners what changed. */
    private void applyUpdate(int size, int start, List<? extends MediaObject> items) {
        int length = mData.length;
        int end = start + items.size();
        // Drops references to old indices that fall outside the new range.
        for (int i = mContentStart; i < mContentEnd; i++) {
            if (i < start || i >= end) mData[i % length] = null;
        }
        ArrayList<Integer> changed = new ArrayList<Integer>();
        for (int i = start; i < end; i++) {
            MediaObject item = items.get(i - start);
            long version = item.getDataVersion();
            // An index counts as unchanged only if the same object with the same version is
            // already cached there. Example: old range 0..10, new range 5..15 reports 10..14, plus
            // any of 5..9 whose object or version differs.
            boolean had = i >= mContentStart && i < mContentEnd;
            if (had && mData[i % length] == item && mVersions[i % length] == version) continue;
            mData[i % length] = item;
            mVersions[i % length] = version;
            changed.add(i);
        }
        // The bounds move only after both loops, which need the old bounds to know what was
        // cached.
        mContentStart = start;
        mContentEnd = end;
        ArrayList<DataListener> listeners = new ArrayList<DataListener>(mDataListeners.values());
        // The size is reported before the content changes, so listeners can resize before looking
        // up indices.
        if (size != mSize) {
            mSize = size;
            for (DataListener l : listeners) l.onSizeChanged(size);
        }
        for (int index : changed) {
            for (DataListener l : listeners) l.onContentChanged(index);
        }
    }

    private class ReloadThread extends Thread {
        /**
         * volatile because post reads it outside the monitor.
         */
        private volatile boolean mActive = true;
        /**
         * Starts true so the first pass loads without waiting for a notice.
         */
        private boolean mDirty = true;
        /**
         * Last version and range handed to loadData, compared on each pass to skip a repeated
         * load.
         */
        private long mSourceVersion = -1;
        private int mLoadedStart = -1;
        private int mLoadedEnd = -1;

        ReloadThread() {
            super("DataLoader");
        }

        synchronized void notifyDirty() {
            mDirty = true;
            notifyAll();
        }

        synchronized void terminate() {
            mActive = false;
            notifyAll();
        }

        /**
         * Returns false to end the thread, on interrupt or after terminate. Otherwise it clears
         * the flag before loading, so a notice arriving during the load causes another pass.
         */
        private synchronized boolean waitForDirty() {
            while (mActive && !mDirty) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }
            mDirty = false;
            return mActive;
        }

        private void post(Runnable r) {
            // Drops results once terminated, so nothing is applied after pause.
            if (mActive) mMainHandler.post(r);
        }

        @Override
        public void run() {
            boolean loading = false;
            while (true) {
                synchronized (this) {
                    // Loading is reported finished only after a pass with no new notice pending;
                    // testing under the monitor keeps a notice from slipping in between this test
                    // and the wait.
                    if (mActive && !mDirty && loading) {
                        loading = false;
                        post(new Runnable() {
                            public void run() {
                                setLoading(false);
                            }
                        });
                    }
                }
                if (!waitForDirty()) break;
                if (!loading) {
                    loading = true;
                    post(new Runnable() {
                        public void run() {
                            setLoading(true);
                        }
                    });
                }
                // reload runs on this thread, so the source's refresh work stays off the UI
                // thread.
                long version = mSource.reload();
                final int size = loadSize();
                int length = mData.length;
                int center = (mActiveStart + mActiveEnd) / 2;
                // Centres the window on the active range and clamps it to the set. Example: length
                // 64, size 100, active 80..90: center 85, 85-32=53, min(53, 36)=36, so 36..100.
                // With size 20 the min gives -44, the max gives 0, and end is 20.
                final int start = Math.max(0, Math.min(center - length / 2, size - length));
                int end = Math.min(start + length, size);
                // Same version and range as the last load: nothing is loaded, and the next loop
                // reports loading finished if no notice is pending.
                if (version == mSourceVersion && start == mLoadedStart && end == mLoadedEnd) {
                    continue;
                }
                mSourceVersion = version;
                mLoadedStart = start;
                mLoadedEnd = end;
                // Loaded on this thread; the list reaches the UI thread only through the post,
                // together with the size read in this pass.
                final List<? extends MediaObject> items = loadData(start, end - start);
                post(new Runnable() {
                    public void run() {
                        applyUpdate(size, start, items);
                    }
                });
            }
        }
    }
}

/*
 * Mirrors a window of up to cacheSize entries from the AbstractDataLoader, centred on the range
 * the renderer reports as visible, and forwards that window to the loader. While active, slots
 * entering the window are prepared and slots leaving it are freed. Subclasses build and release
 * per-entry resources in newEntry, bindEntry and freeEntry, and requestBitmap decodes images on
 * the thread pool and delivers them through the UI handler. Loader callbacks for size and content
 * rebind or replace the affected entries and pass the change on to the Listener. resume and pause
 * bracket the active period.
 */
package com.ixmelio.album.ui;

import android.graphics.Bitmap;
import android.os.Handler;

import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.data.MediaItem;
import com.ixmelio.album.data.MediaObject;
import com.ixmelio.album.util.Future;
import com.ixmelio.album.util.ThreadPool;

/**
 * Keeps entries for a window of slots around the visible range, filled from the data loader;
 * subclasses load their textures in the background and the renderer hears about each entry.
 */
public abstract class AbstractSlidingWindow implements AbstractDataLoader.DataListener {
    private static final String TAG = "AbstractSlidingWindow";

    public static class AbstractEntry {
        public MediaObject item;
        public long version;
    }

    public interface Listener {
        void onSizeChanged(int size);

        void onContentChanged();
    }

    public interface PrepareSlotEntryListener {
        void onPrepareSlotEntry(AbstractEntry entry, int slotIndex);

        void onfreeSlotContent(AbstractEntry entry);
    }

    protected final AbstractDataLoader mSource;
    private final Handler mHandler;
    private final ThreadPool mThreadPool;
    /**
     * Ring of entries: slot i lives at i % length and is valid for mContentStart <= i <
     * mContentEnd.
     */
    private final AbstractEntry[] mData;
    private int mSize;
    private int mContentStart;
    private int mContentEnd;
    private int mActiveStart;
    private int mActiveEnd;
    private boolean mIsActive;
    private Listener mListener;
    private PrepareSlotEntryListener mPrepareListener;
    protected int mSlotWidth;

    public AbstractSlidingWindow(AbstractAppActivity activity, AbstractDataLoader source,
            int cacheSize) {
        mSource = source;
        mData = new AbstractEntry[cacheSize];
        // Starts from the loader's current size; later sizes arrive through onSizeChanged.
        mSize = source.size();
        mHandler = new SynchronizedHandler(activity.getGLController().getGLRoot());
        mThreadPool = activity.getThreadPool();
        // Registered under the activity key, so it replaces an earlier data listener of the same
        // activity.
        source.addDataListener(activity, this);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setPrepareSlotEntryListener(PrepareSlotEntryListener listener) {
        mPrepareListener = listener;
    }

    public AbstractDataLoader getDataLoader() {
        return mSource;
    }

    public int size() {
        return mSize;
    }

    public int getContentStart() {
        return mContentStart;
    }

    public int getContentEnd() {
        return mContentEnd;
    }

    public AbstractEntry get(int slotIndex) {
        if (slotIndex < mContentStart || slotIndex >= mContentEnd) return null;
        return mData[slotIndex % mData.length];
    }

    public void onSlotSizeChanged_Entry(int slotWidth) {
        mSlotWidth = slotWidth;
    }

    /** Centres the cached window on the visible range [start, end). */
    public void setActiveWindow(int start, int end) {
        mActiveStart = start;
        mActiveEnd = end;
        int length = mData.length;
        // Example: length 32, size 100, visible 0..10: center 5, 5-16 = -11, clamped to 0, so the
        // window is 0..32.
        int contentStart = Math.max(0, Math.min((start + end) / 2 - length / 2, mSize - length));
        setContentWindow(contentStart, Math.min(contentStart + length, mSize));
    }

    private void setContentWindow(int start, int end) {
        if (start != mContentStart || end != mContentEnd) {
            // While paused only the bounds move; resume prepares the whole window later.
            if (mIsActive) {
                // Frees leaving slots before preparing new ones, since a new index can share a
                // ring position with a leaving one.
                for (int i = mContentStart; i < mContentEnd; i++) {
                    if (i < start || i >= end) freeSlot(i);
                }
                for (int i = start; i < end; i++) {
                    if (i < mContentStart || i >= mContentEnd) prepareSlot(i);
                }
            }
            mContentStart = start;
            mContentEnd = end;
        }
        // Sent even when the bounds did not change, so the loader hears the window on each call
        // while active.
        if (mIsActive) mSource.setActiveWindow(mContentStart, mContentEnd);
    }

    private void prepareSlot(int index) {
        AbstractEntry entry = newEntry();
        mData[index % mData.length] = entry;
        bindSlot(entry, index);
    }

    private void bindSlot(AbstractEntry entry, int index) {
        // The loader may not hold this index yet; the entry then stays unbound until
        // onContentChanged replaces it.
        entry.item = mSource.get(index);
        if (entry.item == null) return;
        entry.version = entry.item.getDataVersion();
        bindEntry(entry, index);
        if (mPrepareListener != null) mPrepareListener.onPrepareSlotEntry(entry, index);
    }

    private void freeSlot(int index) {
        AbstractEntry entry = mData[index % mData.length];
        mData[index % mData.length] = null;
        if (entry == null) return;
        freeEntry(entry);
        if (mPrepareListener != null) mPrepareListener.onfreeSlotContent(entry);
    }

    @Override
    public void onSizeChanged(int size) {
        if (mSize == size) return;
        mSize = size;
        // Re-centres with the last visible range, since the clamp depends on the size.
        setActiveWindow(mActiveStart, mActiveEnd);
        if (mListener != null) mListener.onSizeChanged(size);
    }

    @Override
    public void onContentChanged(int index) {
        if (!mIsActive || index < mContentStart || index >= mContentEnd) return;
        AbstractEntry entry = mData[index % mData.length];
        MediaObject item = mSource.get(index);
        // Nothing to do when the entry already holds the same object at the same version, or both
        // are null.
        if (entry != null && entry.item == item
                && (item == null || item.getDataVersion() == entry.version)) {
            return;
        }
        // The same object with a new version is rebound in place; a different object, or an entry
        // that never got one, is freed and replaced.
        if (entry != null && entry.item != null && entry.item == item) {
            bindSlot(entry, index);
        } else {
            freeSlot(index);
            prepareSlot(index);
        }
        notifyContentChanged();
    }

    protected void notifyContentChanged() {
        if (mListener != null) mListener.onContentChanged();
    }

    public void resume() {
        mIsActive = true;
        // Prepares the whole window from what the loader holds now; missing objects arrive later
        // through onContentChanged.
        for (int i = mContentStart; i < mContentEnd; i++) prepareSlot(i);
        mSource.setActiveWindow(mContentStart, mContentEnd);
    }

    public void pause() {
        mIsActive = false;
        // Entries are freed, but the bounds are kept for the next resume.
        for (int i = mContentStart; i < mContentEnd; i++) freeSlot(i);
    }

    protected abstract AbstractEntry newEntry();

    /** Fills the entry from entry.item; called again when the item changed in place. */
    protected abstract void bindEntry(AbstractEntry entry, int index);

    /** Stops the entry's loading and releases its textures. */
    protected abstract void freeEntry(AbstractEntry entry);

    protected interface BitmapReceiver {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /** Decodes the item's image in the background and hands it over on the UI thread. */
    protected Future<Void> requestBitmap(final MediaItem item, final int type,
            final BitmapReceiver receiver) {
        return mThreadPool.submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(final ThreadPool.JobContext jc) {
                // Runs on a pool thread; a null bitmap or a cancelled job posts nothing.
                final Bitmap bitmap = item.requestImage(type).run(jc);
                if (bitmap == null || jc.isCancelled()) return null;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread because the job may be cancelled after
                        // the post.
                        if (!jc.isCancelled()) receiver.onBitmapLoaded(bitmap);
                    }
                });
                return null;
            }
        });
    }
}

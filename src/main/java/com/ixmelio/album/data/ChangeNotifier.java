package com.ixmelio.album.data;

import android.database.ContentObserver;
import android.net.Uri;

import com.ixmelio.album.GalleryApp;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Marks a set dirty when its store changes and tells the set's listeners. The Uri form watches the
 * ContentResolver; the int form watches the secret provider (true) or the recycled one (false).
 * Starts dirty so the first reload loads.
 */
public class ChangeNotifier {
    private final MediaSet mMediaSet;
    /**
     * This is atomic because the observer writes it on its own thread while reload reads and
     * clears it elsewhere.
     */
    private final AtomicBoolean mContentDirty = new AtomicBoolean(true);
    private final ContentObserver mObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // The flag is set before notifying, so a listener that reloads at once sees the set
            // dirty.
            mContentDirty.set(true);
            mMediaSet.notifyContentChanged();
        }
    };

    public ChangeNotifier(MediaSet set, Uri uri, GalleryApp application) {
        mMediaSet = set;
        // With true, changes to any Uri under this one also count.
        application.getContentResolver().registerContentObserver(uri, true, mObserver);
    }

    public ChangeNotifier(MediaSet set, int type, GalleryApp application, boolean isSecret) {
        mMediaSet = set;
        if (isSecret) {
            application.getSecretMediaProvider().registerContentObserver(type, mObserver);
        } else {
            application.getRecycledMediaProvider().registerContentObserver(type, mObserver);
        }
    }

    public boolean isDirty() {
        return mContentDirty.get();
    }

    public void clearDirty() {
        mContentDirty.set(false);
    }
}

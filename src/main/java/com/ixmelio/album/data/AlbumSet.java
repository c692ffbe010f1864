/*
 * Holds the sub-album list and a data version under this set's lock. reload rebuilds the list when
 * either notifier is dirty; otherwise it reloads each album and issues a new version if any
 * album's version has passed the set's.
 */
package com.ixmelio.album.data;

import com.ixmelio.album.GalleryApp;

import java.util.ArrayList;

/** A set of albums; the list is rebuilt on reload when the image or video store changed. */
public abstract class AlbumSet extends MediaSet {
    protected GalleryApp mApplication;
    protected int mType;
    protected ChangeNotifier mNotifierImage;
    protected ChangeNotifier mNotifierVideo;
    private ArrayList<MediaSet> mAlbums = new ArrayList<MediaSet>();

    public AlbumSet(Path path, GalleryApp application) {
        super(path, nextVersionNumber());
        mApplication = application;
    }

    protected abstract ArrayList<MediaSet> loadSubMediaSets();

    @Override
    public synchronized int getSubMediaSetCount() {
        return mAlbums.size();
    }

    @Override
    public synchronized MediaSet getSubMediaSet(int index) {
        // An index outside the list returns null instead of throwing.
        return index >= 0 && index < mAlbums.size() ? mAlbums.get(index) : null;
    }

    @Override
    public synchronized long reload() {
        // The non-short-circuit | checks both notifiers, and both flags are cleared together.
        boolean dirty = mNotifierImage.isDirty() | mNotifierVideo.isDirty();
        if (dirty) {
            mNotifierImage.clearDirty();
            mNotifierVideo.clearDirty();
            // A rebuilt list replaces the old one without reloading its albums here.
            mAlbums = loadSubMediaSets();
            mDataVersion = nextVersionNumber();
        } else {
            for (MediaSet album : mAlbums) {
                // Any album that reloaded past the set's version bumps the set's version.
                if (album.reload() > mDataVersion) mDataVersion = nextVersionNumber();
            }
        }
        return mDataVersion;
    }
}
